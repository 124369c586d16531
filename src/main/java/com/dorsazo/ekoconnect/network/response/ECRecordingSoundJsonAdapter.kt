/*
 * Converts between ECRecordingSound and a JSON object whose "download_sound_url", "image" and
 * "sound_url" keys map to camelCase properties. All three must be present and non-null. fromJson
 * matches keys by index and skips unknown ones. It constructs the value only after the object
 * ends, so a missing key is reported then. toJson writes the three keys in a fixed order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ECRecordingSoundJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ECRecordingSound>() {
    /**
     * List order gives the indexes 0, 1 and 2 that the when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("download_sound_url", "image",
            "sound_url")

    /**
     * This single non-null adapter handles all three properties; the "downloadSoundUrl" argument
     * only labels it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "downloadSoundUrl")

    /**
     * The capacity 38 equals the length of "GeneratedJsonAdapter(ECRecordingSound)": 21 + 16 + 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("ECRecordingSound").append(')')
    }

    override fun fromJson(reader: JsonReader): ECRecordingSound {
        var downloadSoundUrl: String? = null
        var image: String? = null
        var soundUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Error messages name both the Kotlin property and its JSON key, since they
                    // differ here.
                    downloadSoundUrl = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("downloadSoundUrl", "download_sound_url",
                                    reader)
                }
                1 -> {
                    image = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("image", "image", reader)
                }
                2 -> {
                    soundUrl = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("soundUrl", "sound_url", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped entirely, nested content included, so extra server
                    // fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked in constructor-argument order, so with both URLs missing the error
        // names download_sound_url.
        return ECRecordingSound(
                downloadSoundUrl = downloadSoundUrl ?:
                        throw Util.missingProperty("downloadSoundUrl", "download_sound_url", reader),
                image = image ?: throw Util.missingProperty("image", "image", reader),
                soundUrl = soundUrl ?:
                        throw Util.missingProperty("soundUrl", "sound_url", reader)
        )
    }

    /**
     * Writing null throws; wrap the adapter with nullSafe for nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: ECRecordingSound?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("download_sound_url")
        stringAdapter.toJson(writer, value_.downloadSoundUrl)
        writer.name("image")
        stringAdapter.toJson(writer, value_.image)
        writer.name("sound_url")
        stringAdapter.toJson(writer, value_.soundUrl)
        writer.endObject()
    }
}
