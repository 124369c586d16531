/*
 * Converts two tracker shapes, a patient-summary tracker and a global tracker, into the
 * PatientTrackerModel.TrackerData used for history, and maps tracker keys to drawable icons. Each
 * converter starts from a fresh TrackerData and fills it only when the source is non-null, passing
 * every copied field through TextUtils.getFormatText. The nested TrackerDirection class holds only
 * string constants.
 */
package fragments.Trackers.utils;

import fragments.GlobalTrackers.models.GlobalTrackersModel;
import fragments.Trackers.models.PatientTrackerModel;

import models.PatientSummaryModel;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;

public class TrackerUtils {

    /**
     * The summary source has a single title, so that title fills name, formatted_name and
     * description alike, and its last_value_time becomes upcoming_track_time. A null input returns
     * an unfilled TrackerData rather than null.
     */
    public static PatientTrackerModel.TrackerData convertTrackerForHistory(PatientSummaryModel.TrackerSummary trackers) {
        PatientTrackerModel.TrackerData trackerData = new PatientTrackerModel.TrackerData();
        if (trackers != null) {
            trackerData.id = TextUtils.getFormatText(trackers.id);
            trackerData.name = TextUtils.getFormatText(trackers.title);
            trackerData.formatted_name = TextUtils.getFormatText(trackers.title);
            trackerData.description = TextUtils.getFormatText(trackers.title);
            trackerData.upcoming_track_time = TextUtils.getFormatText(trackers.last_value_time);
            trackerData.unit = TextUtils.getFormatText(trackers.unit);
        }
        return trackerData;
    }

    /**
     * Unlike the summary converter, name comes from slug, formatted_name from formated_name and
     * description from its own field.
     */
    public static PatientTrackerModel.TrackerData convertGlobalTrackerForHistory(GlobalTrackersModel.Trackers trackers) {
        PatientTrackerModel.TrackerData trackerData = new PatientTrackerModel.TrackerData();
        if (trackers != null) {
            trackerData.id = TextUtils.getFormatText(trackers.tracker_id);
            trackerData.name = TextUtils.getFormatText(trackers.slug);
            trackerData.formatted_name = TextUtils.getFormatText(trackers.formated_name);
            trackerData.description = TextUtils.getFormatText(trackers.description);
            // With no latest logged value, upcoming_track_time keeps its default instead of
            // dereferencing null.
            if (trackers.latest_logged_value != null) {
                trackerData.upcoming_track_time = TextUtils.getFormatText(trackers.latest_logged_value.datetime);
            }
            trackerData.unit = TextUtils.getFormatText(trackers.tracker_unit);
        }
        return trackerData;
    }


    /**
     * Matches key against a fixed set of tracker keys, ignoring case, and returns 0 when none
     * match, so a 0 result means no icon. The key must be non-null because equalsIgnoreCase is
     * called on it.
     */
    public static int getRelevantTrackerIcon(String key) {
        int resId = 0;
        if (key.equalsIgnoreCase("blood_pressure")) {
            resId = R.drawable.blood_pressure;
        } else if (key.equalsIgnoreCase("blood_oxygen")) {
            resId = R.drawable.oxygen;
        } else if (key.equalsIgnoreCase("cholestrol")) {
            resId = R.drawable.cholestrol;
        } else if (key.equalsIgnoreCase("glucose")) {
            resId = R.drawable.glucose;
        } else if (key.equalsIgnoreCase("heart_rate")) {
            resId = R.drawable.heart_rate;
        } else if (key.equalsIgnoreCase("sleep")) {
            resId = R.drawable.sleep;
        } else if (key.equalsIgnoreCase("body_temperature")) {
            resId = R.drawable.body_temperature;
        } else if (key.equalsIgnoreCase("water")) {
            resId = R.drawable.water;
        } else if (key.equalsIgnoreCase("weight")) {
            resId = R.drawable.weight;
        }
        return resId;
    }

    /**
     * Holds only string constants; it has no instances or behaviour.
     */
    public static final class TrackerDirection {
        public static final String ADD_TRACKER = "addTracker";
        public static final String PATIENT_SUMMARY = "patientSummary";
        public static final String GLOBAL_TRACKER = "globalTracker";
    }
}
