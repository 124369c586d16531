/*
 * Converts LiveStreamURL to and from a JSON object with four string keys, reading and writing
 * every key through one shared String adapter. fromJson starts each field at null, fills fields as
 * their keys appear in any order, and skips unknown keys. It builds the object without checking
 * for missing keys, so absent keys and JSON nulls both end up as null. toJson writes all four keys
 * in a fixed order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [JsonAdapter] for [LiveStreamURL].
 */
public class LiveStreamURLJsonAdapter(moshi: Moshi) :
    JsonAdapter<LiveStreamURL>() {
    /**
     * Positions in this list are the indices matched by fromJson's when branches, so reordering
     * names means reordering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uuid",
        "auth_header",
        "transmission_socket",
        "viewing_url"
    )

    /**
     * One adapter serves all four fields, because each is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "uuid")

    override fun fromJson(reader: JsonReader): LiveStreamURL {
        var uuid: String? = null
        var authHeader: String? = null
        var transmissionSocket: String? = null
        var viewingURL: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For input {"uuid":"a","viewing_url":null}, uuid becomes "a" and the other three
                // fields stay null.
                0 -> uuid = nullableStringAdapter.fromJson(reader)
                1 -> authHeader = nullableStringAdapter.fromJson(reader)
                2 -> transmissionSocket = nullableStringAdapter.fromJson(reader)
                3 -> viewingURL = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LiveStreamURL(
            uuid = uuid,
            authHeader = authHeader,
            transmissionSocket = transmissionSocket,
            viewingURL = viewingURL
        )
    }

    override fun toJson(writer: JsonWriter, value: LiveStreamURL?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        nullableStringAdapter.toJson(writer, value.uuid)

        writer.name("auth_header")
        nullableStringAdapter.toJson(writer, value.authHeader)

        writer.name("transmission_socket")
        nullableStringAdapter.toJson(writer, value.transmissionSocket)

        writer.name("viewing_url")
        nullableStringAdapter.toJson(writer, value.viewingURL)

        writer.endObject()
    }

    /**
     * 35 = 21 + 13 + 1 characters, the exact length of the built text.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("LiveStreamURL").append(')')
    }
}
