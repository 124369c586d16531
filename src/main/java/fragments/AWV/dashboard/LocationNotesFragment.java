/*
 * Shows and edits the note attached to the selected practice location, with a list of earlier
 * notes below it. onViewCreated wires the input and buttons, then requests the current note and
 * the history through LocationNotesService. Results arrive in the public methods whose names are
 * passed as strings to CallBack. mNote keeps the last note known from the server, and comparing
 * the input with it switches the single button between "Edit" and "Save". After a successful save,
 * both requests are issued again.
 */
package fragments.AWV.dashboard;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.models.LocationNotesHistoryModel;
import fragments.AWV.models.LocationNotesModel;
import fragments.AWV.services.LocationNotesService;
import fragments.BaseFragment;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class LocationNotesFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    EditText mNotesEt;
    LocationNotesService mService;
    /**
     * Last note text loaded from the server or saved successfully; starts as NONE and is the
     * baseline for isNotesChanged.
     */
    private String mNote = NONE;

    public static LocationNotesFragment newInstance() {
        LocationNotesFragment mFragment = new LocationNotesFragment();
        // An empty Bundle is attached so getArguments is non-null for code that reads it.
        mFragment.setArguments(new Bundle());
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onViewCreated issues the first requests.
        mService = new LocationNotesService(getAct());
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_notes,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // All setup is skipped when the activity is not valid, leaving mNotesEt and mRecyclerView
        // unset.
        if(!isValidAct()) {
            return;
        }
        mAQuery = new AQuery(getAct() , view);
        mNotesEt = Util.getFloatingLabelMultilineInput(mAQuery,"Notes", R.id.etNotes, 0,false);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        RecyclerViewUtil.setRecyclerSetting(getAct(),mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery,NONE);
        // Field height is 15% of the scaler's screen height.
        mNotesEt.setHeight(mViewScaler.getPixelsFromPercentageOfHeight(15));
        mNotesEt.setMaxLines(5);

        ((AQuery)mAQuery.id(R.id.tvNotesHistoryHeader)).text("Notes History");
        ((AQuery) mAQuery.id(R.id.btnSave).text("Edit")).clicked(view1 -> {
            // One button serves two roles. When the text differs from mNote, or no valid note is
            // loaded, a tap saves. Otherwise the tap unlocks the field for editing.
            if(isNotesChanged()) {
                saveNote();
            }else {
                enableDisableET(true);
            }
        });

        // Relabels the button after every edit so it always reflects isNotesChanged.
        mNotesEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

                changeButtonState();
            }
        });

        // The two requests are independent; each callback updates only its own part of the screen.
        loadLocationNote();
        loadNotesHistory();

        ((AQuery)mAQuery.id(R.id.btnCancel)).clicked(view1 -> onCustomBackPress() );

    }

    private void loadLocationNote() {
        mService.getLocationNotes(TextUtils.getValidText(AppData.getInstance().getSelectedPracticeLocation().id),
                new CallBack(this,"locationNotesCallback"),true);
    }

    private void loadNotesHistory() {
        mService.getLocationNotesHistory(TextUtils.getValidText(AppData.getInstance().getSelectedPracticeLocation().id),
                new CallBack(this,"locationNotesHistoryCallback"),true);
    }

    /**
     * True when the trimmed input differs from mNote ignoring case, or when the loaded note model
     * is not valid. After a failed load, the button therefore stays "Save" even with unchanged
     * text. Example: mNote "Gate code" and input "gate code " count as unchanged.
     */
    private boolean isNotesChanged() {
        return !TextUtils.getValidText(mNote).equalsIgnoreCase(mNotesEt.getText().toString().trim())
                || !LocationNotesModel.getInstance().isDataValid();
    }

    private void setListingAdapter() {
        // The adapter is cleared first, then a fresh one is bound over the history model's data
        // list.
        mRecyclerView.setAdapter(null);

        mRecyclerView.setAdapter(new RecyclerViewAdapter(LocationNotesHistoryModel.getInstance().response.data) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = LayoutUtil.getLayoutInflater(getAct())
                        .inflate(R.layout.location_notes_item,parent, false);
                NotesViewHolder viewHolder = new NotesViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder,Object obj) {
                NotesViewHolder viewHolder = (NotesViewHolder)holder;
                // Each bound item is cast to Notes, so the adapter's list must hold only that
                // type.
                final LocationNotesHistoryModel.Notes mModel = (LocationNotesHistoryModel.Notes)obj;

                viewHolder.tvNotes.setText(TextUtils.getValidText(mModel.note));
                viewHolder.tvProvider.setText("Created By" + Constants.COLON + TextUtils.getValidText(mModel.createdByName) );
                viewHolder.tvTime.setText("Created On" + Constants.COLON + DateTimeUtil.getDisplayDateTimeFAMPM(mModel.created));

                viewHolder.tvTime.setTextColor(ColorUtil.getColor(getAct(),R.color.dGray));
                viewHolder.tvProvider.setTextColor(ColorUtil.getColor(getAct(),R.color.dGray));
            }
        });
    }

    /**
     * Caches the three text views of one history row so binding avoids repeated lookups.
     */
    private class NotesViewHolder extends RecyclerView.ViewHolder {

        TextView tvNotes;
        TextView tvProvider;
        TextView tvTime;

        NotesViewHolder(View itemView) {
            super(itemView);

            tvNotes = (TextView) itemView.findViewById(R.id.tvNotes);
            tvProvider = (TextView) itemView.findViewById(R.id.tvProvider);
            // tvTime is bound to the view with id tvDate.
            tvTime = (TextView) itemView.findViewById(R.id.tvDate);

        }
    }

    private void changeButtonState() {

        if(isNotesChanged()) {
            ((AQuery)mAQuery.id(R.id.btnSave)).text("Save");
        }else {
            ((AQuery)mAQuery.id(R.id.btnSave)).text("Edit");
        }
    }

    private void saveNote() {
        // When isValidEditTextString rejects the input, a toast asks for a note and no request is
        // sent.
        if(TextUtils.isValidEditTextString(mNotesEt)) {
            try {
                final JSONObject mJSon = new JSONObject();
                // location_id is added only when a practice location is valid; otherwise the body
                // carries just the note.
                if (AppData.getInstance().isValidPracticeLoc()) {
                    mJSon.put("location_id", AppData.getInstance().getSelectedPracticeLocation().id);
                }
                mJSon.put("note", mNotesEt.getText().toString().trim());

                mService.saveLocationNotes(mJSon, new CallBack(this, "saveLocationNotesCallback"), true);
            } catch (Exception ee) {
                Logger.log(ee);
            }
        }else {
            showToast("Please Add Note");
        }
    }

    /**
     * The reply is stored in the LocationNotesModel singleton before it is checked. On success,
     * mNote and the field take the server note and the field is locked. On failure, the message is
     * toasted, the field is unlocked and mNote is reset to NONE. changeButtonState then settles
     * the label from the new state.
     */
    public void locationNotesCallback(Object caller,final Object model) {

        LocationNotesModel.getInstance().setList((LocationNotesModel) model);
        if (ServiceUtil.isValidCode(LocationNotesModel.getInstance().response.code) &&
                LocationNotesModel.getInstance().isDataValid()) {

            mNote = TextUtils.getValidText(LocationNotesModel.getInstance().response.data.note);
            mNotesEt.setText(TextUtils.getValidText(LocationNotesModel.getInstance().response.data.note));
            enableDisableET(false);
        }else {
            showToast(LocationNotesModel.getInstance().response.message);
            enableDisableET(true);
            ((AQuery)mAQuery.id(R.id.btnSave)).text("Save");
            mNote = NONE;
        }
        changeButtonState();
    }


    private void enableDisableET(boolean isChecked) {

        // Locking or unlocking both kinds of focus controls whether the user can edit. Unlocking
        // also enables speech input, focuses the field and opens the keyboard; locking disables
        // speech input.
        mNotesEt.setFocusable(isChecked);
        mNotesEt.setFocusableInTouchMode(isChecked);
        mNotesEt.setVerticalScrollBarEnabled(true);
        if(isChecked) {
            enableSpeechViewDelay(mNotesEt);
            mNotesEt.requestFocus();
            KeyBoardUtil.showKeyBoardExplicitly(getAct(), mNotesEt);
        }else {
            disableSpeechViewDelay(mNotesEt);
        }
    }

    /**
     * Only a valid general code changes state. mNote takes the saved text so the button returns to
     * "Edit", and the note and history are reloaded. A failed save leaves the field and label as
     * they were.
     */
    public void saveLocationNotesCallback(Object caller,final Object model) {

        GeneralModel.getInstance().setList((GeneralModel) model);
        if(ServiceUtil.isGeneralCodeValid()) {

            mNote = mNotesEt.getText().toString().trim();
            enableDisableET(false);
            loadLocationNote();
            changeButtonState();
            loadNotesHistory();
        }

    }

    /**
     * The list is rebuilt only for a valid reply; otherwise the previous adapter, or the empty
     * view, stays.
     */
    public void locationNotesHistoryCallback(Object caller,final Object model) {

        LocationNotesHistoryModel.getInstance().setList((LocationNotesHistoryModel) model);
        if (ServiceUtil.isValidCode(LocationNotesHistoryModel.getInstance().response.code) &&
                LocationNotesHistoryModel.getInstance().isDataValid()) {

            setListingAdapter();

        }

    }

    @Override
    public void onDestroyView() {
        // Hides the title-bar subtitle that onStart sets, before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle appends the location name in parentheses, or NONE when no location is
        // selected.
        setTitleBarBelowText("Location Notes" + SPACE + (AppData.getInstance().getSelectedPracticeLocation() != null ? "("+TextUtils.getValidText(AppData.getInstance().getSelectedPracticeLocation().name)+")":NONE));
        // Speech input is enabled again on every start.
        enableSpeechViewDelay(mNotesEt);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared NuanceUtil instance when the fragment is destroyed.
        NuanceUtil.getInstance().close();
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Delegates to handleKeyboard with the id of the bottom button bar.
        handleKeyboard(isShow,R.id.llBottomButtons);
    }


}
