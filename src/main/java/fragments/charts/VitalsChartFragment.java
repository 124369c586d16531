/*
 * Shows charts for one vital type named in its arguments. onCreate reads the type, creates a
 * PatientService and resolves the matching endpoint from Urls. onCreateView inflates the chart
 * layout and keeps chartContainer to hold charts. VitalCallback gives the shape of a callback that
 * receives a list of VitalValues.
 */
package fragments.charts;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.VitalValues;

import org.evsarix.carecinch.R;

import services.PatientService;

import util.utilities.Urls;

public class VitalsChartFragment extends BaseFragment {

    private String mUrl = "";
    private String vitalType = "";
    private LinearLayout chartContainer;
    private PatientService patientService;
    private Handler mHandler;

    public static VitalsChartFragment getInstance(String type) {
        VitalsChartFragment fragment = new VitalsChartFragment();
        Bundle args = new Bundle();
        // Stored under "vitalType", the key getBundleData reads.
        args.putString("vitalType", type);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so it is bound to the main looper.
        mHandler = new Handler();
        getBundleData();

        patientService = new PatientService(getActivity());

        // Has to come after getBundleData, because getVitalUrl reads vitalType. A null type would
        // throw inside getVitalUrl.
        mUrl = getVitalUrl(vitalType);

    }


    private void getBundleData() {
        vitalType = getArguments().getString("vitalType");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_vital_charts, container, false);
        mAQuery = new AQuery(getActivity(), mView);
        mAQuery.id(R.id.nochartsrecord).getTextView();

        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
        chartContainer = (LinearLayout) mView.findViewById(R.id.chartContainer);


        return mView;
    }

    /**
     * Compares the type with ChartsParentFragment's type constants, ignoring case. For example,
     * TYPE_WEIGHT selects the weight endpoint, and any unmatched type leaves the URL empty.
     */
    private String getVitalUrl(String type) {
        String url = "";
        if (type.equalsIgnoreCase(ChartsParentFragment.TYPE_HEARTRATE)) {
            url = Urls.patientHeartRateApiUrl();

        } else if (type.equalsIgnoreCase(ChartsParentFragment.TYPE_GLUCOSE)) {
            url = Urls.patientGlucoseApiUrl();

        } else if (type.equalsIgnoreCase(ChartsParentFragment.TYPE_OXYGEN)) {
            url = Urls.patientOxygenApiUrl();

        } else if (type.equalsIgnoreCase(ChartsParentFragment.TYPE_WEIGHT)) {
            url = Urls.patientWeightApiUrl();

        } else if (type.equalsIgnoreCase(ChartsParentFragment.TYPE_SLEEPS)) {
            url = Urls.patientSleepsApiUrl();

        }

        return url;
    }

    /**
     * The callback receives the parsed vital readings as a single list.
     */
    public interface VitalCallback {
        void Callback(ArrayList<VitalValues> mValues);
    }

}
