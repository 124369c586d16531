/*
 * Shows the titles of the shared TermsAndConditionModel and asks TermsService for them only when
 * the model holds no valid data; tapping a title opens ViewTermsAndConditionsFragment for it. In
 * the accept flow, ticking the checkbox enables Agree, and confirming it posts the acceptance; a
 * "0" reply is saved in preferences, unlocks the drawer, pops this screen and hands control to
 * MainActivity. Disagree, and back press in that flow, offer a logout instead. When the direction
 * argument is true, the screen is read-only: the agree row is hidden and the version and rights
 * text are shown.
 */
package fragments.Terms;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.GeneralModel;
import models.TermsAndConditionModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.TermsService;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.userManagementUtil.LogoutUtil;

/**
 * This fragment used to display terms and condtition details
 */
@SuppressWarnings("ConstantConditions")
public class TermsAndConditionsFragment extends BaseFragment
{
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String DIRECTION_KEY = "direction";
    private ListView lvTermsAndConditions;
    private Button btnAgree, btnDisagree;
    private CheckBox chkTerms;
    private TermsService termsService;
    /**
     * True when opened from settings; switches the screen from the accept flow to a read-only
     * About view.
     */
    private boolean isFromSettings;

    public TermsAndConditionsFragment()
    {
        // empty constructor
    }

