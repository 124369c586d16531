/*
 * Converts between ECRecordingPosition and a JSON object in which all five keys are optional and
 * may be null. fromJson records which keys appeared in a bit mask, one bit per constructor
 * parameter. If every key was seen, it calls the normal constructor. Otherwise it calls a
 * reflective defaults constructor that fills the absent parameters from their defaults. That
 * constructor is looked up once and cached in a volatile field shared by all later calls. toJson
 * passes all five values, nulls included, to the writer in a fixed order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ECRecordingPositionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ECRecordingPosition>() {
    /**
     * Index 0–4 here matches mask bit 0–4 and the constructor's parameter order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("kind", "position", "label_short", "label_long", "stance")

    /**
     * One nullable adapter serves all five fields, so a JSON null is stored as null instead of
     * throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "kind")

    /**
     * Volatile makes a constructor cached by one thread visible to others. Threads racing on the
     * first lookup may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<ECRecordingPosition>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ECRecordingPosition").append(')')
    }

    override fun fromJson(reader: JsonReader): ECRecordingPosition {
        var kind: String? = null
        var position: String? = null
        var shortLabel: String? = null
        var longLabel: String? = null
        var stance: String? = null
        // All bits start set, meaning "use the default". Each key found clears its bit, whether
        // its value is null or not.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    kind = nullableStringAdapter.fromJson(reader)
                    // Clears bit 0. If only kind and stance arrive, bits 0 and 4 are cleared and
                    // mask ends as 0xffffffee.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    position = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    shortLabel = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    longLabel = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    stance = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has exactly the low five bits cleared, so it means all five keys were
        // present.
        if (mask == 0xffffffe0.toInt()) {
            // All parameters with defaults are present.
            return ECRecordingPosition(
                    kind = kind,
                    position = position,
                    shortLabel = shortLabel,
                    longLabel = longLabel,
                    stance = stance
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ECRecordingPosition>? = this.constructorRef ?:
                ECRecordingPosition::class.java.getDeclaredConstructor(String::
                class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The mask tells the defaults constructor which parameters to replace. With
            // 0xffffffee, position, shortLabel and longLabel take their defaults. The trailing
            // null fills the marker parameter.
            return localConstructor!!.newInstance(kind, position, shortLabel, longLabel, stance,
                    mask, null)
        }
    }

    /**
     * Null input throws, as in the other adapters; nullSafe is needed to write null.
     */
    override fun toJson(writer: JsonWriter, value_: ECRecordingPosition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("kind")
        nullableStringAdapter.toJson(writer, value_.kind)

        writer.name("position")
        nullableStringAdapter.toJson(writer, value_.position)

        writer.name("label_short")
        nullableStringAdapter.toJson(writer, value_.shortLabel)

        writer.name("label_long")
        nullableStringAdapter.toJson(writer, value_.longLabel)

        writer.name("stance")
        nullableStringAdapter.toJson(writer, value_.stance)

        writer.endObject()
    }
}
