/*
 * Shows one drug interaction in detail. newInstance puts the patient and the interaction into the
 * arguments, onCreate reads them back, and onViewCreated finds the title and description views and
 * fills in the title.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bluejamesbond.text.DocumentView;

import fragments.BaseFragment;
import fragments.eRx.models.MedicationInteraction;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.Util;

public class InteractionDetailFragment extends BaseFragment {
    /**
     * Argument key that newInstance writes and onCreate reads for the interaction.
     */
    private static String KEY_ALERT_DATA = "alertData";
    private DocumentView tvAlertDescription;
    private TextView tvAlertTitle;
    private MedicationInteraction mSelectedAlert;


    public static InteractionDetailFragment newInstance(
            Patient pat, MedicationInteraction data) {
        InteractionDetailFragment frag = new InteractionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", pat);
        args.putSerializable(KEY_ALERT_DATA, data);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null unless the fragment was built through newInstance, so other
        // construction paths fail here.
        mSelectedPatient = (Patient) getArguments().getSerializable(
                "patientPassingKey");

        mSelectedAlert = (MedicationInteraction) getArguments().getSerializable(KEY_ALERT_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_alert_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        tvAlertDescription = (DocumentView) mAQuery.id(R.id.tvAlertData).getView();
        tvAlertTitle = mAQuery.id(R.id.tvAlertTitle).getTextView();

        Util.setListViewEmptyViewText(mAQuery, "");

        populateDetails();
    }

    /**
     * Nothing happens without an interaction. The title joins the non-empty drug names with " & ".
     * Example: "A" and "B" give "A & B", and only drug2 "B" gives " & B".
     */
    private void populateDetails() {
        if (mSelectedAlert != null) {
            String alertTitle = "";

            if (mSelectedAlert.drug1Name != null && !mSelectedAlert.drug1Name.isEmpty())
                alertTitle = mSelectedAlert.drug1Name;
            if (mSelectedAlert.drug2Name != null && !mSelectedAlert.drug2Name.isEmpty())
                alertTitle = alertTitle + " & " + mSelectedAlert.drug2Name ;

            tvAlertTitle.setText(alertTitle);
        }
    }

}
