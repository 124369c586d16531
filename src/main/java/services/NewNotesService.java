/*
 * Loads note templates, section data and process notes for a patient, and posts assessment,
 * review, process and signing data for notes. All four post methods share one shape: the list of
 * JSON objects is turned into a single string, every backslash is stripped, and the result is sent
 * as the notes field of a JSON body. Unlike the lab requests, the URL templates here put the token
 * last, after pid and any other ids.
 */
package services;

import android.app.Activity;

import fragments.NewNote.models.AssessmentModel;
import fragments.NewNote.models.NoteReviewModel;
import fragments.NewNote.models.ProcessNoteModel;

import java.util.ArrayList;

import models.GeneralModel;
import models.NewNote.NoteTemplatesModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class NewNotesService extends BaseService {

    public NewNotesService(Activity context) {
        super(context);
    }

    public void getNotesTemplates(CallBack callBack, boolean isProgress) {
        String url = Urls.getNotesTemplatesUrl();
        url = String.format(url, AppData.getUserToken());
        get(url, callBack, NoteTemplatesModel.getInstance(), isProgress);
    }

    /**
     * The caller passes in the model that receives the section data as obj. One method therefore
     * serves every combination of type, subType and chapter.
     */
    public void getNoteSectionData(String pid,String type,String subType,String chapterId,Object obj, CallBack callback, boolean isProgress){
        String url = Urls.getNoteSectionDataUrl();
        url = String.format(url, pid,type,subType,chapterId,AppData.getUserToken());
        get(url,callback,obj,isProgress);
    }

    /**
     * Uses the same URL as postNoteProcessData. This GET reads the list, the post writes it, and
     * both deliver to ProcessNoteModel.
     */
    public void getProcessNoteList(String pid, CallBack callback, boolean isProgress) {
        String url = Urls.getProcessNoteUrl();
        url = String.format(url, pid,AppData.getUserToken());
        get(url,callback,ProcessNoteModel.getInstance(),isProgress);
    }

    public void postAssessmentData(ArrayList<JSONObject> saveAssessmentRequestData,
                                   CallBack callback, boolean isProgress) {
        try {
            String url = Urls.getNoteAssessmentUrl();
            url = String.format(url, AppData.getUserToken());

            // ArrayList.toString joins each element's toString, which for a JSONObject is its JSON
            // text. The result is a bracketed array such as [{"a":1}, {"b":2}], with a comma and a
            // space between elements.
            String notesString = saveAssessmentRequestData.toString();
            // The regex \\\\ matches a single backslash, so every backslash in the text is removed
            // before it is stored as a plain string value, including escapes that the JSON objects
            // produced.
            notesString=notesString.replaceAll("\\\\","");
            JSONObject jobj=new JSONObject();
            jobj.put("notes",notesString);
            postWithJson(url,jobj,callback,AssessmentModel.getInstance(),isProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void postReviewData(String pid, ArrayList<JSONObject> saveReviewRequestData,
                                   CallBack callback, boolean isProgress) {
        try {
            String url = Urls.getNoteReviewUrl();
            url = String.format(url, pid,AppData.getUserToken());

            String notesString = saveReviewRequestData.toString();
            notesString=notesString.replaceAll("\\\\","");
            JSONObject jobj=new JSONObject();
            jobj.put("notes",notesString);
            postWithJson(url,jobj,callback,NoteReviewModel.getInstance(),isProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void postNoteProcessData(String pid, ArrayList<JSONObject> saveProcessNoteRequestData,
                               CallBack callback, boolean isProgress) {
        try {
            String url = Urls.getProcessNoteUrl();
            url = String.format(url, pid,AppData.getUserToken());

            String notesString = saveProcessNoteRequestData.toString();
            notesString=notesString.replaceAll("\\\\","");
            JSONObject jobj=new JSONObject();
            jobj.put("notes",notesString);
            postWithJson(url,jobj,callback, ProcessNoteModel.getInstance(),isProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void signNotesData(String pid, String encounterId, ArrayList<JSONObject> signNotesRequestData,
                               CallBack callback, boolean isProgress) {
        try {
            String url = Urls.getSignNoteUrl();
            // The encounter id sits between pid and token in the template, and the response goes
            // to GeneralModel.
            url = String.format(url, pid,encounterId,AppData.getUserToken());

            String notesString = signNotesRequestData.toString();
            notesString=notesString.replaceAll("\\\\","");
            JSONObject jobj=new JSONObject();
            jobj.put("notes",notesString);
            postWithJson(url,jobj,callback,GeneralModel.getInstance(),isProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
