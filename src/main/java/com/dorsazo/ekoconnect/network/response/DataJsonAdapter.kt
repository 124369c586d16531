/*
 * Converts Data to and from a JSON object with the required keys attributes, id and type, passing
 * attributes to the Attributes adapter and both strings to a single string adapter. fromJson reads
 * keys in any order and skips unknown ones. After the object ends it builds Data only if all three
 * keys were seen with non-null values. toJson writes the three keys in a fixed order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "UNCHECKED_CAST")
internal class DataJsonAdapter(moshi: Moshi) : JsonAdapter<Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("attributes", "id", "type")

  private val attributesAdapter: JsonAdapter<Attributes> = moshi.adapter(Attributes::class.java,
      emptySet(), "attributes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(26) { append("GeneratedJsonAdapter(").append("Data")
      .append(')') }

  override fun fromJson(reader: JsonReader): Data {
    var attributes: Attributes? = null
    var id: String? = null
    var type: String? = null
    reader.beginObject()
    // Unknown keys are consumed with skipName and skipValue so the reader stays aligned on the
    // next name.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> attributes = attributesAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("attributes", "attributes", reader)
        1 -> id = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("id", "id", reader)
        2 -> type = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
      }
    }
    reader.endObject()
    // Checks run left to right, so with several keys absent the exception names attributes first,
    // then id.
    return Data(attributes ?: throw Util.missingProperty("attributes", "attributes", reader), id ?: throw Util.missingProperty("id", "id", reader), type ?: throw Util.missingProperty("type", "type", reader))
  }

  override fun toJson(writer: JsonWriter, value_: Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attributes")
    attributesAdapter.toJson(writer, value_.attributes)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
