/*
 * Maps CreateRecordingResponse to a JSON object whose single data key holds an ECRecording, which
 * the Kotlin property calls body. fromJson ignores other keys and throws if data is null or
 * missing; toJson writes only data.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "UNCHECKED_CAST")
internal class CreateRecordingResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateRecordingResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val eCRecordingAdapter: JsonAdapter<ECRecording> = moshi.adapter(ECRecording::class.java,
      emptySet(), "body")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("CreateRecordingResponse").append(')') }

  override fun fromJson(reader: JsonReader): CreateRecordingResponse {
    var body: ECRecording? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // Errors report both names, the property body and the JSON key data, so a failure can be
        // traced from either side.
        0 -> body = eCRecordingAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("body", "data", reader)
      }
    }
    reader.endObject()
    return CreateRecordingResponse(body ?: throw Util.missingProperty("body", "data", reader))
  }

  /**
   * Null input is refused here; callers that need null support wrap the adapter with nullSafe(),
   * as the message says.
   */
  override fun toJson(writer: JsonWriter, value_: CreateRecordingResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    eCRecordingAdapter.toJson(writer, value_.body)
    writer.endObject()
  }
}
