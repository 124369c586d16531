/*
 * Converts ECRecordingAnalysis to and from a JSON object, one key per property. fromJson walks the
 * object's keys and maps each one through the options table to an index. It decodes each value
 * with a per-type delegate adapter, built once in the constructor from the supplied Moshi, and
 * holds the values in locals until the object closes. Only then is the data class built. toJson
 * writes every key in a fixed order with the same delegates, so both directions share the key
 * names and adapters.
 */
package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for ECRecordingAnalysis:
 * - the `classifications` key maps to the `results` field
 * - `classifications`, `errors` and `id` are required and must not be null
 */
internal class ECRecordingAnalysisJsonAdapter(moshi: Moshi) : JsonAdapter<ECRecordingAnalysis>() {

    /**
     * The position of each name here is the index selectName returns, so the numbered when
     * branches in fromJson depend on this order; adding or reordering a key means renumbering
     * those branches.
     */
    private val options = JsonReader.Options.of(
        "algorithm_version",
        "classifications",
        "created_at",
        "emat",
        "errors",
        "heart_rate",
        "id",
        "qrs_duration",
        "recording_created_at",
        "recording_id",
        "recording_uuid",
    )

    /**
     * One nullable String delegate is shared by all seven optional text fields.
     */
    private val stringNullableAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "algorithmVersion")
    /**
     * Built from a parameterized List<ECResults> type so that each element is decoded by whatever
     * ECResults adapter the Moshi instance resolves.
     */
    private val listECResultsAdapter = moshi.adapter<List<ECResults>>(
        Types.newParameterizedType(List::class.java, ECResults::class.java),
        emptySet(), "results"
    )
    private val listAnyAdapter = moshi.adapter<List<Any>>(
        Types.newParameterizedType(List::class.java, Any::class.java),
        emptySet(), "errors"
    )
    /**
     * Int::class.java is the primitive int type and is used for the required id, while the next
     * adapter uses javaObjectType so that recording_id can hold null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val intNullableAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "recordingId")

    override fun fromJson(reader: JsonReader): ECRecordingAnalysis {
        var algorithmVersion: String? = null
        var results: List<ECResults>? = null
        var createdAt: String? = null
        var emat: String? = null
        var errors: List<Any>? = null
        var heartRate: String? = null
        // Kept nullable so that, after the loop, a missing id key can be told apart from one that
        // was present.
        var rawId: Int? = null
        var qrsDuration: String? = null
        var recordingCreatedAt: String? = null
        var recordingId: Int? = null
        var recordingUuid: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key simply overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> algorithmVersion = stringNullableAdapter.fromJson(reader)
                // An explicit JSON null for a required list or for id fails at once here, and the
                // error names both the Kotlin property and the JSON key.
                1 -> results = listECResultsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("results", "classifications", reader)
                2 -> createdAt = stringNullableAdapter.fromJson(reader)
                3 -> emat = stringNullableAdapter.fromJson(reader)
                4 -> errors = listAnyAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("errors", "errors", reader)
                5 -> heartRate = stringNullableAdapter.fromJson(reader)
                6 -> rawId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                7 -> qrsDuration = stringNullableAdapter.fromJson(reader)
                8 -> recordingCreatedAt = stringNullableAdapter.fromJson(reader)
                9 -> recordingId = intNullableAdapter.fromJson(reader)
                10 -> recordingUuid = stringNullableAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys give -1; both the name and its whole value, including any
                    // nested object or array, must be consumed, or the reader would be out of step
                    // for the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required keys that never appeared are only detected now, after the whole object has been
        // read. For example, {"id":5,"classifications":[],"errors":[],"extra":1} yields id 5, two
        // empty lists and nulls elsewhere, with extra ignored; leaving out errors throws
        // missingProperty instead.
        return ECRecordingAnalysis(
            algorithmVersion = algorithmVersion,
            results = results ?: throw Util.missingProperty("results", "classifications", reader),
            createdAt = createdAt,
            emat = emat,
            errors = errors ?: throw Util.missingProperty("errors", "errors", reader),
            heartRate = heartRate,
            id = rawId ?: throw Util.missingProperty("id", "id", reader),
            qrsDuration = qrsDuration,
            recordingCreatedAt = recordingCreatedAt,
            recordingId = recordingId,
            recordingUuid = recordingUuid,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ECRecordingAnalysis?) {
        // A null top-level value is rejected rather than written, so callers that need null
        // support wrap the adapter with nullSafe.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every key is written even when its value is null; whether those nulls appear in the
        // output depends on the writer's serializeNulls setting.
        writer.name("algorithm_version"); stringNullableAdapter.toJson(writer, value_.algorithmVersion)
        writer.name("classifications"); listECResultsAdapter.toJson(writer, value_.results)
        writer.name("created_at"); stringNullableAdapter.toJson(writer, value_.createdAt)
        writer.name("emat"); stringNullableAdapter.toJson(writer, value_.emat)
        writer.name("errors"); listAnyAdapter.toJson(writer, value_.errors)
        writer.name("heart_rate"); stringNullableAdapter.toJson(writer, value_.heartRate)
        writer.name("id"); intAdapter.toJson(writer, value_.id)
        writer.name("qrs_duration"); stringNullableAdapter.toJson(writer, value_.qrsDuration)
        writer.name("recording_created_at"); stringNullableAdapter.toJson(writer, value_.recordingCreatedAt)
        writer.name("recording_id"); intNullableAdapter.toJson(writer, value_.recordingId)
        writer.name("recording_uuid"); stringNullableAdapter.toJson(writer, value_.recordingUuid)
        writer.endObject()
    }

    /**
     * Labels this adapter in debugging output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ECRecordingAnalysis)"
}
