/*
 * Converts ECRecordingPositionDetails to and from a three-key JSON object, decoding position, kind
 * and stance through delegate adapters looked up once from the supplied Moshi.
 */
package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ECRecordingPositionDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<ECRecordingPositionDetails>() {

    /**
     * selectName yields 0, 1 or 2 in this order, which matches the when branches below.
     */
    private val options = JsonReader.Options.of("position", "kind", "stance")

    private val nullablePositionAdapter = moshi.adapter<ECAuscultationPosition?>(ECAuscultationPosition::class.java, emptySet(), "position")
    private val nullableKindAdapter = moshi.adapter<ECRecordingKind?>(ECRecordingKind::class.java, emptySet(), "kind")
    private val nullableStanceAdapter = moshi.adapter<ECRecordingStance?>(ECRecordingStance::class.java, emptySet(), "stance")

    override fun fromJson(reader: JsonReader): ECRecordingPositionDetails {
        var position: ECAuscultationPosition? = null
        var kind: ECRecordingKind? = null
        var stance: ECRecordingStance? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // All three keys are optional: an absent key leaves its local null, a repeated key
                // keeps the last value, and unknown keys are skipped together with their values.
                0 -> position = nullablePositionAdapter.fromJson(reader)
                1 -> kind = nullableKindAdapter.fromJson(reader)
                2 -> stance = nullableStanceAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // No required-field check is made, so an empty object {} decodes to all three fields null.
        return ECRecordingPositionDetails(position = position, kind = kind, stance = stance)
    }

    override fun toJson(writer: JsonWriter, value_: ECRecordingPositionDetails?) {
        // A null instance itself is rejected, while toJson always emits the three keys in the same
        // order.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("position")
        nullablePositionAdapter.toJson(writer, value_.position)
        writer.name("kind")
        nullableKindAdapter.toJson(writer, value_.kind)
        writer.name("stance")
        nullableStanceAdapter.toJson(writer, value_.stance)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ECRecordingPositionDetails)"
}
