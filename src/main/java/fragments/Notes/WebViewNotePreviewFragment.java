/*
 * Shows a read-only HTML preview of a patient note and, unless the note is pending, a button that
 * opens it for editing. onCreate copies the note type, id and JSON tag string from the arguments,
 * and onViewCreated sets up the button and requests the preview for the selected patient. The
 * callback stores the reply in the PatientNotePreviewModel singleton, and loadWebView renders HTML
 * built from its sections. The edit tap reuses the tag string, which must parse as a NoteSection
 * list.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;

import fragments.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import models.NoteSection;
import models.PatientNotePreviewModel;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class WebViewNotePreviewFragment extends BaseFragment implements View.OnClickListener {

    private static final String NOTE_ID_KEY = "note_id_key";
    private static final String NOTE_TYPE_KEY = "note_type_key";
    private static final String TAG_DATA_KEY = "tagDataKey";
    private static final String mEncoding = "UTF-8";
    private static final String minType = "text/html";

    private String noteData;
    private String noteType;
    private String noteID;
    private ActivityFeedService mActivityFeedService;

    private boolean isPending;
    private WebView mWebView;
    private FloatingActionButton editFloatingBtn;

    /**
     * The three values go into the argument bundle so they survive recreation; onCreate reads them
     * back under the same keys.
     */
    public static WebViewNotePreviewFragment newInstance(String type, String noteId, String tags) {
        WebViewNotePreviewFragment fragment = new WebViewNotePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_DATA_KEY, tags);
        bundle.putString(NOTE_TYPE_KEY, type);
        bundle.putString(NOTE_ID_KEY, noteId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteData = getArguments().getString(TAG_DATA_KEY);
        noteType = getArguments().getString(NOTE_TYPE_KEY);
        noteID = getArguments().getString(NOTE_ID_KEY);
        // An empty note type marks the note as pending, which hides the edit button in
        // onViewCreated.
        isPending = noteType.isEmpty();
        mActivityFeedService = new ActivityFeedService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_note_preview, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editFloatingBtn = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtn).getView();
        editFloatingBtn.setOnClickListener(this);
        editFloatingBtn.setImageResource(R.drawable.ic_preview_note_edit);

        if (!isPending)
            editFloatingBtn.setVisibility(View.VISIBLE);
        else
            editFloatingBtn.setVisibility(View.GONE);

        loadNotePreviewData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addFloatingBtn) {
            // A null from convertJSONString means the tags did not parse, and the tap then does
            // nothing. Otherwise the preview is popped by its tag name before CreateNoteFragment
            // takes its place with the same type and id.
            if (convertJSONString() != null) {
                Util.popupSpecificFragment(getActivity(), "WebViewNotePreviewFragment");
                BaseActivity.replaceFragmentByTag(getActivity(), CreateNoteFragment.newInstance(noteType, noteID, null, true));
            }
        }
    }

    private void loadNotePreviewData() {
        // The tag string is sent unchanged with the selected patient's pid. The reply goes to
        // noteDataPreviewCallBack, which is named here as a string, so the two names must stay in
        // step.
        mActivityFeedService.loadNotePreview(AppData.getInstance().getSelectedPatient().pid, noteData, new CallBack(this, "noteDataPreviewCallBack"), true);
    }

    public void noteDataPreviewCallBack(Object from, Object data) {
        PatientNotePreviewModel.getInstance().setList((PatientNotePreviewModel) data);
        // Only code "0" counts as success; any other code leaves the web view unloaded and shows a
        // toast.
        if (PatientNotePreviewModel.getInstance().response.code.equalsIgnoreCase("0")) {
            loadWebView();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while loading preview data. Try again.");
        }
    }

    private void loadWebView() {
        mWebView = mAQuery.id(R.id.noteWebView).getWebView();
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        String data = getNoteString();
        mWebView.loadDataWithBaseURL("", data, minType, mEncoding, "");
    }

    /**
     * Skips sections whose note is null or empty, and HTML-escapes the title and note so typed
     * markup shows as text. A null title prints as "null" through String.valueOf. Escaping keeps
     * newlines, and the final replaceAll turns them into breaks: title Plan with note "a\nb"
     * yields <b>Plan:</b><br/>a<br/>b<br/><br/>.
     */
    private String getNoteString() {
        StringBuilder noteData = new StringBuilder();
        for (PatientNotePreviewModel.Note note : PatientNotePreviewModel.getInstance().response.data.notes) {
            String sectionTitle = note.section_title;
            String notes = note.note;
            if (notes != null && !notes.isEmpty()) {
                String section = "<b>" + TextUtils.htmlEncode(String.valueOf(sectionTitle)) + ":</b><br/>" + TextUtils.htmlEncode(notes) + "<br/><br/>";
                noteData.append(section);
            }
        }
        return noteData.toString().replaceAll("\n", "<br/>");
    }

    /**
     * Gson reads the tag string as a List of NoteSection, which is copied into a new ArrayList. A
     * parse error, or a null tag string that makes Gson return null, is caught and leaves the
     * result null.
     */
    private ArrayList<Object> convertJSONString() {
        ArrayList<Object> noteList = null;
        try {
            ArrayList<Object> finalList = new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<NoteSection>>() {
            }.getType();

            noteList = new ArrayList<>((ArrayList<Object>) gson.fromJson(noteData, type));
        } catch (Exception ex) {

        }
        return noteList;
    }

}
