/*
 * Maps each vitals spinner type to the option list held by the shared VitalsMetaModel singleton,
 * so every vitals spinner draws its choices from one loaded metadata source. The lookup is a
 * static method that does not use the instance from getInstance.
 */
package fragments.Vitals.util;

import fragments.Vitals.enums.VitalSpinnerEnum;
import fragments.Vitals.models.VitalsMetaModel;

import java.util.ArrayList;

import util.utilities.spinnerUtil.SpinnerItem;

public class VitalsMetaUtil {


    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static VitalsMetaUtil _instance = null;

    public static VitalsMetaUtil getInstance() {
        if (_instance == null) {
            _instance = new VitalsMetaUtil();
        }

        return _instance;
    }


    public static ArrayList<SpinnerItem> getSpinnerData(VitalSpinnerEnum spinnerType) {

        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

        // While the metadata model has no valid data, every spinner type gets a new empty list.
        if (!VitalsMetaModel.getInstance().isValidData()) {
            return spinnerItems;
        }


        // The two blood pairs and the two oxygen-source pairs each read the same list. An enum
        // value that has no case here leaves the result as the empty list made above.
        switch (spinnerType) {
            case BLOOD_GROUP:
            case BLOOD_TYPE:
                spinnerItems = VitalsMetaModel.getInstance().getBloodTypeSpinnerData();
                break;
            case BP_POSITION:
                spinnerItems = VitalsMetaModel.getInstance().getBpPoitionsSpinnerData();
                break;
            case BP_CUFF_LOCATION:
                spinnerItems = VitalsMetaModel.getInstance().getCuffLocationSpinnerData();
                break;
            case BP_CUFF_SIZE:
                spinnerItems = VitalsMetaModel.getInstance().getCuffSizeSpinnerData();
                break;
            case PULSE_RHYTHM:
                spinnerItems = VitalsMetaModel.getInstance().getPulsesRhythmSpinnerData();
                break;
            case BT_METHOD:
                spinnerItems = VitalsMetaModel.getInstance().getBtMethodSpinnerData();
                break;
            case RESP_PATTERN:
                spinnerItems = VitalsMetaModel.getInstance().getRespirationSpinnerData();
                break;
            case SAT_METHOD:
                spinnerItems = VitalsMetaModel.getInstance().getOxygenMethodSpinnerData();
                break;
            case SAT_SOURCE:
            case INH_SOURCE:
                spinnerItems = VitalsMetaModel.getInstance().getOxygenSourceSpinnerData();
                break;
        }

        return spinnerItems;
    }
}
