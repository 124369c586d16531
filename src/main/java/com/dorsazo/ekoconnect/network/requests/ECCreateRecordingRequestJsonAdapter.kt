/*
 * Converts ECCreateRecordingRequest to and from JSON with Moshi, using the key amazon_file_name
 * for fileName. Reading records in a bit mask which keys appeared. It then builds the object
 * through the primary constructor or a cached reflective defaults constructor, and either way the
 * class's setters still normalise blanks and may replace kind. Writing emits all six keys in a
 * fixed order.
 */
package com.dorsazo.ekoconnect.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ECCreateRecordingRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ECCreateRecordingRequest>() {
  /**
   * The indexes 0 to 5 returned by selectName follow this order and match the bits 0x1 to 0x20
   * cleared in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amazon_file_name", "length",
      "position", "kind", "metadata", "stance")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "fileName")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "length")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "metadata")

  @Volatile
  private var constructorRef: Constructor<ECCreateRecordingRequest>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ECCreateRecordingRequest").append(')') }

  override fun fromJson(reader: JsonReader): ECCreateRecordingRequest {
    var fileName: String? = null
    var length: Int? = null
    var position: String? = null
    var kind: String? = null
    var metadata: Map<String, Any>? = null
    var stance: String? = null
    // All bits start set, and each key read clears its own bit even when its JSON value is null; a
    // repeated key simply overwrites the local.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext())  {
      when (reader.selectName(options)) {
        0 -> {
          fileName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          length = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          position = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          kind = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          metadata = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          stance = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 has only the low six bits clear, so it means every key was present.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters were present.
      @Suppress("UNCHECKED_CAST")
      return ECCreateRecordingRequest(
          stance = stance,
          position = position,
          fileName = fileName,
          length = length,
          kind = kind,
          metadata = metadata
      )
    } else {
      // Some parameters were missing; use the synthetic defaults constructor.
      val localConstructor: Constructor<ECCreateRecordingRequest> = this.constructorRef ?:
          ECCreateRecordingRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, String::class.java, String::class.java, Map::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stores the looked-up constructor for later calls; the field is volatile so other
          // threads see the stored value.
          this.constructorRef = it }
      // Set bits in mask0 tell the defaults constructor which arguments to replace with their
      // defaults. For example, JSON with only length and position leaves mask0 as 0xfffffff9, so
      // fileName, kind, metadata and stance take their null defaults.
      return localConstructor.newInstance(
          fileName,
          length,
          position,
          kind,
          metadata,
          stance,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ECCreateRecordingRequest?) {
    if (value_ == null) {
      // A null request is rejected here; wrapping the adapter with nullSafe handles null outside
      // this method.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("amazon_file_name")
    // Null properties go to the writer as JSON null, which Moshi's JsonWriter drops along with the
    // name unless serializeNulls is enabled.
    nullableStringAdapter.toJson(writer, value_.fileName)
    writer.name("length")
    nullableIntAdapter.toJson(writer, value_.length)
    writer.name("position")
    nullableStringAdapter.toJson(writer, value_.position)
    writer.name("kind")
    nullableStringAdapter.toJson(writer, value_.kind)
    writer.name("metadata")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.metadata)
    writer.name("stance")
    nullableStringAdapter.toJson(writer, value_.stance)
    writer.endObject()
  }
}
