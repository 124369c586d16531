/*
 * Maps RecordingURL to and from a JSON object with five string keys, sharing one String adapter
 * across all fields. fromJson collects values into locals as keys arrive in any order and discards
 * unknown keys together with their values. It constructs the result after endObject without
 * requiring any key, so missing keys and JSON nulls both give null fields. toJson emits the five
 * keys in declaration order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [JsonAdapter] for [RecordingURL].
 */
public class RecordingURLJsonAdapter(moshi: Moshi) :
    JsonAdapter<RecordingURL>() {
    /**
     * The index order here must match the when branches 0 through 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "filename",
        "filtered_audio_url",
        "filtered_ecg_url",
        "unfiltered_audio_url",
        "unfiltered_ecg_url"
    )

    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "filename")

    override fun fromJson(reader: JsonReader): RecordingURL {
        var filename: String? = null
        var filteredAudioURL: String? = null
        var filteredEcgURL: String? = null
        var unfilteredAudioURL: String? = null
        var unfilteredEcgURL: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value: {"filename":"a","filename":"b"} yields
            // filename "b".
            when (reader.selectName(options)) {
                0 -> filename = nullableStringAdapter.fromJson(reader)
                1 -> filteredAudioURL = nullableStringAdapter.fromJson(reader)
                2 -> filteredEcgURL = nullableStringAdapter.fromJson(reader)
                3 -> unfilteredAudioURL = nullableStringAdapter.fromJson(reader)
                4 -> unfilteredEcgURL = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RecordingURL(
            filename = filename,
            filteredAudioURL = filteredAudioURL,
            filteredEcgURL = filteredEcgURL,
            unfilteredAudioURL = unfilteredAudioURL,
            unfilteredEcgURL = unfilteredEcgURL
        )
    }

    override fun toJson(writer: JsonWriter, value: RecordingURL?) {
        // Null is refused here; callers that need null output wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("filename")
        nullableStringAdapter.toJson(writer, value.filename)

        writer.name("filtered_audio_url")
        nullableStringAdapter.toJson(writer, value.filteredAudioURL)

        writer.name("filtered_ecg_url")
        nullableStringAdapter.toJson(writer, value.filteredEcgURL)

        writer.name("unfiltered_audio_url")
        nullableStringAdapter.toJson(writer, value.unfilteredAudioURL)

        writer.name("unfiltered_ecg_url")
        nullableStringAdapter.toJson(writer, value.unfilteredEcgURL)

        writer.endObject()
    }

    /**
     * 34 = 21 + 12 + 1 characters, the exact length of the built text.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("RecordingURL").append(')')
    }
}
