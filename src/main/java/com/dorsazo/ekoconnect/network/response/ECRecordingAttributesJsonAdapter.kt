/*
 * Converts ECRecordingAttributes to and from JSON with Moshi, reading and writing its twelve
 * snake_case keys directly instead of through reflection. The constructor resolves one Moshi
 * adapter per distinct value type, and fromJson and toJson hand each field's value to those
 * adapters. fromJson collects fields into local nullable variables as keys arrive in any order,
 * then checks that all seven non-null properties were seen before building the object. toJson
 * writes every key in the same fixed order as the options table.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi is used only during construction, to look up the nested adapters, and is not kept as a
 * field.
 */
class ECRecordingAttributesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ECRecordingAttributes>() {
    /**
     * Key names in the order that fromJson's when-branches number them: index 0 is
     * amazon_file_name and 11 is actions, so adding or moving a key means renumbering those
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amazon_file_name",
            "amazon_url_audio_filtered", "amazon_url_ecg_filtered", "created_at", "data_types",
            "endpoint_id", "id", "uuid", "kind", "position", "stance", "actions")

    /**
     * Shared by all four required string fields; the last argument only names a property for
     * Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "fileName")

    /**
     * Same String lookup as stringAdapter; the nullable type lets the five optional fields keep a
     * JSON null as Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "urlAudioFiltered")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "dataTypes")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id")

    /**
     * Decodes each map value with whatever adapter Moshi resolves for AuthorizedAction.
     */
    private val mapOfStringAuthorizedActionAdapter: JsonAdapter<Map<String, AuthorizedAction>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            AuthorizedAction::class.java), emptySet(), "actions")

    /**
     * The capacity 43 matches the finished label's length of 21 + 21 + 1 characters.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("ECRecordingAttributes").append(')') }

    /**
     * Each property starts as null, which marks it as not yet seen; a key that appears twice keeps
     * its last value.
     */
    override fun fromJson(reader: JsonReader): ECRecordingAttributes {
        var fileName: String? = null
        var urlAudioFiltered: String? = null
        var urlEcgFiltered: String? = null
        var createdAt: String? = null
        var dataTypes: List<String>? = null
        var endpointId: String? = null
        var id: Int? = null
        var uuid: String? = null
        var kind: String? = null
        var position: String? = null
        var stance: String? = null
        var actions: Map<String, AuthorizedAction>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against options and returns its index, or -1 for a
            // key not in the table.
            when (reader.selectName(options)) {
                0 -> {
                    fileName = stringAdapter.fromJson(reader)
                    // A required value that is present but null fails here at once, naming both
                    // the Kotlin property and the JSON key.
                    if (fileName == null) {
                        throw Util.unexpectedNull("fileName", "amazon_file_name", reader)
                    }
                }
                // An explicit null and an absent key both leave an optional property null.
                1 -> urlAudioFiltered = nullableStringAdapter.fromJson(reader)
                2 -> urlEcgFiltered = nullableStringAdapter.fromJson(reader)
                3 -> {
                    createdAt = stringAdapter.fromJson(reader)
                    if (createdAt == null) {
                        throw Util.unexpectedNull("createdAt", "created_at", reader)
                    }
                }
                4 -> {
                    dataTypes = listOfStringAdapter.fromJson(reader)
                    if (dataTypes == null) {
                        throw Util.unexpectedNull("dataTypes", "data_types", reader)
                    }
                }
                5 -> {
                    endpointId = stringAdapter.fromJson(reader)
                    if (endpointId == null) {
                        throw Util.unexpectedNull("endpointId", "endpoint_id", reader)
                    }
                }
                6 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                7 -> {
                    uuid = stringAdapter.fromJson(reader)
                    if (uuid == null) {
                        throw Util.unexpectedNull("uuid", "uuid", reader)
                    }
                }
                8 -> kind = nullableStringAdapter.fromJson(reader)
                9 -> position = nullableStringAdapter.fromJson(reader)
                10 -> stance = nullableStringAdapter.fromJson(reader)
                11 -> {
                    actions = mapOfStringAuthorizedActionAdapter.fromJson(reader)
                    if (actions == null) {
                        throw Util.unexpectedNull("actions", "actions", reader)
                    }
                }
                -1 -> {
                    // An unknown key is consumed along with its value so the reader stays aligned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required checks run only after the whole object is read, so a missing key is caught
        // wherever it would have appeared; a payload without uuid, for example, throws at the uuid
        // check naming uuid and its key.
        reader.endObject()
        if (fileName == null) {
            throw Util.missingProperty("fileName", "amazon_file_name", reader)
        }
        if (createdAt == null) {
            throw Util.missingProperty("createdAt", "created_at", reader)
        }
        if (dataTypes == null) {
            throw Util.missingProperty("dataTypes", "data_types", reader)
        }
        if (endpointId == null) {
            throw Util.missingProperty("endpointId", "endpoint_id", reader)
        }
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (uuid == null) {
            throw Util.missingProperty("uuid", "uuid", reader)
        }
        if (actions == null) {
            throw Util.missingProperty("actions", "actions", reader)
        }
        // Every required local is smart-cast to non-null here because each one passed its check
        // above.
        return ECRecordingAttributes(
                fileName = fileName,
                urlAudioFiltered = urlAudioFiltered,
                urlEcgFiltered = urlEcgFiltered,
                createdAt = createdAt,
                dataTypes = dataTypes,
                endpointId = endpointId,
                id = id,
                uuid = uuid,
                kind = kind,
                position = position,
                stance = stance,
                actions = actions
        )
    }

    /**
     * Writes non-null values only; callers that may hold null must wrap this adapter with
     * nullSafe, as the exception message says.
     */
    override fun toJson(writer: JsonWriter, value_: ECRecordingAttributes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in options order, and each optional property is passed to
        // nullableStringAdapter even when it is null.
        writer.beginObject()
        writer.name("amazon_file_name")
        stringAdapter.toJson(writer, value_.fileName)
        writer.name("amazon_url_audio_filtered")
        nullableStringAdapter.toJson(writer, value_.urlAudioFiltered)
        writer.name("amazon_url_ecg_filtered")
        nullableStringAdapter.toJson(writer, value_.urlEcgFiltered)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.name("data_types")
        listOfStringAdapter.toJson(writer, value_.dataTypes)
        writer.name("endpoint_id")
        stringAdapter.toJson(writer, value_.endpointId)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("kind")
        nullableStringAdapter.toJson(writer, value_.kind)
        writer.name("position")
        nullableStringAdapter.toJson(writer, value_.position)
        writer.name("stance")
        nullableStringAdapter.toJson(writer, value_.stance)
        writer.name("actions")
        mapOfStringAuthorizedActionAdapter.toJson(writer, value_.actions)
        writer.endObject()
    }
}
