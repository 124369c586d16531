/*
 * Shows a consent disclosure dialog whose text is fetched through VezoDisclosureUtil. It records
 * the user's choice in OpenVidManager and then notifies an optional listener. Agree records
 * consent at once. Disagree asks again through a confirmation: Sign records consent, and deny
 * records a refusal. The close icon only closes the dialog, recording nothing and notifying no
 * one.
 */
package garvavo.room.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.models.VezoDisclosureListModel;
import communication.util.VezoDisclosureUtil;

import listener.LoadApiListener;

import talleVia.utils.OpenVidManager;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;

public class VezoDisclosureDialogFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * Hidden as soon as the views are built, yet tapping the consent text still toggles it.
     */
    private CheckBox mCbConsent;
    private TextView mTvConsentText;
    private AQuery mAQuery;

    public interface OnConsentResolvedListener {
        void onConsentResolved();
    }

    /**
     * Optional. It is called after the choice is stored and before the dialog closes.
     */
    private OnConsentResolvedListener mOnConsentResolvedListener;

    public void setOnConsentResolvedListener(OnConsentResolvedListener l) {
        this.mOnConsentResolvedListener = l;
    }

    public static VezoDisclosureDialogFragment newInstance() {
        return new VezoDisclosureDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vezo_disclosure_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Sized in onStart, once the dialog window exists: full screen width and 40 percent of the
     * screen height.
     */
    @Override
    public void onStart() {
        super.onStart();
        int dialogWidth = ViewScaler.sScreenWidth;
        int dialogHeight = (new ViewScaler(getActivity()).getPixelsFromPercentageOfHeight(40.0F));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().setCancelable(true);
    }

    private void initViews(View view) {
        mAQuery = new AQuery(getActivity(), view);
        mCbConsent = mAQuery.id(R.id.cb_consent_text).getCheckBox();
        mTvConsentText = mAQuery.id(R.id.tv_consent_text).getTextView();
        goneViews(mCbConsent);
        // The text is replaced only when loading succeeds; on failure the layout's own text stays.
        VezoDisclosureUtil.getInstance().loadDisclosureData(getAct(), false, true, new LoadApiListener() {
            @Override
            public void onLoadData(boolean isSuccess) {
                if(isSuccess) {
                    mTvConsentText.setText(TextUtils.fromHtml(VezoDisclosureListModel.getInstance().getTncText()));
                }
            }
        });
        mTvConsentText.setOnClickListener(v -> mCbConsent.toggle());
        mAQuery.id(R.id.img_close_dialog).clicked(this);
        mAQuery.id(R.id.btnSave).text("Agree").clicked(this);
        mAQuery.id(R.id.btnCancel).text("Disagree").clicked(this);
    }

    /**
     * Guarded so that a call made after the dialog is gone does nothing.
     */
    private void cancelDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
            getDialog().dismiss();
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnSave) {
            handleConsentResolved(true);
        } else if (viewId == R.id.btnCancel) {
            DialogUtil.showCustomConformationDialog(getAct(), "Sign", "Continue", "",
                    "You may not be complying with telemedicine encounter regulatory requirements. Would you like to sign the consent?", true, i -> {
                        if (DialogUtil.isAccept(i)) {
                            handleConsentResolved(true);
                        } else if (i == DialogUtil.DENY) {
                            handleConsentResolved(false);
                        }
                    });
        } else if (viewId == R.id.img_close_dialog) {
            cancelDialog();
        }
    }


    private void handleConsentResolved(boolean isConsentSigned) {
        // Stored as "1" when signed and "0" when refused.
        OpenVidManager.getInstance().setConsentSigned(isConsentSigned ? "1" : "0");
        if (mOnConsentResolvedListener != null) {
            mOnConsentResolvedListener.onConsentResolved();
        }
        cancelDialog();
    }
}
