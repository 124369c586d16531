/*
 * Lazily created singleton that runs the patient invitation flows. The chooser dialog lists every
 * invite type, stores the patient in AppData and pushes the matching invite fragment. Rejecting an
 * invite goes through PatientInvitationService and reports back through a listener held in a
 * field. Cancelling only stores the invite id and opens a comments screen in cancel mode. The
 * portal-invite path first checks the patient's email for an existing user and offers an email
 * invite to the first match, falling back to the chooser dialog whenever no invite is sent.
 */
package fragments.Patients.PatientInvite.Util.util;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import fragments.Demographic.Caregivers.models.ExistingCareGiverItemModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverListModel;
import fragments.Demographic.Caregivers.models.PatientCareTeamSelectionModel;
import fragments.Demographic.Caregivers.util.CareGiversUtil;
import fragments.NuanceCommentsFragment;
import fragments.Patients.PatientInvite.Util.fragments.InvitePatientViaCreateUserFragment;
import fragments.Patients.PatientInvite.Util.fragments.InvitePatientViaExistingUserFragment;
import fragments.Patients.PatientInvite.Util.fragments.InvitePatientViaMailFragment;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;

import models.GeneralModel;
import models.Patient;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class PatientInvitationUtil implements ClearAllModelsListener {


    /**
     * Shared instance; onClearData resets it to null so the next getInstance builds a fresh one.
     */
    private static PatientInvitationUtil instance;

    /**
     * Not synchronized; creates the instance on the first call after startup or after a clear.
     */
    public static PatientInvitationUtil getInstance() {

        if (instance == null) {
            instance = new PatientInvitationUtil();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {
        // Dropping the instance also discards any pending mRejectInviteListener.
        instance = null;
        return false;
    }


    /**
     * A null context returns without showing anything; the dialog items are the enum titles in
     * declaration order.
     */
    public void showPatientInvitationDialog(final FragmentActivity context, final Patient patient, final NavigationDirections direction, final DialogInterface.OnCancelListener onCancelListener) {

        if (context == null) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();
        PatientInviteTypeEnum[] pites = PatientInviteTypeEnum.values();

        for (PatientInviteTypeEnum pite : pites) {
            list.add(pite.getTitle());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Invite User");

        // Index i picks a title from list, and fromString turns it back into the constant; a null
        // result closes the dialog without navigating.
        builder.setItems(ListUtil.getArrayFromList(list), (di, i) -> {

            di.cancel();
            di.dismiss();

            PatientInviteTypeEnum pite = PatientInviteTypeEnum.fromString(list.get(i));

            if (pite == null) {
                return;
            }

            // Resets the shared care-team selection before any invite screen opens.
            PatientCareTeamSelectionModel.getInstance().onClearData();

            switch (pite) {

                case INVITE_VIA_EMAIL:

                    // Each branch stores the patient in AppData and passes only the direction
                    // (and, for existing users, the search mode) to the fragment.
                    AppData.getInstance().setSelectedPatient(patient);
                    BaseActivity.replaceFragmentByTag(context, InvitePatientViaMailFragment.newInstance(direction));
                    break;

                case CREATE_USER:

                    AppData.getInstance().setSelectedPatient(patient);
                    BaseActivity.replaceFragmentByTag(context, InvitePatientViaCreateUserFragment.newInstance(direction));
                    break;

                case INVITE_EXISTING_USER:

                    AppData.getInstance().setSelectedPatient(patient);
                    BaseActivity.replaceFragmentByTag(context, InvitePatientViaExistingUserFragment.newInstance(direction, ExistingPatCgSearchEnum.INVITE_PATIENT));

                    break;
            }

        }).setCancelable(true);

        AlertDialog dialog = builder.create();
        DialogUtil.show(dialog, context);
        // Because the item handler calls di.cancel(), this listener fires when an item is picked
        // as well as on a plain cancel.
        dialog.setOnCancelListener(onCancelListener);
    }


    /**
     * Overwritten by each reject call, so with overlapping requests only the latest listener is
     * notified.
     */
    private LoadApiListener mRejectInviteListener;

    /**
     * With a null activity nothing happens and the listener is not stored.
     */
    public void rejectInviteFromId(final FragmentActivity act, String rejectionReason, final String id, LoadApiListener listener) {

        if (act != null) {

            mRejectInviteListener = listener;

            // The callback is named by the string "rejectInviteCallback", so renaming that method
            // means changing this string too.
            new PatientInvitationService(act).cancelInviteFromId(id, rejectionReason, new CallBack(this, "rejectInviteCallback"), true);
        }
    }

    public void rejectInviteCallback(Object callie, Object model) {

        // The response is put into the GeneralModel singleton first, because isGeneralCodeValid is
        // read after it is stored.
        GeneralModel.getInstance().setList((GeneralModel) model);

        if (mRejectInviteListener != null) {
            mRejectInviteListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
    }


    /**
     * Does not cancel anything itself: it keeps the id in AppData and opens the comments screen in
     * PATIENT_INVITE_CANCEL mode with empty text.
     */
    public void cancelPatientInvite(final FragmentActivity act, final String id) {

        if (act != null) {

            AppData.getInstance().setInviteIdForRejection(id);

            BaseActivity.replaceFragmentByTag(act, NuanceCommentsFragment.getInstance("", "", NuanceUtil.NuanceEnum.PATIENT_INVITE_CANCEL));
        }

    }


    public static final String ENTER_PHONE_NUMBER_MSG = "Please enter phone number.";
    public static final String VALID_PHONE_NUMBER_MSG = "Please enter valid phone number.";
    public static final String ENTER_EMAIL_MSG = "Please enter email.";
    public static final String ENTER_USERNAME = "Please enter username";
    public static final String USERNAME_MIN_LIMIT_ERROR_MSG = "Username should not be less than 4 characters";
    public static final String PASSWORD_MIN_LIMIT_ERROR_MSG = "Password should not be less than 8 characters";

    public static final String PLEASE_ENTER_PASSWORD = "Please enter Password";
    public static final String CONFIRM_PASSWORD = "Please confirm Password";

    /**
     * The patient must be non-null. With a valid email, a failed lookup shows GENERAL_ERROR. A
     * match leads to a dialog for the first provider, and accepting it sends an email invite and
     * then calls onDoneListener. Declining, finding no match or having no email all open the
     * chooser dialog.
     */
    public void performPortalInvite(final FragmentActivity act, final Patient patient, DialogInterface.OnCancelListener onCancelListener, OnDoneListener onDoneListener) {

        if (TextUtils.isValidValues(patient.email)) {

            CareGiversUtil.getInstance().checkExistingEmailUser(act, true, patient.email, true, isValid -> {

                if (isValid) {

                    if (ExistingCareGiverListModel.getInstance().isValidData()) {

                        final ExistingCareGiverItemModel firstProvider = ExistingCareGiverListModel.getInstance().getFirstProvider();
                        CareGiversUtil.getInstance().showInviteViaEmailDialog(act, firstProvider, which -> {

                            if (DialogUtil.isAccept(which)) {

                                // Doctor and nurse ids come from the shared care-team selection;
                                // onDoneListener is called without a null check, so callers must
                                // supply one.
                                CareGiversUtil.getInstance().inviteViaEmail(act, patient.pid, firstProvider.getEmail(), firstProvider.getPhone(), "1", PatientCareTeamSelectionModel.getInstance().doctorId, PatientCareTeamSelectionModel.getInstance().nurseId, response -> {

                                    ToastUtil.getInstance().showToastMsg(act, Constants.getGeneralMsg());
                                    onDoneListener.performDone();

                                });

                            } else {
                                showPatientInviteOptions(act, patient, onCancelListener);
                            }

                        });

                    } else {
                        showPatientInviteOptions(act, patient, onCancelListener);
                    }

                } else {
                    ToastUtil.getInstance().showToastMsg(act, Constants.GENERAL_ERROR);
                }

            });

        } else {
            showPatientInviteOptions(act, patient, onCancelListener);
        }

    }

    /**
     * Always navigates with PATIENT_CCM_SUMMARY. It goes through getInstance, which returns a
     * different object than this only after onClearData.
     */
    private void showPatientInviteOptions(final FragmentActivity act, final Patient patient, DialogInterface.OnCancelListener onCancelListener) {
        PatientInvitationUtil.getInstance().showPatientInvitationDialog(act, patient, NavigationDirections.PATIENT_CCM_SUMMARY, onCancelListener);
    }


}
