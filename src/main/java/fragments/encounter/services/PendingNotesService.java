/*
 * Issues the pending-notes list and note-settings requests through BaseService, filling
 * PendingNotesListModel and NoteSettingsModel respectively.
 */
package fragments.encounter.services;

import android.app.Activity;

import fragments.encounter.providerNote.models.NoteSettingsModel;
import fragments.encounter.providerNote.models.PendingNotesListModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class PendingNotesService extends BaseService {

    public PendingNotesService(Activity act) {
        super(act);
    }

    /**
     * Takes a ready URL from the caller, unlike loadNoteSettings, which formats its template with
     * the user token.
     */
    public void getPendingNoteList(String url, CallBack callBack, boolean isWithProgress) {
        get(url, callBack, PendingNotesListModel.getInstance(), isWithProgress);
    }

    public void loadNoteSettings(CallBack callBack, boolean isWithProgress) {
        get(String.format(Urls.getPendingNoteSettingUrl(), AppData.getUserToken()), callBack, NoteSettingsModel.getInstance(), isWithProgress);
    }

}
