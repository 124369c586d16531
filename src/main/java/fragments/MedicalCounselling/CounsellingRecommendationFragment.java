/*
 * Displays a recommendation that arrives as an HTML string in the arguments, rendered as formatted
 * text in a single text view. The title bar caption is set in onStart and removed again in
 * onDestroyView.
 */
package fragments.MedicalCounselling;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;

import org.evsarix.carecinch.R;

import util.utilities.AppData;

public class CounsellingRecommendationFragment extends CCMWizardBaseFragment {

    private static final String KEY_RECOMMENDATION = "keyRecommendationText";
    /**
     * Starts empty. If arguments exist but lack the key, Bundle.getString returns null and
     * replaces this default.
     */
    private String mRecommendationText = "";
    private CounsellingService mCounselingService;
    private TextView tvRecommendation;

    public static CounsellingRecommendationFragment newInstance(String recommendationText) {
        CounsellingRecommendationFragment fragment = new CounsellingRecommendationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_RECOMMENDATION, recommendationText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCounselingService = new CounsellingService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mRecommendationText = getArguments().getString(KEY_RECOMMENDATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_counselling_recommendation,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The text is parsed as HTML, so tags inside the recommendation become formatting rather
        // than literal characters.
        mAQuery.id(R.id.txtCounsellingRecommendation).text(Html.fromHtml(mRecommendationText));
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Counselling Recommendation");
        // This screen only displays text, so the shared button below the title bar is hidden.
        hideBelowButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }
}
