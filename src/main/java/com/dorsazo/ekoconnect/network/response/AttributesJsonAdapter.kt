/*
 * Reads and writes Attributes as JSON with Moshi, handing the actions map to the adapter Moshi
 * supplies for AuthorizedAction. Keys may come in any order and unknown ones are skipped, but all
 * four fields are required. An explicit null fails while its value is read, and an absent key
 * fails once the object is closed.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AttributesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Attributes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("actions", "active", "id",
      "name")

  private val mapOfStringAuthorizedActionAdapter: JsonAdapter<Map<String, AuthorizedAction>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      AuthorizedAction::class.java), emptySet(), "actions")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "active")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Attributes").append(')') }

  override fun fromJson(reader: JsonReader): Attributes {
    var actions: Map<String, AuthorizedAction>? = null
    var active: Boolean? = null
    var id: Int? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext())  {
      // selectName gives the index of the key within options, or -1 for a name not listed.
      when (reader.selectName(options)) {
        // A null value throws unexpectedNull at once; a repeated key keeps the last value read.
        0 -> actions = mapOfStringAuthorizedActionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("actions", "actions", reader)
        1 -> active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active",
            "active", reader)
        2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        3 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any local still null here was never read. For example, an object with id, name and active
    // but no actions throws missingProperty for actions.
    return Attributes(
        actions = actions ?: throw Util.missingProperty("actions", "actions", reader),
        active = active ?: throw Util.missingProperty("active", "active", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Attributes?) {
    // Null input is refused; callers needing null support wrap the adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four keys are always written, in the same order as options.
    writer.beginObject()
    writer.name("actions")
    mapOfStringAuthorizedActionAdapter.toJson(writer, value_.actions)
    writer.name("active")
    booleanAdapter.toJson(writer, value_.active)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
