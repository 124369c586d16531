/*
 * Converts RecordingStart to and from a JSON object whose only recognised key is "duration". While
 * reading, a bit mask records whether that key was seen. If it was, the plain constructor is
 * called. If not, a reflective constructor is looked up once and cached, then given the mask so
 * the class supplies its own default. Writing always emits the duration key.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecordingStartJsonAdapter(moshi: Moshi) : JsonAdapter<RecordingStart>() {

    private val options = JsonReader.Options.of("duration")
    private val nullableFloatAdapter = moshi.adapter<Float>(Float::class.java, emptySet(), "duration")

    @Volatile
    private var constructorRef: Constructor<RecordingStart>? = null

    override fun fromJson(reader: JsonReader): RecordingStart {
        reader.beginObject()

        // Each set bit marks a parameter to default. -1 starts with every bit set, and bit 0
        // belongs to duration.
        var mask = -1
        var duration: Float? = null
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    duration = nullableFloatAdapter.fromJson(reader)
                    mask = mask.and(0x1.inv())
                }
            }
        }

        reader.endObject()

        // For {"duration": 2.5} the mask is -1 with bit 0 cleared, which is -2 and equals
        // 0xfffffffe. For {} it stays -1 and takes the else branch.
        if (mask == 0xfffffffe.toInt()) {
            return RecordingStart(
                    duration = duration
            )
        } else {
            // Two threads may both look the constructor up, and either result is kept.
            val constructorRef = this.constructorRef ?: run {
                val constructorRef = RecordingStart::class.java.getDeclaredConstructor(
                        java.lang.Float::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructorRef
                constructorRef
            }
            return constructorRef.newInstance(
                    duration,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RecordingStart?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("duration")
        nullableFloatAdapter.toJson(writer, value_.duration)

        writer.endObject()
    }

    override fun toString(): String {
        // 36 is the exact length of the result: 21 characters of prefix, 14 of class name and 1
        // bracket.
        val stringBuilder = StringBuilder(36)
        stringBuilder.append("GeneratedJsonAdapter(").append("RecordingStart").append(')')
        return stringBuilder.toString()
    }
}
