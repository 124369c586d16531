/*
 * Enumerates auscultation positions, each with a lowercase display name and the recording kind it
 * belongs to. Positions are declared in groups by kind: the artery sites under BOWEL, the chest
 * and back sites under LUNG, and the four valve areas under HEART. Selecting the positions for one
 * kind means comparing recordingKind, since nothing in the ordinals marks where a group ends.
 */
package com.dorsazo.ekoconnect.data.entities.recording

enum class ECAuscultationPosition(
    val displayName: String?,
    val recordingKind: ECRecordingKind?
) {
    /**
     * NONE has neither a name nor a kind, so reading either property needs a null check, and it
     * matches no recording kind.
     */
    NONE(null, null),

    AORTA("aorta", ECRecordingKind.BOWEL),
    RIGHT_RENAL_ARTERY("right renal artery", ECRecordingKind.BOWEL),
    LEFT_RENAL_ARTERY("left renal artery", ECRecordingKind.BOWEL),
    RIGHT_ILIAC_ARTERY("right iliac artery", ECRecordingKind.BOWEL),
    LEFT_ILIAC_ARTERY("left iliac artery", ECRecordingKind.BOWEL),
    LEFT_FEMORAL_ARTERY("left femoral artery", ECRecordingKind.BOWEL),
    RIGHT_FEMORAL_ARTERY("right femoral artery", ECRecordingKind.BOWEL),

    LEFT_COSTOPHRENIC_ANGLE("left costophrenic angle", ECRecordingKind.LUNG),
    RIGHT_COSTROPHRENIC_ANGLE("right costophrenic angle", ECRecordingKind.LUNG),
    LEFT_LOWER_POSTERIOR("left lower posterior", ECRecordingKind.LUNG),
    RIGHT_LOWER_POSTERIOR("right lower posterior", ECRecordingKind.LUNG),
    LEFT_MID_POSTERIOR("left mid posterior", ECRecordingKind.LUNG),
    RIGHT_MID_POSTERIOR("right mid posterior", ECRecordingKind.LUNG),
    LEFT_UPPER_POSTERIOR("left upper posterior", ECRecordingKind.LUNG),
    RIGHT_UPPER_POSTERIOR("right upper posterior", ECRecordingKind.LUNG),
    TRACHEA("trachea", ECRecordingKind.LUNG),
    RIGHT_ANTERIOR("right anterior", ECRecordingKind.LUNG),
    LEFT_ANTERIOR("left anterior", ECRecordingKind.LUNG),
    RIGHT_ANTEROLATERAL("right anterolateral", ECRecordingKind.LUNG),

    MITRAL("mitral", ECRecordingKind.HEART),
    TRICUSPID("tricuspid", ECRecordingKind.HEART),
    PULMONIC("pulmonic", ECRecordingKind.HEART),
    AORTIC("aortic", ECRecordingKind.HEART)
}
