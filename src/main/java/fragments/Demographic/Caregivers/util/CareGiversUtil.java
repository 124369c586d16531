/*
 * Singleton that drives caregiver screens. It starts requests through the caregiver, invitation
 * and pending-request services, copies each parsed response into the matching model singleton in a
 * callback method named by string, and then tells the caller's LoadApiListener whether the
 * response code was valid. Each kind of request has its own listener field, overwritten on every
 * new call, so a response is reported to the latest caller of that kind. It also builds two yes/no
 * dialogs for an existing-account item and opens the rejection comments screen. onClearData drops
 * the singleton, so the next getInstance builds a fresh one with no listeners.
 */
package fragments.Demographic.Caregivers.util;

import activities.BaseActivity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Demographic.Caregivers.models.CareGiverAccessListModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverItemModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverListModel;
import fragments.Demographic.Caregivers.services.PatientCaregiversService;
import fragments.NuanceCommentsFragment;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;
import fragments.Request.RequestPendingService;

import interfaces.DialogOptionCallBack;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

public class CareGiversUtil implements ClearAllModelsListener {
    public static final String PATIENT_TITLE = "patient", PROVIDER_TITLE = "provider",
            CAREGIVER_TITLE = "Caregiver", ENTER_SOME_DATA_TO_SEARCH = "Kindly enter some data to search";

    /**
     * Created lazily by getInstance and set back to null by onClearData.
     */
    private static CareGiversUtil instance = null;

