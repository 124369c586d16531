/*
 * Turns one bulk action and a list of selected faxes into one EFaxService request. Nothing happens
 * when the activity or action is null, or when ListUtil.isValidList rejects the list. The action
 * picks both the field that identifies the faxes and the service method to call. Opposite actions
 * share one method and differ only by a boolean flag. The shared instance is created lazily and
 * dropped by onClearData.
 */
package fragments.Fax.utils;

import androidx.fragment.app.FragmentActivity;

import fragments.Fax.models.FaxData;
import fragments.Fax.services.EFaxService;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.GeneralModel;

import services.CallBack;

import util.utilities.listAdapterUtil.ListUtil;

public class FaxBulkOperationsUtil implements ClearAllModelsListener {

    private static FaxBulkOperationsUtil instance;

    public static FaxBulkOperationsUtil getInstance() {
        if (instance == null) {
            instance = new FaxBulkOperationsUtil();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance=null;
        // Returns false, unlike the fax models whose onClearData returns true.
        return false;
    }

    /**
     * A new EFaxService bound to the activity is made on every call. The key given to
     * ListUtil.getListByKey selects the identifying field: uuid for read state, id for every other
     * action.
     */
    public void performBulkOperation(FragmentActivity activity,FaxBulkActionsEnum actionEnum, ArrayList<FaxData> faxDataList,CallBack callBack,boolean showLoader){
        if(activity!=null && actionEnum!=null && ListUtil.isValidList(faxDataList)){
            EFaxService faxService = new EFaxService(activity);
            String faxIdList;
            switch (actionEnum){
                case MARK_AS_READ:
                    faxIdList = ListUtil.getListByKey(faxDataList,"uuid");
                    // The flag is the target unread state, so MARK_AS_READ passes false and
                    // MARK_AS_UNREAD passes true.
                    faxService.markFaxUnread(faxIdList,false,callBack,showLoader);
                    break;
                case MARK_AS_UNREAD:
                    faxIdList = ListUtil.getListByKey(faxDataList,"uuid");
                    faxService.markFaxUnread(faxIdList,true,callBack,showLoader);
                    break;
                case DELETE:
                    faxIdList = ListUtil.getListByKey(faxDataList,"id");
                    // Delete and restore share performDelete: true deletes, false restores, with
                    // GeneralModel's shared instance passed along.
                    faxService.performDelete(true,faxIdList, GeneralModel.getInstance(),callBack,showLoader);
                    break;
                case RESTORE:
                    faxIdList = ListUtil.getListByKey(faxDataList,"id");
                    faxService.performDelete(false,faxIdList,GeneralModel.getInstance(),callBack,showLoader);
                    break;
                case ARCHIVE:
                    faxIdList = ListUtil.getListByKey(faxDataList,"id");
                    // True archives, and false in UNARCHIVE reverses it.
                    faxService.archiveEfax(faxIdList,true,GeneralModel.getInstance(),callBack,showLoader);
                    break;
                case UNARCHIVE:
                    faxIdList = ListUtil.getListByKey(faxDataList,"id");
                    faxService.archiveEfax(faxIdList,false,GeneralModel.getInstance(),callBack,showLoader);
                    break;
                case MARK_AS_NORMAL:
                    faxIdList = ListUtil.getListByKey(faxDataList,"id");
                    // False marks normal, and true in MARK_AS_ABNORMAL marks abnormal.
                    faxService.markFaxAbnormal(faxIdList,false,callBack,showLoader);
                    break;

                case MARK_AS_ABNORMAL:
                    faxIdList = ListUtil.getListByKey(faxDataList,"id");
                    faxService.markFaxAbnormal(faxIdList,true,callBack,showLoader);
                    break;
                case MARK_PRIVATE:
                    faxIdList = ListUtil.getListByKey(faxDataList,"id");
                    // Private marking takes no flag and has no reverse action here.
                    faxService.markFaxPrivate(faxIdList,callBack,showLoader);
                    break;
            }
        }
    }

}
