/*
 * Converts ECScanResult to and from JSON objects with the fields name, address, type and rssi,
 * handing each value to an adapter obtained from the Moshi instance. fromJson records in a bit
 * mask which fields appeared. When all four appear, it calls the primary constructor. Otherwise it
 * uses a reflected constructor that also takes the mask, so the class's own defaults fill the
 * missing fields. toJson always writes all four fields.
 */
package com.dorsazo.ekoconnect.data.entities.device

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ECScanResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ECScanResult>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is name, 1 is address, 2 is
     * type and 3 is rssi.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "address", "type",
        "rssi")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val eCDeviceTypeAdapter: JsonAdapter<ECDeviceType> =
        moshi.adapter(ECDeviceType::class.java, emptySet(), "type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "rssi")

    @Volatile
    private var constructorRef: Constructor<ECScanResult>? = null


    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ECScanResult").append(')')
    }


    override fun fromJson(reader: JsonReader): ECScanResult {
        var name: String? = null
        var address: String? = null
        var type: ECDeviceType? = null
        var rssi: Int? = 0
        // Starts with all bits set, and each field read clears its own bit; for example, reading
        // name, type and rssi without address leaves 0xfffffff2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    address = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    // An explicit JSON null for type or rssi throws here instead of falling back
                    // to a default.
                    type = eCDeviceTypeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    rssi = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("rssi", "rssi", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is equal only when bits 0 to 3 are all cleared, meaning every field was present, so
        // the casts below never see a missing type.
        if (mask0 == 0xfffffff0.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ECScanResult(
                name = name,
                address = address,
                type = type as ECDeviceType,
                rssi = rssi as Int
            )
        }

        // The mask-taking constructor is looked up by reflection once and then cached in the
        // volatile field; the trailing null fills its marker parameter.
        val localConstructor = this.constructorRef ?:
        ECScanResult::class.java.getDeclaredConstructor(
            java.lang.String::class.java, java.lang.String::class.java, ECDeviceType::class.java,
                Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
        return localConstructor.newInstance(
            name,
            address,
            type,
            rssi,
            mask0,
            null
        )
    }


    override fun toJson(writer: JsonWriter, value_: ECScanResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("address")
        nullableStringAdapter.toJson(writer, value_.address)

        writer.name("type")
        eCDeviceTypeAdapter.toJson(writer, value_.type)

        writer.name("rssi")
        intAdapter.toJson(writer, value_.rssi)

        writer.endObject()
    }
}