    public static CareGiversUtil getInstance() {
        if (instance == null) {
            instance = new CareGiversUtil();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // Clearing the static reference also discards every stored listener along with the
        // instance.
        instance = null;
        return false;
    }


    /**
     * Listener for the access-list load, replaced by each loadCaregiversMetaList call.
     */
    private LoadApiListener mLoadApiListener;

    /**
     * To load caregivers access list
     * NOTE: it will set inner stored model with response data too
     *
     * @param act
     * @param pid
     */
    public void loadCaregiversMetaList(FragmentActivity act, String pid, boolean isShowProgress, LoadApiListener listener) {
        // With a null activity no request is made and the listener is never called.
        if (act != null) {
            mLoadApiListener = listener;
            // The CallBack names the method below as a string, so that method's name must stay in
            // step with it.
            new PatientCaregiversService(act)
                    .getCaregiversAccessList(pid,
                            new CallBack(this, "caregiverAccessCallBack"), isShowProgress);
        }
    }

    public void caregiverAccessCallBack(Object callie, Object model) {
        // The response is copied into the shared singleton so other screens can read it, and the
        // cast expects a CareGiverAccessListModel.
        CareGiverAccessListModel.getInstance().setList((CareGiverAccessListModel) model);
        // The listener gets true only when the stored response code passes isValidCode.
        if (mLoadApiListener != null)
            mLoadApiListener.onLoadData(ServiceUtil.isValidCode(CareGiverAccessListModel.getInstance().response.code));
    }

    /**
     * Separate listener for existing-user checks, so this check does not replace the access-list
     * listener.
     */
    private LoadApiListener mCheckExistingListener;

    /**
     * To check existing user with some data
     * NOTE: it will set inner stored model with response data too
     *
     * @param act
     * @param isForPatient
     * @param firstName
     * @param lastName
     * @param email
     * @param username
     * @param isShowProgress
     * @param listener
     */
    public void checkExistingEmailUser(FragmentActivity act, boolean isForPatient, String firstName, String lastName,
                                       String email, String username, boolean isShowProgress, LoadApiListener listener) {
        if (act != null) {
            mCheckExistingListener = listener;
            new PatientCaregiversService(act).checkEmailExisting(firstName,
                    lastName, email, username, isForPatient, new CallBack(this, "checkExistingCallBack"), isShowProgress);
        }
    }

    /**
     * check with only email
     *
     * @param act
     * @param isForPatient
     * @param email
     * @param isShowProgress
     * @param listener
     */
    public void checkExistingEmailUser(FragmentActivity act, boolean isForPatient,
                                       String email,
                                       boolean isShowProgress, LoadApiListener listener) {
        // The empty strings still fill their placeholders in the URL template, so only the email
        // narrows the search.
        checkExistingEmailUser(act, isForPatient, "",
                "", email, "", isShowProgress, listener);

    }

    public void checkExistingCallBack(Object callie, Object model) {
        // Same pattern as the access-list callback: store into the singleton first, then report
        // the code check.
        ExistingCareGiverListModel.getInstance().setList((ExistingCareGiverListModel) model);
        if (mCheckExistingListener != null)
            mCheckExistingListener.onLoadData(ServiceUtil
                    .isValidCode(ExistingCareGiverListModel.getInstance().response.code));
    }

    /**
     * Shows pop up when email is found in existing accounts
     *
     * @param act
     * @param model
     * @param listener
     */
    public void showAlreadyExistingDialog(FragmentActivity act, ExistingCareGiverItemModel model, DialogOptionCallBack listener) {
        // If either argument is null, no dialog is shown and the listener is never called.
        if (act != null && model != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            LayoutInflater layoutInflater = act.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.care_giver_exist_dialog, null);
            builder.setView(view);

            Dialog dialog = builder.create();
            AQuery aQuery = new AQuery(view);
            String description = "";
            // Each line is added only when its value is valid; for example, with a name and phone
            // but no email, the text has two lines joined by one <br>.
            description = appendNewLine(description, "Care Giver Name", model.getName());
            description = appendNewLine(description, "Email", model.getEmail());
            description = appendNewLine(description, "Phone", model.getPhoneDisplay());
            description = appendNewLine(description, "Address", model.getStreet());
            description = appendNewLine(description, "City", model.getCity());
            description = appendNewLine(description, "State", model.getState());
            aQuery.id(R.id.tv_care_giver_info).text(TextUtils.fromHtml(description));
            // No dismisses before reporting DENY, while Yes reports CONFIRM_YES before dismissing.
            aQuery.id(R.id.btnCancel).text("No").clicked(view1 -> {
                dialog.dismiss();
                if (listener != null) listener.passClickedPosition(DialogUtil.DENY);
            });
            aQuery.id(R.id.btnSave).text("Yes").clicked(view1 -> {
                if (listener != null) listener.passClickedPosition(DialogUtil.CONFIRM_YES);
                dialog.dismiss();
            });

            // A touch outside does not close the dialog, but a back press still cancels it, which
            // the listener below reports as DENY.
            dialog.setCanceledOnTouchOutside(false);
            DialogUtil.show(dialog, act);
            // The button handlers call dismiss rather than cancel, so this cancel listener does
            // not fire a second report after a button press.
            dialog.setOnCancelListener(dialog1 -> {
                if (listener != null) listener.passClickedPosition(DialogUtil.DENY);
            });
        }
    }

    /**
     * Returns HTML text for fromHtml: starting from "", the first valid value adds only the
     * coloured title and value, and each later one is preceded by "<br>". An invalid value returns
     * the description unchanged.
     */
    public static String appendNewLine(String description, String title, String value) {
        String data = "" + description;
        if (TextUtils.isValidValues(value)) {
            if (TextUtils.isValidValues(data)) {
                data += "<br>";
            }
            data += TextUtils.getDifferentColorTextColon(title, value);
        }
        return data;
    }


