/*
 * Builds the room, session, waiting-list and visit-note request URLs and sends them through the
 * BaseService get and post helpers. Each URL comes from an AppUrls template formatted with the
 * user token first, then the request's own arguments. Each request names the singleton model that
 * the reply should fill, and passes the caller's callback and progress flag through.
 */
package garvavo.room.services;

import androidx.fragment.app.FragmentActivity;

import talleVia.utils.AppUrls;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import garvavo.room.RoomListModel;
import garvavo.room.models.AddSessionDataModel;
import garvavo.room.models.TeleMListModel;
import garvavo.room.models.TeleMWaitingListModel;
import garvavo.room.models.VisitNoteListModel;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;

public class TeleMService extends BaseService {
    public TeleMService(FragmentActivity act) {
        super(act);
    }

    public void saveSession(JSONObject params, CallBack callback, boolean progress) {

        // Argument order in String.format must match the template's placeholders; here only the
        // token is inserted.
        postWithJson(String.format(AppUrls.getTeleMSaveUrl(), AppData.getUserToken()), params, callback
                , AddSessionDataModel.getInstance(), progress);
    }

    public void getRoomList(CallBack callBack, boolean progress) {
        get(String.format(AppUrls.roomListUrl(), AppData.getUserToken()), callBack
                , RoomListModel.getInstance(), progress);
    }



    public void getRoomSessions(String vezoId, CallBack callBack, boolean progress) {
        // Bounds the query to today, e.g. a date D gives "D 00:00:00" to "D 23:59:59".
        String strDate = DateTimeUtil.getCurrentDate(false);
        get(String.format(AppUrls.roomSessionUrl(), AppData.getUserToken(),vezoId, strDate+" 00:00:00", strDate+" 23:59:59"), callBack, TeleMListModel.getInstance(), progress);
    }

    public void getRoomWaitingList(String vezoId, CallBack callBack, boolean progress) {
        get(String.format(AppUrls.getWaitingListUrl(), AppData.getUserToken(), vezoId), callBack, TeleMWaitingListModel.getInstance(), progress);
    }

    /**
     * The visit key selects which visit's notes fill the shared VisitNoteListModel.
     */
    public void getVisitNoteList(String visitKey, CallBack callBack, boolean progress) {
        get(String.format(AppUrls.getVisitNotesUrl(), AppData.getUserToken(), visitKey), callBack, VisitNoteListModel.getInstance(), progress);

    }

}
