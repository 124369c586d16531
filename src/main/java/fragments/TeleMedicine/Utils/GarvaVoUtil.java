/*
 * A singleton that runs GarvaVo server requests and holds helpers for list rows, calls and
 * dialogs. Each request method stores its listener in a field and creates a GarvaVoService with a
 * CallBack naming one of this class's callback methods. That callback copies the result into a
 * model singleton and fires the stored listener. Listeners are single fields read when the
 * response arrives, so if a second request of the same kind is sent before the first returns, both
 * responses reach the newer listener. Both the time dialog and the confirmation dialog send status
 * changes through updateGarvaVoStatus and refresh MainActivity's left menu.
 */
package fragments.TeleMedicine.Utils;

import activities.MainActivity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import communication.ComManager;
import communication.models.ChatDialog;
import communication.uiinterface.UiCreateSingleChatCallBack;
import communication.util.IMUtil;

import fragments.TeleMedicine.GarvaVoTimeDialogFragment;
import fragments.TeleMedicine.models.GarvaVo;
import fragments.TeleMedicine.models.GarvaVoAppointmentModel;
import fragments.TeleMedicine.models.GarvaVoListModel;
import fragments.TeleMedicine.models.GarvaVoSelfModel;
import fragments.TeleMedicine.models.GarvaVoViewHolder;
import fragments.TeleMedicine.services.GarvaVoService;
import fragments.encounter.listeners.OnLoadSettingListener;

import models.GeneralModel;

import talleVia.utils.CallingUtil;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.PermissionUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.OnItemClickListener;

public class GarvaVoUtil {
    
    public static final String TELE_MEDICINE = "Telemedicine";
    public static final String DIR_FROM_TELE_MED = "directGarvaVo";

    /**
     * Labels that GarvaVoTimeDialogFragment gives its From and To inputs.
     */
    public static final String START_TIME = "Start Time";
    public static final String END_TIME = "End Time";

    public static final String CONFIRMATION_TEXT = "Are you sure you want to disable GarvaVo?";

    /**
     * Created eagerly; the private constructor keeps this the only instance, so every caller
     * shares the listener fields.
     */
    private static final GarvaVoUtil ourInstance = new GarvaVoUtil();
    /**
     * One listener per request type, and each new request replaces it. mLoadListener is shared by
     * loadGarvaVoList and getGarvaVoAppointments, so the later of the two receives the callback.
     */
    private OnLoadSettingListener mLoadListener;
    private OnLoadSettingListener mAvailableListener;
    private OnLoadSettingListener mUpdateListener;

    public static GarvaVoUtil getInstance() {
        return ourInstance;
    }

    private GarvaVoUtil() {
    }

