/*
 * Full-size dialog that compares the app's selected patient with an RxPatient handed in, one
 * demographic field per row. The RxPatient and a plan title come in through arguments, and the
 * selected patient is read from AppData in onCreate. A row appears when either side has a value,
 * and ListItemUtil receives a flag telling whether the two values match ignoring case. Close and
 * the cross icon both dismiss the dialog.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.eRx.models.RxPatient;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class CompareDemographicDialogFragment extends DialogFragmentBase {

    /**
     * Patient passed serialized under "key"; it is only read here, for the right-hand values of
     * each row.
     */
    private RxPatient mDrFirstPatient;
    /**
     * Header text; it stays NONE unless arguments are present.
     */
    private String mPlanTitle = NONE ;


    public static CompareDemographicDialogFragment newInstance(RxPatient rxPatient, String planTitle){

        CompareDemographicDialogFragment dialogFragment = new CompareDemographicDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("key",rxPatient);
        args.putString("keyTitle",planTitle);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()){
            mDrFirstPatient = (RxPatient) getSerialize("key");
            mPlanTitle = getArgStr("keyTitle");
        }

        // Unlike the RxPatient, the local patient is not passed in; it is read from AppData each
        // time the dialog is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plan_demographic_dialog_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mAQuery.id(R.id.tv_title).text("Compare Demographics");
            mAQuery.id(R.id.img_cross).clicked(view1 -> cancelDialog());
            mAQuery.id(R.id.plan_title_tv).text(mPlanTitle);


            // Rows are filled only when both patients exist; otherwise each row keeps its layout
            // visibility. The casts to Patient, used to reach suffix, city and state, throw
            // ClassCastException if the selected patient is another subtype.
            if (mDrFirstPatient != null && mSelectedPatient!=null) {
                setDiffText(view,R.id.parent_f_name, R.id.ll_f_name,  mSelectedPatient.getFname(),    TextUtils.getValidText(mDrFirstPatient.fName));
                setDiffText(view,R.id.parent_m_name, R.id.ll_m_name,  mSelectedPatient.mname,         TextUtils.getValidText(mDrFirstPatient.mName));
                setDiffText(view,R.id.parent_l_name, R.id.ll_l_name,  mSelectedPatient.getLname(),    TextUtils.getValidText(mDrFirstPatient.lName) );
                setDiffText(view,R.id.parent_suffix, R.id.ll_suffix,  ((Patient) mSelectedPatient).suffix,         TextUtils.getValidText(mDrFirstPatient.suffix) );
                // Fields are compared as strings, so the local date of birth is first put into
                // display form by DateTimeUtil.getDisplayDate, and the remote sex code is turned
                // into text by Util.getGender.
                setDiffText(view,R.id.parent_dob,    R.id.ll_dob,     DateTimeUtil.getDisplayDate(mSelectedPatient.dob),TextUtils.getValidText(mDrFirstPatient.DOB) );
                setDiffText(view,R.id.parent_sex,    R.id.ll_sex ,    mSelectedPatient.gender,        Util.getGender(mDrFirstPatient.sex) );
                setDiffText(view,R.id.parent_address1,   R.id.ll_address1,TextUtils.getValidText(mSelectedPatient.street),    mDrFirstPatient.address1);
                setDiffText(view,R.id.parent_address2,   R.id.ll_address2,   TextUtils.getValidText(mSelectedPatient.street2), mDrFirstPatient.address2);
                setDiffText(view,R.id.parent_city,       R.id.ll_city,     TextUtils.getValidText(((Patient) mSelectedPatient).city),     mDrFirstPatient.city);
                setDiffText(view,R.id.parent_state,      R.id.ll_state,     TextUtils.getValidText(((Patient) mSelectedPatient).state),   mDrFirstPatient.state);
                setDiffText(view,R.id.parent_zip,        R.id.ll_zip,      mSelectedPatient.postalCode,     mDrFirstPatient.zip);

            }
        }

        // Save is hidden and Cancel becomes Close; both Close and the cross go through
        // cancelDialog.
        mAQuery.id(R.id.btnSave).gone();
        mAQuery.id(R.id.btnCancel).text("Close").clicked(view1 -> cancelDialog());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Full size is reapplied on every resume, not only on the first show.
        setDialogFullSize();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void cancelDialog(){
        getDialog().dismiss();
        getDialog().cancel();
    }

    /**
     * Shows the row when TextUtils.isAnyValidValues accepts either value, and hides it with
     * goneView otherwise. The flag given to ListItemUtil is 0 when the values are equal ignoring
     * case and -1 otherwise, passed with the red_bg drawable. For example, "Smith" against "SMITH"
     * gives 0, and "Smith" against "Smyth" gives -1.
     */
    private void setDiffText(View view, int patientLayout, int patientItem, String p1, String p2 ) {

        if (TextUtils.isAnyValidValues(new String[]{p1, p2})) {
            showView(patientLayout);

            ListItemUtil.setComparingTextFPlanDemographics(view,patientItem,
                    TextUtils.areTwoStrEqIgnore(p1,p2) ? 0:-1
                    ,getContext().getDrawable(R.drawable.red_bg)

                    ,p1
                    ,p2);
        } else {
            goneView(patientLayout);
        }
    }
}
