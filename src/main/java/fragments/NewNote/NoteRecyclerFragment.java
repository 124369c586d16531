/*
 * Lets the user fill in the sections of one template in a RecyclerView, then hand them to review.
 * The template arrives serialized in the fragment arguments, and onCreate takes its sections list
 * for NoteRecyclerViewAdapter to display and edit. The adapter calls back through AdapterBindView
 * to turn speech input on or off for its EditTexts. Tapping a section title stores that position
 * in prefs and scrolls to it, and 400 ms after the view is built the stored position is expanded
 * again. The review menu action passes the adapter's edited list to NoteReviewFragment after
 * clearing the signed flag. NuanceUtil is closed when the view is destroyed.
 */
package fragments.NewNote;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.NewNote.NoteTemplatesModel;

import org.evsarix.carecinch.R;

import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.navDrawer.NavListDividerItemDecoration;

public class NoteRecyclerFragment extends BaseFragment {

    /**
     * The same key is used to write the template in getInstance and to read it in onCreate.
     */
    private static final String NOTE_TEMPLATE_KEY = "note_template_key";
    private NoteRecyclerViewAdapter mRecycleViewAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<NoteTemplatesModel.Section> noteSectionList;
    private NoteTemplatesModel.Template mSelectedTemplate;

    public static NoteRecyclerFragment getInstance(NoteTemplatesModel.Template template) {

        NoteRecyclerFragment noteRecyclerFragment = new NoteRecyclerFragment();

        Bundle bundle = new Bundle();
        // putSerializable requires NoteTemplatesModel.Template to be Serializable. onCreate reads
        // the template back from the arguments, not from this object.
        bundle.putSerializable(NOTE_TEMPLATE_KEY, template);

        noteRecyclerFragment.setArguments(bundle);
        return noteRecyclerFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the host or by earlier fragments, so only
        // new_note_menu shows while this fragment is visible.
        menu.clear();
        inflater.inflate(R.menu.new_note_menu, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();

        // The pend action is consumed here without doing anything further.
        if (id == R.id.action_pend) {
            return true;
        } else if (id == R.id.action_review) {
            // Uses the adapter's list rather than noteSectionList, so review receives the sections
            // as currently held by the adapter.
            ArrayList<NoteTemplatesModel.Section> dataList =
                    mRecycleViewAdapter.getDataList();
            // NoteReviewFragment sets its buttons from this flag in onViewCreated, so clearing it
            // makes review open unsigned with Sign enabled.
            DocToMeApplication.prefs.setNoteSigned(false);
            BaseActivity.replaceFragmentByTag(getActivity(),
                    NoteReviewFragment.newInstance(dataList));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public NoteRecyclerFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments or the template are missing, noteSectionList stays null and is handed
        // to the adapter that way.
        if (getArguments() != null) {
            NoteTemplatesModel.Template templat = (NoteTemplatesModel.Template)getArguments()
                    .getSerializable(NOTE_TEMPLATE_KEY);
            mSelectedTemplate = templat;
            if(mSelectedTemplate != null)
            {
                noteSectionList = mSelectedTemplate.sections;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_note_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mRecyclerView = (RecyclerView) mAQuery.id(R.id.noteRecyclerView).getView();
        mRecyclerView.addItemDecoration(new NavListDividerItemDecoration(getActivity(),
                false));

        mRecycleViewAdapter = new NoteRecyclerViewAdapter(getActivity(), noteSectionList,
                mRecyclerView);
        // The adapter hands over the EditText that gets speech input, or the fields that lose it;
        // the handling itself lives in BaseFragment's enableSpeechView and disableSpeechView.
        mRecycleViewAdapter.setAdapterBindView(new NoteRecyclerViewAdapter.AdapterBindView() {
            @Override
            public void bindView(EditText editText) {
                enableSpeechView(editText);
                Logger.log("mRecycleViewAdapter bindView");
            }

            @Override
            public void bindViewDisable(EditText... field) {
                disableSpeechView(field);
                Logger.log("mRecycleViewAdapter bindViewDisable");
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setAdapter(mRecycleViewAdapter);

        // The delay gives the RecyclerView time to lay out before the saved section is restored.
        // For example, tapping section 3, going to review and coming back recreates this view with
        // 3 in prefs, so item 3 is selected, expanded and scrolled to the top with offset 0. A
        // stored -1 skips the restore.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int nlastSelected_pos =
                        DocToMeApplication.prefs.getNoteTempSelectedPos();
                if(nlastSelected_pos >= 0)
                {
                    mRecycleViewAdapter.setSelectedItem(nlastSelected_pos);
                    mRecycleViewAdapter.expandItem();
                    LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(nlastSelected_pos, 0);
                }
            }
        }, 400);



        // The listener is attached after setAdapter; until then, title taps reach no listener.
        mRecycleViewAdapter.setOnNoteTitleClickListener(mListGroupItemClickListener);
    }

    private NoteRecyclerViewAdapter.OnNoteTitleClickListener mListGroupItemClickListener = new NoteRecyclerViewAdapter.OnNoteTitleClickListener() {

        @Override
        public void onNoteTitleClick(int position) {

            Logger.log("onNoteTitleClick position ::: "+position);
            // Persisting the position lets the delayed restore in onViewCreated reopen this
            // section after navigating away and back.
            DocToMeApplication.prefs.setNoteTempSelectedPos(position);
            LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    };

    /**
     * Hides bottomLayout while the soft keyboard is up and shows it again when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
        if(isShow)
        {
            ((AQuery) mAQuery.id(R.id.bottomLayout)).gone();
        }
        else{

            ((AQuery) mAQuery.id(R.id.bottomLayout)).visible();
        }
    }

    @Override public void onStart(){
        super.onStart();
        String medRecStr = getString(R.string.h_and_p);
        setTitleBarBelowText(medRecStr);
    }

    @Override public void onDestroyView(){
        // Closes the speech utility before the base teardown, since the EditTexts it served go
        // away with this view.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

}