    /**
     * Fills one provider row: the name is built from title, first, middle and last name and
     * suffix, and the avatar loads from the provider image URL with the circle placeholder. The
     * call icon forwards the whole GarvaVo to callListener, which may be null.
     */
    public static void setProviderView(GarvaVoViewHolder itemHolder,
                                       final GarvaVo itemData, final OnItemClickListener callListener) {
        itemHolder.tvName.setText(ProviderUtil.getFullName(itemData.title, itemData.fname,
                itemData.mname, itemData.lname, itemData.suffix));
        TextUtils.setListItemText(itemHolder.tvType, itemData.specialty);

        setDateAndCallView(itemHolder, itemData);

        itemHolder.callImgV.setOnClickListener(v -> {
            if (callListener != null) {
                callListener.passItemClick(itemData);
            }
        });

        BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(itemData.userId), itemHolder.providerImg,
                R.drawable.male_contact_picture_circle);
    }

    public static void setDateAndCallView(GarvaVoViewHolder itemHolder, final GarvaVo itemData) {
        // Three label forms result. Available with an end time gives "Available till: <time>",
        // available without one gives "Available: Always", and unavailable gives "Last seen:
        // <time>".
        String availabilityEndTime = DateTimeUtil.getDisplayDateTimeSSAMPM(itemData.toTime);
        itemHolder.tvDob.setVisibility(View.VISIBLE);
        itemHolder.tvDob.setText((itemData.available ?
                (TextUtils.isTextValid(availabilityEndTime) ? "Available till: " : "Available: ") : "Last seen: ") +
                availabilityEndTime + ((itemData.available && !TextUtils.isTextValid(availabilityEndTime)) ? "Always" : ""));

        // The call icon is shown only for available providers, so offline rows offer no call.
        itemHolder.callImgV.setVisibility(itemData.available ? View.VISIBLE : View.GONE);
    }

    public static boolean isFromGarvaVo(String dir) {
        return TextUtils.isValidDir(dir, DIR_FROM_TELE_MED);
    }

    public void loadGarvaVoList(final FragmentActivity act, boolean progress,
                                OnLoadSettingListener listener) {
        if (act != null) {
            // Replaces any earlier listener before the request goes out; the CallBack names
            // garvaVoListCallBack, the method that receives the result.
            mLoadListener = listener;
            GarvaVoService serv = new GarvaVoService(act);
            serv.loadGarvaVoList(new CallBack(this,
                            "garvaVoListCallBack"),
                    progress);
        }
    }

    /**
     * Stores the result in the GarvaVoListModel singleton, then notifies the current load
     * listener.
     */
    public void garvaVoListCallBack(final Object callie, Object model) {
        GarvaVoListModel.getInstance().setList((GarvaVoListModel) model);
        if (mLoadListener != null)
            mLoadListener.onLoadSuccess();
    }

    public void getGarvaVoAvailable(final FragmentActivity act,
                                    OnLoadSettingListener listener) {
        if (act != null) {
            mAvailableListener = listener;
            GarvaVoService serv = new GarvaVoService(act);
            // This request never shows a progress dialog, because the last argument is the literal
            // false.
            serv.getGarvaVoAvailable(new CallBack(this,
                            "garvaVoAvailableCallBack"),
                    false);
        }
    }

    public void garvaVoAvailableCallBack(final Object callie, Object model) {
        // This stored value is what GarvaVoTimeDialogFragment shows as its starting From and To.
        GarvaVoSelfModel.getInstance().setList((GarvaVoSelfModel) model);
        if (mAvailableListener != null)
            mAvailableListener.onLoadSuccess();
    }

    public void updateGarvaVoStatus(final FragmentActivity act, boolean status, String start, String end,
                                    OnLoadSettingListener listener) {
        if (act != null) {
            mUpdateListener = listener;
            GarvaVoService serv = new GarvaVoService(act);
            // start and end arrive in display form and are converted with getServerDateTimeAMPM;
            // the disable path passes empty strings for both. The final true shows a progress
            // dialog for every status update.
            serv.updateGarvaVoStatus(status, DateTimeUtil.getServerDateTimeAMPM(start),
                    DateTimeUtil.getServerDateTimeAMPM(end), new CallBack(this,
                            "garvaVoStatusCallBack"), true);
        }
    }

    public void garvaVoStatusCallBack(final Object callie, Object model) {
        // The result is kept in GeneralModel; callers react only through the listener, for example
        // the time dialog closes itself there.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (mUpdateListener != null)
            mUpdateListener.onLoadSuccess();
    }

    public void performCall(FragmentActivity act, GarvaVo garvaVo) {
        // The progress dialog is shown before the permission and in-call checks; on the chat error
        // path it is dismissed and the message is shown as a toast.
        ServiceProgressDialog.showDialog(act);
        ComManager comman = ComManager.getInstance(act);
        if (comman != null) {
            // Stops without calling when call permissions are missing or a call is already in
            // progress.
            if (!PermissionUtil.checkCallPermissions(act)) {
                return;
            }
            if (IMUtil.checkInCall(act)) {
                return;
            }
            UiCreateSingleChatCallBack callBack = new UiCreateSingleChatCallBack() {
                @Override
                public void onSingleChatSuccess(ChatDialog chatDialog) {
                    CallingUtil.getInstance().startProviderCall(act, chatDialog, "", false);
                }

                @Override
                public void onSingleChatError(String msg) {
                    ToastUtil.getInstance().showToastMsg(act, msg);
                    ServiceProgressDialog.dismissDialog();
                }
            };
            // The provider's jid string is converted to an integer id to find or create the
            // one-to-one chat, and on success a provider call starts on that chat.
            comman.findOrCreateDialog(TextUtils.getIntegerValue(garvaVo.jid),
                    callBack, false, false);
        }
    }

    public void invokeTimeDialog(FragmentManager fragmentManager) {
        GarvaVoTimeDialogFragment timeDialogFragment = GarvaVoTimeDialogFragment.getInstance();
        // The class name serves as the fragment tag.
        timeDialogFragment.show(fragmentManager, GarvaVoTimeDialogFragment.class.getName());
    }

    /**
     * Does nothing when MainActivity.sMainInstance is null. Yes disables GarvaVo with empty times.
     * Either answer refreshes the left menu and closes the confirmation.
     */
    public void invokeConfirmDialog() {
        if (MainActivity.sMainInstance != null) {
            DialogUtil.showConformationDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM,
                    CONFIRMATION_TEXT,
                    checkFlag -> {
                        if (checkFlag == DialogUtil.CONFIRM_YES) {
                            GarvaVoUtil.getInstance().updateGarvaVoStatus(MainActivity.sMainInstance,
                                    false, "", "", () -> {
                                        GarvaVoUtil.updateLeftGarvaVo(MainActivity.sMainInstance);
                                        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                                                "Telemedicine Status Updated");
                                    });
                        } else {
                            GarvaVoUtil.updateLeftGarvaVo(MainActivity.sMainInstance);
                        }
                        // Runs right after the status request is sent, not after its response, so
                        // the confirmation closes before the success toast.
                        DialogUtil.cancelDialog();
                    });
        }
    }

    public static void updateLeftGarvaVo(FragmentActivity act) {
        // Does nothing for any activity other than MainActivity, null included.
        if (act instanceof MainActivity) {
            ((MainActivity) act).updateGarvaVoStatus();
        }
    }

    /**
     * Writes mLoadListener, the same field loadGarvaVoList uses.
     */
    public void getGarvaVoAppointments(final FragmentActivity act, String id, boolean progress,
                                       OnLoadSettingListener listener) {
        if (act != null) {
            mLoadListener = listener;
            GarvaVoService serv = new GarvaVoService(act);
            // The id is passed to the service as given, and progress decides whether a progress
            // dialog appears.
            serv.getGarvaVoAppointments(id,
                    new CallBack(this,
                            "garvaVoAppointCallBack"),
                    progress);
        }
    }

    public void garvaVoAppointCallBack(final Object callie, Object model) {
        GarvaVoAppointmentModel.getInstance().setList((GarvaVoAppointmentModel) model);
        if (mLoadListener != null)
            mLoadListener.onLoadSuccess();
    }

}
