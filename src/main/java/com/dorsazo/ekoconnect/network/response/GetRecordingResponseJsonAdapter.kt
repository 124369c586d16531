/*
 * Converts between JSON objects whose only known key is "data" and GetRecordingResponse values,
 * passing the nested value to the ECRecording adapter taken from the Moshi instance. fromJson
 * walks the object's keys once, keeps the last "data" value, skips every other key, and builds the
 * response only after the object is closed. toJson writes that single key back.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [GetRecordingResponse].
 */
class GetRecordingResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetRecordingResponse>() {

    /**
     * selectName returns the index of a matched name, so 0 means "data" and any other key gives
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val eCRecordingAdapter: JsonAdapter<ECRecording> =
        moshi.adapter(ECRecording::class.java, emptySet(), "recordingInfo")

    override fun fromJson(reader: JsonReader): GetRecordingResponse {
        var recordingInfo: ECRecording? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null under "data" throws here, naming both the Kotlin property and
                    // the JSON key; a repeated key overwrites the earlier value.
                    recordingInfo = eCRecordingAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "recordingInfo",
                        "data",
                        reader
                    )
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With no "data" key at all this throws a missing-property error, so an empty object {}
        // never produces a response.
        return recordingInfo?.let { GetRecordingResponse(recordingInfo = it) } ?: throw Util.missingProperty(
            "recordingInfo",
            "data",
            reader
        )
    }

    override fun toJson(writer: JsonWriter, value: GetRecordingResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        eCRecordingAdapter.toJson(writer, value.recordingInfo)
        writer.endObject()
    }

    /**
     * Capacity 42 is the exact length of the text: 21 characters for "GeneratedJsonAdapter(", 20
     * for "GetRecordingResponse", 1 for ")".
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("GetRecordingResponse").append(')')
    }
}