    /**
     * @param direction boolean whether the screen is opened from settings. if yes this value is
     *                  true.
     * @return fragment with data.
     */
    public static TermsAndConditionsFragment newInstance(boolean direction)
    {
        TermsAndConditionsFragment termsAndConditionsFragment = new TermsAndConditionsFragment();

        Bundle args = new Bundle();
        args.putBoolean(DIRECTION_KEY, direction);

        termsAndConditionsFragment.setArguments(args);
        return termsAndConditionsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        termsService = new TermsService(getActivity());
        Bundle args = getArguments();
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        isFromSettings = args.getBoolean(DIRECTION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        lvTermsAndConditions = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // Zero divider height removes the lines between title rows.
        lvTermsAndConditions.setDividerHeight(0);

        btnAgree = (Button) mAQuery.id(R.id.btnAgree).getButton();
        btnDisagree = (Button) mAQuery.id(R.id.btnDisagree).getButton();

        chkTerms = (CheckBox) mAQuery.id(R.id.chkTermsAndConditions).getCheckBox();
        // Agree is enabled only while the box is ticked, and its text colour switches between
        // white and gray to match.
        chkTerms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            {
                btnAgree.setEnabled(true);
                btnAgree.setTextColor(ContextCompat.getColor(getActivity(), com.zaltero.sdk.R.color.white));
            }
            else
            {
                btnAgree.setEnabled(false);
                btnAgree.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_goose));
            }
        });

        // With cached model data the list is filled right here; otherwise getTermsCallBack fills
        // it when the response arrives.
        getTermsAndConditions();
        btnAgree.setOnClickListener(v -> {
            showTermsDialog(true);
        });
        btnDisagree.setOnClickListener(v -> {
            showTermsDialog(false);
        });

        // The read-only view hides the agree row and shows the terms heading instead.
        if (isFromSettings)
        {
            ((AQuery) mAQuery.id(R.id.llAgreeView)).gone();
            ((AQuery) mAQuery.id(R.id.tvTermsAndCondition)).visible();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        setActionBarTitle(getActivity().getString(R.string.terms_and_condition), null, true);
        // The second call replaces the terms title with "About" when opened from settings.
        if (isFromSettings)
        {
            setActionBarTitle("About", null, false);
        }

        // Re-applies the acknowledgment text from the shared model each time the fragment starts.
        setCheckBoxText();
    }

    private void getTermsAndConditions()
    {
        if (TermsAndConditionModel.getInstance().isValidData())
        {
            setTermsAdapter();
            setCheckBoxText();
            setVersionText();
        }
        else
        {
            // The CallBack names getTermsCallBack below as the method to run with the response.
            termsService.getTermsAndService("provider", new CallBack(this, "getTermsCallBack"), true);
        }
    }

    public void getTermsCallBack(Object caller, Object data)
    {
        // The response becomes the shared instance before it is checked. Prefixing "" turns a null
        // code into "null", which fails the "0" test instead of throwing.
        TermsAndConditionModel.getInstance().setList((TermsAndConditionModel) data);
        if (("" + TermsAndConditionModel.getInstance().response.code).equalsIgnoreCase("0"))
        {
            // A "0" code with no valid list leaves the screen empty.
            if (TermsAndConditionModel.getInstance().isValidData())
            {
                setTermsAdapter();
                setCheckBoxText();
                setVersionText();
            }
        }
    }

    private void setCheckBoxText()
    {
        // The acknowledgment text is HTML and is shown as styled text.
        chkTerms.setText(TextUtils.fromHtml(TermsAndConditionModel.getInstance().getAcknowledgmentText()));

        // Only the accept flow makes the checkbox visible.
        if (!isFromSettings)
        {
            ((AQuery) mAQuery.id(R.id.chkTermsAndConditions)).visible();
        }
    }

    private void setTermsAdapter()
    {
        TermsTitleAdapter termsTitleAdapter = new TermsTitleAdapter(getActivity(), TermsAndConditionModel.
                getInstance().getFilteredList());
        lvTermsAndConditions.setAdapter(termsTitleAdapter);
        Util.updateListViewHeight(lvTermsAndConditions);

        lvTermsAndConditions.setOnItemClickListener((parent, view, position, id) -> {

            // The adapter's getItem returns the Terms object, which is passed whole to the detail
            // fragment.
            TermsAndConditionModel.Terms termsModel = (TermsAndConditionModel.Terms) parent.
                    getItemAtPosition(position);
            BaseActivity.replaceFragmentByTag(getActivity(), ViewTermsAndConditionsFragment.newInstance(termsModel));
        });
    }

    private void acceptTerms()
    {
        // acceptTermsCallBack handles the reply.
        termsService.acceptTermsAndConditions("1", new CallBack(this, "acceptTermsCallBack"), true);
    }

    public void acceptTermsCallBack(Object caller, Object data)
    {
        GeneralModel.getInstance().setList((GeneralModel) data);
        // Code is null-checked before the compare; any code other than "0" leaves the screen as it
        // is, with no message.
        if (GeneralModel.getInstance().response.code != null && GeneralModel.getInstance().response.code.equalsIgnoreCase("0"))
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Terms accepted");
            // The saved flag records that the user accepted the terms.
            DocToMeApplication.prefs.setIsTermsAccepted(true);

            NavToolBar.getInstance().unLockLeftDrawer();

            // Pops this screen first, then lets MainActivity.handleDirection decide what comes
            // next.
            popupBackDefault();
            MainActivity.sMainInstance.handleDirection();
        }
    }

    private void showTermsDialog(final boolean isAgree)
    {
        if (isAgree)
        {
            DialogUtil.showConformationDialog(getActivity(), "Terms and Conditions", "I agree to the Terms and Conditions", which -> {
                // Only choice 0 accepts; any other choice just closes the dialog.
                if (which == 0)
                {
                    acceptTerms();
                }
            });
        }
        else
        {
            performDisagreeOption();
        }
    }

    private void performDisagreeOption()
    {
        String message = "If you disagree with terms and conditions, you will not be able to use " + Util.getAppName() + ". Please tap on OK to logout or Cancel to proceed with Terms and Conditions.";
        DialogUtil.showCustomConformationDialog(getActivity(), "OK", "Cancel", "Confirmation", message, which -> {
            // Choice 0 is the OK button and logs out; Cancel keeps the user on this screen.
            if (which == 0)
            {
                LogoutUtil.getInstance().doLogout(getActivity(), null);
            }
        });
    }

    @Override
    public void onCustomBackPress()
    {
        // In the accept flow back cannot skip the terms; it shows the logout confirmation instead.
        if (!isFromSettings)
        {
            performDisagreeOption();
        }
        else
        {
            super.onCustomBackPress();
        }
    }

    private void setVersionText()
    {
        // The version label is built from literals in this method, not read from the installed
        // package.
        String versionText = "Version: " + "10.10.8" + " (" + 482 + ")";
        mAQuery.id(R.id.versionText).getTextView().setText(versionText);
        ((AQuery) mAQuery.id(R.id.tvRights)).text(Util.getRightsReservedText());

        // The version row is shown only in the read-only view.
        if (isFromSettings)
        {
            ((AQuery) mAQuery.id(R.id.llVersion)).visible();
        }
    }

    /**
     * adapter class to show terms and condtitions details
     */
    private class TermsTitleAdapter extends BaseAdapter
    {
        private ArrayList<TermsAndConditionModel.Terms> dataList;
        private Context mContext;
        private LayoutInflater mInflater;

        TermsTitleAdapter(Context context, ArrayList<TermsAndConditionModel.Terms> data)
        {
            mContext = context;
            mInflater = LayoutUtil.getLayoutInflater(mContext);
            dataList = data;
        }

        @Override
        public int getCount()
        {
            return dataList.size();
        }

        @Override
        public TermsAndConditionModel.Terms getItem(int position)
        {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup)
        {
            TermsTitleHolder termsTitleHolder;

            // Each row is inflated once and its TextView cached in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null)
            {
                termsTitleHolder = new TermsTitleHolder();
                convertView = mInflater.inflate(R.layout.terms_list_item, null);

                termsTitleHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTermsTitle);

                convertView.setTag(termsTitleHolder);
            }
            else
            {
                termsTitleHolder = (TermsTitleHolder) convertView.getTag();
            }
            // Wrapping the title in u tags shows it underlined.
            termsTitleHolder.tvTitle.setText(Html.fromHtml("<u>" + getItem(position).title + "</u>"));
            return convertView;
        }

        private class TermsTitleHolder
        {
            TextView tvTitle;
        }
    }
}
