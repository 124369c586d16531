/*
 * Shows one Terms item handed over as a Serializable argument: its HTML text is loaded into a
 * WebView and its title sets the action bar. Without arguments mSelectedTerms stays null and
 * nothing is loaded or titled.
 */
package fragments.Terms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.TermsAndConditionModel;

import org.evsarix.carecinch.R;

/**
 * This fragment used to display webview for Terms and conditions
 */
@SuppressWarnings("ConstantConditions")
public class ViewTermsAndConditionsFragment extends BaseFragment
{
    private static final String KEY_TERMS_TEXT = "termsTextKey";
    private TermsAndConditionModel.Terms mSelectedTerms;

    public ViewTermsAndConditionsFragment()
    {
        // Empty constructor
    }

    public static ViewTermsAndConditionsFragment newInstance(TermsAndConditionModel.Terms
                                                                     terms)
    {
        ViewTermsAndConditionsFragment fragment = new ViewTermsAndConditionsFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_TERMS_TEXT, terms);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            mSelectedTerms = (TermsAndConditionModel.Terms) getArguments().getSerializable
                    (KEY_TERMS_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_terms_and_condition, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        // A missing item or empty text leaves the WebView blank.
        if (mSelectedTerms != null && !mSelectedTerms.text.isEmpty())
        {
            // The MIME type names utf-8 so non-ASCII text in the HTML renders correctly.
            mAQuery.id(R.id.termsWebView).getWebView().loadData(mSelectedTerms.text, "text/html; charset=utf-8", "utf-8");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (mSelectedTerms != null && !mSelectedTerms.title.isEmpty())
        {
            setActionBarTitle(mSelectedTerms.title, null, false);
            // Only a title equal to "Privacy Policy", ignoring case, keeps its own heading; every
            // other item is shown under "Terms and Conditions".
            if (!mSelectedTerms.title.equalsIgnoreCase("Privacy Policy"))
            {
                setActionBarTitle("Terms and Conditions", null, false);
            }
        }
    }
}
