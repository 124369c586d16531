/*
 * Converts LiveStreamData to and from JSON objects with seven keys, using Moshi adapters for
 * nullable short arrays, strings and boxed integers. fromJson keeps each value it reads in a local
 * and clears one mask bit for each key present, skipping unknown keys. If all seven keys appeared
 * it calls the primary constructor; otherwise it invokes the synthetic defaults constructor, which
 * is found by reflection on first need and cached in a volatile field. toJson writes all seven
 * keys in the same order as the options list.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveStreamDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LiveStreamData>() {
    /**
     * selectName returns the position in this list, and the when branches map positions 0 through
     * 6 to fields by that position; the key ECG stays upper case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("audio", "ECG", "heart_rate", "position", "posture", "seq", "audio_type")

    private val nullableShortArrayAdapter: JsonAdapter<ShortArray?> =
        moshi.adapter<ShortArray?>(ShortArray::class.java, emptySet(), "audio")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "heartRate")

    /**
     * javaObjectType gives the boxed Integer type, so a JSON null is accepted for seq.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "seq")

    /**
     * The field is volatile so that a constructor cached by one thread is visible to others; two
     * threads racing here may each repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LiveStreamData>? = null

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun fromJson(reader: JsonReader): LiveStreamData {
        // Bit n stands for option n. A cleared bit means the key was read, even with a null value,
        // and that null is stored instead of the default.
        var mask = -1
        reader.beginObject()
        var audio: ShortArray? = null
        var ecg: ShortArray? = null
        var heartRate: String? = null
        var position: String? = null
        var posture: String? = null
        var seq: Int? = null
        var audioType: String? = null

        while (true) {
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }

                    0 -> {
                        audio = nullableShortArrayAdapter.fromJson(reader)
                        mask = mask and -2
                    }

                    1 -> {
                        ecg = nullableShortArrayAdapter.fromJson(reader)
                        mask = mask and -3
                    }

                    2 -> {
                        heartRate = nullableStringAdapter.fromJson(reader)
                        mask = mask and -5
                    }

                    3 -> {
                        position = nullableStringAdapter.fromJson(reader)
                        mask = mask and -9
                    }

                    4 -> {
                        posture = nullableStringAdapter.fromJson(reader)
                        mask = mask and -17
                    }

                    5 -> {
                        seq = nullableIntAdapter.fromJson(reader)
                        mask = mask and -33
                    }

                    6 -> {
                        audioType = nullableStringAdapter.fromJson(reader)
                        mask = mask and -65
                    }
                }
            }
            reader.endObject()
            // -128 has the low seven bits cleared, so this holds only when all seven keys were
            // read. For example, JSON with only audio and seq gives -1 and -2 and -33 = -34, so
            // the reflective path runs and the other five fields get their null defaults.
            if (mask == -128) {
                return LiveStreamData(
                    audio = audio,
                    ECG = ecg,
                    heartRate = heartRate,
                    position = position,
                    posture = posture,
                    seq = seq,
                    audioType = audioType,
                )
            }

            // Bits still set in the mask mark fields missing from the JSON; the synthetic constructor fills their defaults.
            val constructor = constructorRef ?: (LiveStreamData::class.java.getDeclaredConstructor(
                ShortArray::class.java,
                ShortArray::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it })

            // The mask fills the int parameter and null fills the marker slot.
            return constructor.newInstance(audio, ecg, heartRate, position, posture, seq, audioType, mask, null)
        }
    }

    /**
     * Null fields go to the inner adapters as nulls; whether they appear in the output depends on
     * the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: LiveStreamData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("audio")
            nullableShortArrayAdapter.toJson(writer, value_.audio)

            writer.name("ECG")
            nullableShortArrayAdapter.toJson(writer, value_.ECG)

            writer.name("heart_rate")
            nullableStringAdapter.toJson(writer, value_.heartRate)

            writer.name("position")
            nullableStringAdapter.toJson(writer, value_.position)

            writer.name("posture")
            nullableStringAdapter.toJson(writer, value_.posture)

            writer.name("seq")
            nullableIntAdapter.toJson(writer, value_.seq)

            writer.name("audio_type")
            nullableStringAdapter.toJson(writer, value_.audioType)

            writer.endObject()
        }
    }

    override fun toString(): String {
        // 36 is the exact length of the built text.
        val builder: StringBuilder = StringBuilder(36)
        builder.append("GeneratedJsonAdapter(").append("LiveStreamData").append(')')
        return builder.toString()
    }
}