    /**
     * Shows pop up when email is found in existing accounts
     *
     * @param act
     * @param model
     * @param listener
     */
    public void showInviteViaEmailDialog(FragmentActivity act, ExistingCareGiverItemModel model, DialogOptionCallBack listener) {
        // Unlike the dialog above, no cancel listener is set, so closing this one without a button
        // reports nothing to the listener.
        if (act != null && model != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            LayoutInflater layoutInflater = act.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.care_giver_already_exist_dialog, null);
            builder.setView(view);

            Dialog dialog = builder.create();
            AQuery aQuery = new AQuery(view);
            // This text is set as plain text, so the line break is "\n" rather than "<br>".
            String name = "User with email (" + model.getEmail() + ") already exist!\n Do you want to invite this user?";
            aQuery.id(R.id.tv_email_info).text(name);

            aQuery.id(R.id.tv_provider_name).text(model.getName());
            aQuery.id(R.id.tv_provider_email).text(model.getEmail());
            aQuery.id(R.id.tv_provider_age).text(model.getAge());


            // Each role icon is toggled on its own flag, so several icons can show at once.
            aQuery.id(R.id.img_cg_provider).visibility(model.isProvider() ? View.VISIBLE : View.GONE);
            aQuery.id(R.id.img_cg_patient).visibility(model.isPatient() ? View.VISIBLE : View.GONE);
            aQuery.id(R.id.img_cg_caregiver).visibility(model.isCaregiver() ? View.VISIBLE : View.GONE);


            aQuery.id(R.id.btnCancel).text("No").clicked(view1 -> {
                dialog.dismiss();
                if (listener != null) listener.passClickedPosition(DialogUtil.DENY);
            });
            aQuery.id(R.id.btnSave).text("Yes").clicked(view1 -> {
                if (listener != null) listener.passClickedPosition(DialogUtil.CONFIRM_YES);
                dialog.dismiss();
            });

            DialogUtil.show(dialog, act);
        }
    }


    /**
     * Rejects caregiver request. NOTE: it will first open
     * Nuance Fragment
     *
     * @param act
     * @param providerId
     */
    public void rejectCareGiverRequest(FragmentActivity act, String providerId) {
        if (act != null) {
            // The id is passed to the comments screen only through AppData, so it must be stored
            // before the fragment is shown.
            AppData.getInstance().setCaregiverDelId(providerId);
            BaseActivity.replaceFragmentByTag(act, NuanceCommentsFragment
                    .getInstance("", "", NuanceUtil.NuanceEnum.CARE_GIVER_REJECT));
        }
    }

    /**
     * Listener for status updates, replaced by each updateCareGiverStatus call.
     */
    private LoadApiListener mUpdateRequestListener;

    /**
     * To set caregiver request status
     * NOTE: it will set inner stored model with response data too
     *
     * @param act
     * @param pid
     * @param reason
     * @param status
     * @param listener
     */
    public void updateCareGiverStatus(FragmentActivity act, String pid, String reason, boolean status, LoadApiListener listener) {
        if (act != null) {
            mUpdateRequestListener = listener;
            // The progress indicator is always shown for this request.
            new RequestPendingService(act).setPendingRequestStatus(status, pid,
                    reason, new CallBack(this, "updateRequestStatusCallBack"), true);
        }
    }

    public void updateRequestStatusCallBack(Object callie, Object model) {
        // The response goes into the shared GeneralModel before the listener runs, so it
        // overwrites any earlier GeneralModel result.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (mUpdateRequestListener != null)
            mUpdateRequestListener.onLoadData(ServiceUtil.isGeneralCodeValid());
    }


    private LoadApiListener mInviteEmailListener;

    public static final String DIR_SUMMARY = "dir_summary";

    /**
     * Invites an existing user via email
     * NOTE: it will set inner stored model with response data too
     *
     * @param act
     * @param pid
     * @param email
     * @param phoneNo
     * @param check
     * @param providerId
     * @param nurseId
     * @param listener
     */
    public void inviteViaEmail(FragmentActivity act, String pid, String email, String phoneNo, String check,
                               String providerId, String nurseId,
                               LoadApiListener listener) {
        if (act != null) {
            mInviteEmailListener = listener;

            // The progress indicator is always shown, and the call is reported back through
            // invitePatientCallBack.
            new PatientInvitationService(act)
                    .invitePatient(pid, email, phoneNo, check, providerId, nurseId,
                            "1", new CallBack(this, "invitePatientCallBack"), true);
        }
    }

    public void invitePatientCallBack(Object callie, Object model) {
        // This and the status-update callback both write the same GeneralModel singleton, so the
        // later response replaces the earlier one.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (mInviteEmailListener != null)
            mInviteEmailListener.onLoadData(ServiceUtil.isGeneralCodeValid());
    }


}
