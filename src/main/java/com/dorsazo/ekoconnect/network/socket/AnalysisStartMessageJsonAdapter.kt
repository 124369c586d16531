/*
 * Converts AnalysisStartMessage objects to and from JSON objects with the keys recording_id and
 * recording_kind. Both keys are read and written through one nullable String adapter obtained from
 * Moshi. Reading walks the object's names and records in a bit mask which keys appeared. When both
 * keys appeared it calls the plain constructor; otherwise it calls the synthetic defaults
 * constructor through reflection, which is looked up once and then cached. Writing emits both keys
 * in a fixed order.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnalysisStartMessageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AnalysisStartMessage>() {
    /**
     * selectName returns a position in this list, so the when branches below depend on this order:
     * 0 is recording_id and 1 is recording_kind.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("recording_id", "recording_kind")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "recordingId")

    @Volatile
    private var constructorRef: Constructor<AnalysisStartMessage>? = null

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun fromJson(reader: JsonReader): AnalysisStartMessage {
        // Every bit starts set, and each key that is found clears its own bit (and -2 clears bit
        // 0, and -3 clears bit 1), even when the JSON value is null.
        var mask = -1
        reader.beginObject()
        var recordingId: String? = null
        var kind: String? = null

        // The loop body runs only once, because every path out of it returns.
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

                    1 -> {
                        kind = nullableStringAdapter.fromJson(reader)
                        mask = mask and -3
                    }
                }
            }
            reader.endObject()
            // The mask equals -4 only when both bits were cleared, meaning both keys appeared.
            if (mask == -4) {
                return AnalysisStartMessage(
                    recordingId = recordingId,
                    kind = kind,
                )
            }

            // Bits still set in the mask mark fields missing from the JSON; the synthetic constructor fills their defaults.
            val constructor = constructorRef ?: (AnalysisStartMessage::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it })

            return constructor.newInstance(recordingId, kind, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AnalysisStartMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("recording_id")
            nullableStringAdapter.toJson(writer, value_.recordingId)

            writer.name("recording_kind")
            nullableStringAdapter.toJson(writer, value_.kind)

            writer.endObject()
        }
    }

    override fun toString(): String {
        // 42 is the exact length of the text built below: 21 + 20 + 1 characters.
        val builder: StringBuilder = StringBuilder(42)
        builder.append("GeneratedJsonAdapter(").append("AnalysisStartMessage").append(')')
        return builder.toString()
    }
}
