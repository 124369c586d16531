/*
 * Shows a submission confirmation whose check mark animates 300 ms after the view is created, and
 * ignores the back key. Three taps on the parent layout within a short window clear the screen
 * lock preferences and close the wizard. Closing pops to the enrollment wizard when it is in the
 * back stack, and otherwise pops one screen.
 */
package fragments.PatientEnrollment.fragments;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cdflynn.android.library.checkview.CheckView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import util.utilities.LockScreen;
import util.utilities.Util;

public class RequestedSubmittedFragment extends BaseFragment {

    private CheckView checkView;
    /**
     * Number of taps required, which also sets the tap window to maxClicks * 500 = 1500 ms.
     */
    private final int maxClicks = 3;
    private int count = 0;
    private long startMillis = 0;
    
    public static RequestedSubmittedFragment newInstance() {
        return new RequestedSubmittedFragment();
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_submitted, container, false);
    }

    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        checkView = (CheckView) mAQuery.id(R.id.check_view).getView();

        mUiHandler.postDelayed(() -> {
            checkView.check();
        },300);
        setParentTouchListener();

    }

    @Override
    public void onCustomBackPress() {

    }

    private void closeWizard(){

        // Both lock preferences are turned off before lockScreenNoLockScreen is called.
        DocToMeApplication.prefs.setScreenLocked(false);
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.getInstance(getAct()).lockScreenNoLockScreen();
        if(Util.isFragInStack(getAct(),PatientEnrollmentWizardPagerFragment.class.getName())){
            Util.popupWithPassingFragment(getAct(),PatientEnrollmentWizardPagerFragment.class.getName());
        }else{
            popupBack();
        }
    }

    private void setParentTouchListener(){

        mAQuery.id(R.id.ll_parent_submit).getView().setOnTouchListener((view, event) -> {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                long currentTime = System.currentTimeMillis();
                // The window is measured from the first tap of a series, not from the latest tap.
                // For example, taps at 0, 600 and 1200 ms reach count 3 and close the wizard,
                // while a tap at 1600 ms starts a new series with count 1.
                if (startMillis == 0 || (currentTime - startMillis) > (maxClicks * 500)) {
                    count = 1;
                    startMillis = currentTime;
                } else {
                    count++;
                }

                if (count == maxClicks) {
                    closeWizard();
                }
                // Only ACTION_DOWN is counted and consumed; all other events return false.
                return true;
            }
            return false;
        });
    }

}
