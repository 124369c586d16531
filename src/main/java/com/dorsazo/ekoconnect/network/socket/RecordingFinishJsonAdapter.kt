/*
 * Reads and writes RecordingFinish as a JSON object with the single key recording_id, through a
 * nullable String adapter from Moshi. fromJson clears mask bit 0 when the key is present. It then
 * calls the primary constructor, or, when the key is absent, the cached synthetic defaults
 * constructor. toJson writes the key back.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecordingFinishJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecordingFinish>() {
    private val options: JsonReader.Options = JsonReader.Options.of("recording_id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "recordingId")

    @Volatile
    private var constructorRef: Constructor<RecordingFinish>? = null

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun fromJson(reader: JsonReader): RecordingFinish {
        // -1 with bit 0 cleared is -2, so mask == -2 below means recording_id was present, even
        // with a null value. An object like {} keeps -1 and takes the reflective path, which
        // yields the default null.
        var mask = -1
        reader.beginObject()
        var recordingId: String? = null

        while (true) {
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }

                    0 -> {
                        recordingId = nullableStringAdapter.fromJson(reader)
                        mask = mask and -2
                    }
                }
            }
            reader.endObject()
            if (mask == -2) {
                return RecordingFinish(
                    recordingId = recordingId,
                )
            }

            // Bits still set in the mask mark fields missing from the JSON; the synthetic constructor fills their defaults.
            val constructor = constructorRef ?: (RecordingFinish::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it })

            return constructor.newInstance(recordingId, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: RecordingFinish?) {
        // Null is rejected here; callers that need to write null must use the nullSafe wrapper
        // that the message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("recording_id")
            nullableStringAdapter.toJson(writer, value_.recordingId)
            writer.endObject()
        }
    }

    override fun toString(): String {
        // 37 equals the length of the built text.
        val builder: StringBuilder = StringBuilder(37)
        builder.append("GeneratedJsonAdapter(").append("RecordingFinish").append(')')
        return builder.toString()
    }
}
