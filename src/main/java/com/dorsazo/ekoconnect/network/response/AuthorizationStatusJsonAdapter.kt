/*
 * Reads and writes AuthorizationStatus as a JSON object with keys active, host_url, integratee and
 * errors, each handled by a property adapter fetched from Moshi at construction. fromJson records
 * in a bit mask which keys it read. When all four appeared it calls the plain constructor;
 * otherwise it calls a defaults-filling constructor that is looked up reflectively once and cached
 * in constructorRef. toJson writes all four keys in a fixed order.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "UNCHECKED_CAST")
internal class AuthorizationStatusJsonAdapter(moshi: Moshi) : JsonAdapter<AuthorizationStatus>() {
  /**
   * Key positions here are the indices selectName returns, and the when branches below match on
   * them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("active", "host_url",
      "integratee", "errors")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "active")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "hostUrl")

  private val nullableIntegrateeAdapter: JsonAdapter<Integratee?> =
      moshi.adapter(Integratee::class.java, emptySet(), "integratee")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "errors")

  /**
   * Volatile so that a constructor cached by one thread is visible to the others.
   */
  @Volatile
  private var constructorRef: Constructor<AuthorizationStatus>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("AuthorizationStatus").append(')') }

  override fun fromJson(reader: JsonReader): AuthorizationStatus {
    var active: Boolean? = false
    var hostUrl: String? = null
    var integratee: Integratee? = null
    var errors: List<String>? = null
    // Each bit starts set and is cleared when its key is read: bit 0 is active, bit 1 host_url,
    // bit 2 integratee and bit 3 errors.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          active = booleanAdapter.fromJson(reader)
          // An explicit JSON null for active is rejected rather than left to the default.
          if (active == null) {
            throw Util.unexpectedNull("active", "active", reader)
          } else {
            mask0 = mask0 and 1.inv()
          }
        }
        1 -> {
          hostUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          integratee = nullableIntegrateeAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          errors = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
      }
    }
    reader.endObject()
    // All four properties present: call the primary constructor directly
    return if (mask0 == -16) {
      AuthorizationStatus(active!!, hostUrl, integratee, errors)
    } else {
      // Missing properties fall back to their defaults via the synthetic constructor
      val localConstructor: Constructor<AuthorizationStatus> = this.constructorRef ?:
          AuthorizationStatus::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, Integratee::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(active, hostUrl, integratee, errors, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AuthorizationStatus?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("active")
    booleanAdapter.toJson(writer, value_.active)
    writer.name("host_url")
    nullableStringAdapter.toJson(writer, value_.hostUrl)
    writer.name("integratee")
    nullableIntegrateeAdapter.toJson(writer, value_.integratee)
    writer.name("errors")
    nullableListOfStringAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }
}
