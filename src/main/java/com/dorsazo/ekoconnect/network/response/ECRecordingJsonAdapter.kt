/*
 * Converts between ECRecording and a JSON object whose "attributes", "id" and "type" keys must all
 * be present and non-null. fromJson walks the keys by their index in the options table and passes
 * attributes to a nested adapter and both strings to one String adapter. It skips unknown keys and
 * builds the object only after the closing brace is consumed. toJson writes the same three keys
 * back in a fixed order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ECRecordingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ECRecording>() {
    /**
     * selectName returns each name's position in this list, so the when branches 0, 1 and 2 depend
     * on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("attributes", "id", "type")

    private val eCRecordingAttributesAdapter: JsonAdapter<ECRecordingAttributes> =
            moshi.adapter(ECRecordingAttributes::class.java, emptySet(), "attributes")

    /**
     * This non-null adapter reads and writes both id and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * The capacity 33 is exactly the length of "GeneratedJsonAdapter(ECRecording)": 21 + 11 + 1.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ECRecording").append(')')
    }

    override fun fromJson(reader: JsonReader): ECRecording {
        var attributes: ECRecordingAttributes? = null
        var id: String? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present key with a JSON null fails here at once; a key that is absent
                    // fails later in the constructor call.
                    attributes = eCRecordingAttributesAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("attributes", "attributes", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    type = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("type", "type", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards a whole nested object or array, so an unknown key with
                    // complex content leaves the reader positioned at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen leaves its local null and throws: {"id":"1","type":"x"} fails on
        // attributes, the first missing property checked.
        return ECRecording(
                attributes = attributes ?: throw Util.missingProperty("attributes", "attributes",
                        reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    /**
     * A null value throws instead of writing JSON null; callers need the nullSafe wrapper for
     * that.
     */
    override fun toJson(writer: JsonWriter, value_: ECRecording?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("attributes")
        eCRecordingAttributesAdapter.toJson(writer, value_.attributes)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
