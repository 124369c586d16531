/*
 * Hosts lab trend charts. It reads the optional catId, startDate, endDate and catName extras and
 * shows a ViewTrendsFragment built from them. While started it registers itself as BaseFragment's
 * static toolbar-back listener, and it clears that listener in onPause so a paused activity is not
 * called. Back press and toolbar back both dismiss the progress dialog, restore the drawers and
 * normal top menu, and finish the activity.
 */
package fragments.charts;

import activities.BaseActivity;

import android.os.Bundle;

import fragments.BaseFragment;

import models.Patient;

import util.utilities.AppData;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;

public class LabTrendsActivity extends BaseActivity implements BaseFragment.ToolbarBackPressListener {

    private String paramCode = "";
    private String paramStartDate = "";
    private String paramEndDate = "";
    private String paramCatName = "";
    private Patient mSelectedPatient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from the AppData singleton, not from the "patientPassingKey" extra the
        // launcher sends.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        /**
         * get data passed from intent
         */
        if (getIntent() != null) {
            // Each extra is read only if present, so any that is missing keeps its empty-string
            // default.
            if (getIntent().hasExtra("catId")) {
                paramCode = getIntent().getExtras().getString("catId");
            }
            if (getIntent().hasExtra("startDate")) {
                paramStartDate = getIntent().getExtras().getString("startDate");
            }
            if (getIntent().hasExtra("endDate")) {
                paramEndDate = getIntent().getExtras().getString("endDate");
            }
            if (getIntent().hasExtra("catName")) {
                paramCatName = getIntent().getExtras().getString("catName");
            }

        }


        replaceFragmentByTag(LabTrendsActivity.this,
                ViewTrendsFragment.getInstance(paramCode, paramStartDate, paramEndDate, paramCatName));

    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseFragment.setToolbarBackListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlocks both drawers whenever the activity leaves the foreground.
        NavToolBar.getInstance().unLockLeftDrawer();
        NavToolBar.getInstance().unLockRightDrawer();
        BaseFragment.setToolbarBackListener(null);
    }



    @Override
    public void onBackPressed() {
        ServiceProgressDialog.dismissDialog();
        NavToolBar.getInstance().unLockLeftDrawer();
        NavToolBar.getInstance().unLockRightDrawer();
        NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_NORMAL);
        // Finishes directly without calling super, so fragments on the back stack are not popped
        // one by one.
        finish();
    }

    @Override
    public void onToolbarBackPress() {
        onBackPressed();
    }
}
