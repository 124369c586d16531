/*
 * Moshi adapter that reads and writes ECResults as a JSON object whose four keys map to its
 * nullable string fields. fromJson matches each key by its index in options, so the order of names
 * there must match the when branches. toJson always writes all four keys and emits explicit nulls.
 */
package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ECResultsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ECResults>() {
  private val options: JsonReader.Options = JsonReader.Options.of("icon_class",
      "message", "rating", "title")

  /**
   * One adapter is shared by all four fields and accepts JSON null, so a null key and an absent
   * key both leave the field null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "iconClass")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ECResults").append(')') }

  override fun fromJson(reader: JsonReader): ECResults? {
    reader.beginObject()
    var iconClass: String? = null
    var message: String? = null
    var rating: String? = null
    var title: String? = null
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for an unknown key; for example,
      // "rating" gives 2. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> iconClass = nullableStringAdapter.fromJson(reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        2 -> rating = nullableStringAdapter.fromJson(reader)
        3 -> title = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ECResults(
        iconClass = iconClass,
        message = message,
        rating = rating,
        title = title
    )
  }

  override fun toJson(writer: JsonWriter, value_: ECResults?) {
    // A null ECResults is rejected here rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icon_class")
    nullableStringAdapter.toJson(writer, value_.iconClass)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("rating")
    nullableStringAdapter.toJson(writer, value_.rating)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
