/*
 * Converts AuthorizedAction to and from a JSON object with the required string keys method and
 * url, using one string adapter for both. fromJson skips unknown keys, rejects a null value for
 * either key, and throws if either is absent once the object ends. toJson writes both keys in that
 * order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "UNCHECKED_CAST")
internal class AuthorizedActionJsonAdapter(moshi: Moshi) : JsonAdapter<AuthorizedAction>() {
  private val options: JsonReader.Options = JsonReader.Options.of("method", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "method")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AuthorizedAction").append(')') }

  override fun fromJson(reader: JsonReader): AuthorizedAction {
    var method: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A duplicate key overwrites the earlier value, and the null check applies to each
        // occurrence.
        0 -> method = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("method", "method", reader)
        1 -> url = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("url", "url", reader)
      }
    }
    reader.endObject()
    // Missing-property checks run in argument order, so when both keys are absent the error names
    // method.
    return AuthorizedAction(method ?: throw Util.missingProperty("method", "method", reader), url ?: throw Util.missingProperty("url", "url", reader))
  }

  override fun toJson(writer: JsonWriter, value_: AuthorizedAction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("method")
    stringAdapter.toJson(writer, value_.method)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
