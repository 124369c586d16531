/*
 * Gson-mapped bundle of extra test readings, each an ItemVitalModel under its snake_case JSON key.
 */
package fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdditionalTestsVitalModel implements Serializable {

    @SerializedName("whisper_test1")
    public ItemVitalModel whisperTest1;
    @SerializedName("whisper_test2")
    public ItemVitalModel whisperTest2;
    @SerializedName("tug")
    public ItemVitalModel tug;
    @SerializedName("a1c")
    public ItemVitalModel a1c;
    @SerializedName("tug_notes")
    public ItemVitalModel tugNotes;
    @SerializedName("left_vision")
    public ItemVitalModel leftVision;
    @SerializedName("right_vision")
    public ItemVitalModel rightVision;

    /**
     * These checks test presence only, so a reading with an empty value still counts, unlike the
     * value checks in AddVitalsDataModel. Only the two vision readings and the two whisper
     * readings have checks.
     */
    public boolean isValidRightVision() {
        return (rightVision != null);
    }

    public boolean isValidLeftVision() {
        return (leftVision != null);
    }

    public boolean isValidWhisperTest1() {
        return (whisperTest1 != null);
    }

    public boolean isValidWhisperTest2() {
        return (whisperTest2 != null);
    }
}
