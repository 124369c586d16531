/*
 * Moshi adapter for RecordingAnalysisResponse whose only key, "analysis", is delegated to the
 * adapter Moshi supplies for ECRecordingAnalysis. Unlike the ECResults fields, analysis is
 * required, so reading fails if it is null or missing. Unknown keys are skipped.
 */
package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecordingAnalysisResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecordingAnalysisResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("analysis")

  private val eCRecordingAnalysisAdapter: JsonAdapter<ECRecordingAnalysis> =
      moshi.adapter(ECRecordingAnalysis::class.java, emptySet(), "analysis")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RecordingAnalysisResponse").append(')') }

  override fun fromJson(reader: JsonReader): RecordingAnalysisResponse? {
    reader.beginObject()
    var analysis: ECRecordingAnalysis? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails at once; a missing key is caught after the loop.
          analysis = eCRecordingAnalysisAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("analysis", "analysis", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // analysis can still be null here only if the key never appeared in the object.
    return RecordingAnalysisResponse(
        analysis = analysis ?: throw Util.missingProperty("analysis", "analysis", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecordingAnalysisResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("analysis")
    eCRecordingAnalysisAdapter.toJson(writer, value_.analysis)
    writer.endObject()
  }
}
