/*
 * Converts WebSocketMessage to and from JSON using the keys action_type, action_data and
 * timestamp. Reading fills three locals and clears one mask bit for each key it finds. When all
 * three are found, the plain constructor is used. Otherwise a cached reflective constructor
 * receives the mask, so the missing fields take the class defaults. Writing always emits all three
 * keys in that order.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebSocketMessageJsonAdapter(moshi: Moshi) : JsonAdapter<WebSocketMessage>() {

    /**
     * selectName returns this list's index, 0 to 2, or -1 for any other key.
     */
    private val options = JsonReader.Options.of("action_type",
            "action_data",
            "timestamp")

    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "requestedActionType")

    /**
     * Accepts any JSON value for action_data: object, array, string, number or boolean.
     */
    private val nullableAnyAdapter = moshi.adapter<Any>(Any::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<WebSocketMessage>? = null

    override fun fromJson(reader: JsonReader): WebSocketMessage {
        reader.beginObject()

        var mask = -1
        var requestedActionType: String? = null
        var message: Any? = null
        var timestamp: String? = null
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value; its bit is already cleared.
                    requestedActionType = nullableStringAdapter.fromJson(reader)
                    mask = mask.and(0x1.inv())
                }
                1 -> {
                    message = nullableAnyAdapter.fromJson(reader)
                    mask = mask.and(0x2.inv())
                }
                2 -> {
                    timestamp = nullableStringAdapter.fromJson(reader)
                    mask = mask.and(0x4.inv())
                }
            }
        }

        reader.endObject()

        // With all three keys, the mask is -1 with bits 0, 1 and 2 cleared, which is -8 and equals
        // 0xfffffff8. With only action_type it is -2, so message and timestamp take their
        // defaults.
        if (mask == 0xfffffff8.toInt()) {
            return WebSocketMessage(
                    requestedActionType = requestedActionType,
                    message = message,
                    timestamp = timestamp
            )
        } else {
            val constructorRef = this.constructorRef ?: run {
                val constructorRef = WebSocketMessage::class.java.getDeclaredConstructor(
                        String::class.java,
                        Any::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructorRef
                constructorRef
            }
            return constructorRef.newInstance(
                    requestedActionType,
                    message,
                    timestamp,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: WebSocketMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("action_type")
        nullableStringAdapter.toJson(writer, value_.requestedActionType)

        writer.name("action_data")
        nullableAnyAdapter.toJson(writer, value_.message)

        writer.name("timestamp")
        nullableStringAdapter.toJson(writer, value_.timestamp)

        writer.endObject()
    }

    override fun toString(): String {
        // 38 is the exact length of the result: 21 characters of prefix, 16 of class name and 1
        // bracket.
        val stringBuilder = StringBuilder(38)
        stringBuilder.append("GeneratedJsonAdapter(").append("WebSocketMessage").append(')')
        return stringBuilder.toString()
    }
}
