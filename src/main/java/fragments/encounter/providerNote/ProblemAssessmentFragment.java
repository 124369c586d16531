/*
 * Lets a user edit the free-text assessment of each active problem in turn, and add stock phrases
 * to it by ticking them in a list. onCreate clones the active problems from ParseDataListModel
 * into mProList and selects the clone whose position matches the passed problem's code, so every
 * edit lands in those clones. The comment field, its text watcher and the phrase adapter feed each
 * other: ticking a phrase changes the text, and each text change rebuilds the phrase list with its
 * ticks recomputed from the text. The back and forward buttons save the current text into the
 * current clone before switching, and Done writes the whole cloned list back and reports the text
 * to the listener.
 */
package fragments.encounter.providerNote;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.smartPhrase.SmartPhraseUtil;
import fragments.encounter.providerNote.smartPhrase.models.SmartPhrase;
import fragments.encounter.providerNote.smartPhrase.models.SmartPhraseModel;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class ProblemAssessmentFragment extends BaseFragment implements View.OnClickListener {
    private static final String BUNDLE_DIRECTION_KEY = "direction_key ";
    private CommentDoneListener mListener;
    /**
     * Index into mProList of the problem on screen. It starts at the position ParseDataListModel
     * returns for the passed problem's code, and the buttons keep it between 0 and mSize - 1.
     */
    private int mPosition = 0;
    private ProblemData mSelectedProblem;
    /**
     * Comment field height in pixels, 27 percent of the height mViewScaler measures. It is
     * computed in onCreate and applied each time the view is built.
     */
    private int mMinHeight;
    private EditText mCommentsEdt;
    private RecyclerView mPhraseTv;
    private TextView mCounterTextView, mNuanceTopTextTv;
    private ArrayList<ProblemData> mProList;
    /**
     * Count of active problems read in onCreate. It stays 0 when the model has no valid active
     * problems, and it drives which arrow buttons are enabled.
     */
    private int mSize = 0;

    public ProblemAssessmentFragment() {
    }

    public void setCommentDoneListener(final CommentDoneListener listener) {
        this.mListener = listener;
    }

    /**
     * Packs the problem as a Serializable argument so that onCreate can read it back under the
     * same key.
     */
    public static ProblemAssessmentFragment getInstance(final ProblemData model) {
        final ProblemAssessmentFragment frag = new ProblemAssessmentFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DIRECTION_KEY, model);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedProblem = (ProblemData) getSerialize(BUNDLE_DIRECTION_KEY);
            mPosition = ParseDataListModel.getInstance().getPosByProbCode(mSelectedProblem.code);
            mProList = new ArrayList<>();
            // Without valid active problems, mProList stays empty and mSelectedProblem remains the
            // deserialized argument, so edits then go only to that object.
            if (ParseDataListModel.getInstance().isValidActiveProblems()) {
                mSize = ListUtil.getListSize(ParseDataListModel.getInstance().response.data.clinicalData.activeProblems);
                for (final ProblemData model : ParseDataListModel.getInstance().response.data.clinicalData.activeProblems) {
                    // Cloning keeps edits out of the shared model until saveComment hands the list
                    // back through setActiveProblem.
                    mProList.add(model.clone());
                }
                // If the returned position falls outside the list, the argument problem stays
                // selected.
                if (mPosition < ListUtil.getListSize(mProList)) {
                    mSelectedProblem = mProList.get(mPosition);
                }
            }
        }
        mMinHeight = mViewScaler.getPixelsFromPercentageOfHeight(27.0F);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.problem_update_assessment_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mPhraseTv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mPhraseTv.getLayoutParams().height = mViewScaler.getPixelsFromPercentageOfHeight(50.0F);
        mCounterTextView = mAQuery.id(R.id.commentsCounterTextView).getTextView();
        mNuanceTopTextTv = mAQuery.id(R.id.nuance_top_text).getTextView();
        showView(mAQuery, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
        // Both arrows start enabled whenever any problem was counted; updateBtns below narrows
        // this to the actual position.
        mAQuery.id(R.id.backImgBtn).clicked(this).enabled(isOnlyOneProblem());
        mAQuery.id(R.id.btn_done).text("Done").clicked(this);
        mAQuery.id(R.id.forwardImgBtn).clicked(this).enabled(isOnlyOneProblem());
        // Must run before the next two lines, because setProblemData is what assigns mCommentsEdt.
        setProblemData(mSelectedProblem);
        mCommentsEdt.getLayoutParams().height = mMinHeight;
        mCommentsEdt.setBackgroundResource(R.drawable.input_bg);
        updateBtns();
        // Cached phrases are bound at once; otherwise they are loaded and the adapter is built in
        // the callback. The refresh button below passes true as the second argument where this
        // path passes false.
        if (SmartPhraseModel.getInstance().isValidData()) {
            setPhraseAdapter(false);
        } else {
            SmartPhraseUtil.getInstance().loadPhrases(getAct(), false, true, () -> {
                setPhraseAdapter(false);
            });
        }
        mAQuery.id(R.id.refresh_smart_imgv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartPhraseUtil.getInstance().loadPhrases(getAct(), true, true, () -> {
                    setPhraseAdapter(false);
                });
            }
        });
    }

    /**
     * Rebuilds the phrase list for the current problem and ticks each phrase whose text already
     * appears in the assessment. With isFromTextChange true it searches the live field text,
     * otherwise the stored assessment of mSelectedProblem. Prefixing NONE makes the search run on
     * a string even when the assessment is null. A new adapter is created on every call, including
     * on each keystroke through the watcher.
     */
    private void setPhraseAdapter(boolean isFromTextChange) {
        final ArrayList<SmartPhrase> allList = SmartPhraseModel.getInstance().getPhaseList(mSelectedProblem);
        if (ListUtil.isValidList(allList)) {
            // Mark the phrases that are already part of the assessment text
            for (final SmartPhrase model : allList) {
                model.isChecked = (NONE + (isFromTextChange ? getFieldText() : mSelectedProblem.assessment)).contains(model.phraseText);
            }
            final RecyclerViewAdapter adapter = new RecyclerViewAdapter<SmartPhrase>(allList) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(final ViewGroup parent) {
                    final View mView = ListItemUtil.getInflatedLayout(getAct(), R.layout.phrase_list_item, parent);
                    final ItemViewHolder viewHolder = new ItemViewHolder(mView);
                    return viewHolder;
                }

                @Override
                public void onBindData(final RecyclerView.ViewHolder holder, final SmartPhrase model) {
                    final ItemViewHolder mHolder = (ItemViewHolder) holder;
                    final String keyStr = "(" + model.keywords + ")";
                    TextUtils.setItemLabelText(mHolder.titleTv, model.title, keyStr);
                    TextUtils.setListItemTvText(mHolder.descTv, model.phraseText);
                    mHolder.itemCheckBox.setChecked(model.isChecked);
                    // A checkbox click has already flipped the box, so updateText reads its new
                    // state.
                    mHolder.itemCheckBox.setOnClickListener(view -> {
                        updateText(model, mHolder);
                    });
                    // A tap elsewhere on the row sets the box to the opposite of the phrase's
                    // state, then runs the same path.
                    mHolder.itemView.setOnClickListener(view -> {
                        mHolder.itemCheckBox.setChecked(!model.isChecked);
                        updateText(model, mHolder);
                    });
                }
            };
            // Any exception here is swallowed, leaving whatever adapter was set before.
            try {
                RecyclerViewUtil.setRecyclerSetting(getAct(), mPhraseTv);
                mPhraseTv.setAdapter(null);
                mPhraseTv.setAdapter(adapter);
                Util.setListViewEmptyViewText(mAQuery, NONE);
            } catch (Exception e) {
            }
        } else {
            mPhraseTv.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No Phrase found");
        }
    }


    /**
     * Copies the box state into the phrase, then adds or removes the phrase text in the field.
     */
    private void updateText(final SmartPhrase model, final ItemViewHolder mHolder) {
        model.isChecked = mHolder.itemCheckBox.isChecked();
        calculateFieldText(model);
    }

    private String getFieldText() {
        return TextUtils.getFieldText(mCommentsEdt);
    }

    /**
     * When the phrase is checked, it is appended only if absent, so a repeated tick never
     * duplicates it; when unchecked, replace removes every occurrence. Each setText fires the
     * watcher, which updates the counter and rebuilds the phrase list from the new text. The
     * cursor is moved to the end, and the result is then stored in the selected problem.
     */
    private void calculateFieldText(final SmartPhrase model) {
        if (model.isChecked) {
            if (!getFieldText().contains(model.phraseText)) {
                mCommentsEdt.setText(getFieldText() + (model.phraseText));
                mCommentsEdt.setSelection(mCommentsEdt.getText().length());
            }
        } else {
            if (getFieldText().contains(model.phraseText)) {
                mCommentsEdt.setText(getFieldText().replace(model.phraseText, NONE));
                mCommentsEdt.setSelection(mCommentsEdt.getText().length());
            }
        }
        setAssessmentText();
    }

    /**
     * Does nothing for a null problem. Otherwise it fetches the comment field, caps input at 1000
     * characters, fills the field with the problem's assessment and shows the remaining count. For
     * example, a 240-character text shows 1000 - 240 = 760.
     */
    private void setProblemData(final ProblemData model) {
        if (model == null) {
            return;
        }
        mCommentsEdt = null;
        mCommentsEdt = Util.getCustomCommentsView(mAQuery, "Assessment");
        Util.setInputTextLength(mCommentsEdt, 1000);
        mCommentsEdt.setPadding(15, 5, 15, 5);
        final InputTextWatcher textWatcher = new InputTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                mCounterTextView.setText(getCharactersLeft(1000 - editable.length()));
                setPhraseAdapter(true);
            }
        };
        mCommentsEdt.setShowSoftInputOnFocus(false);
        setTopText();
        mCommentsEdt.removeTextChangedListener(textWatcher);
        // The watcher is attached only after the text is loaded, so loading does not trigger its
        // rebuild of the phrase list.
        mCommentsEdt.setText(model.assessment);
        mCommentsEdt.setSelection(getFieldText().length());
        mCounterTextView.setText(getCharactersLeft(1000 - mCommentsEdt.getText().length()));
        mCommentsEdt.addTextChangedListener(textWatcher);
    }

    /**
     * True when at least one active problem was counted in onCreate.
     */
    private boolean isOnlyOneProblem() {
        return mSize != 0;
    }

    private void setTopText() {
        // Code E11 with title Diabetes shows as "E11 -Diabetes"; a title that fails isTextValid
        // leaves the code alone.
        mNuanceTopTextTv.setText(mSelectedProblem.code + (TextUtils.isTextValid(mSelectedProblem.title)
                ? " -" + mSelectedProblem.title : NONE));
        showViews(mNuanceTopTextTv);
    }

    @Override
    public void onStart() {
        super.onStart();
        enableSpeechViewDelay(mCommentsEdt);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes the shared NuanceUtil instance when the fragment is destroyed.
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.backImgBtn) {
            // Back stops at 0 and forward stops at mSize - 1. At either end the click still runs
            // updateProblemData, which reloads the same problem.
            if (mPosition > 0) {
                mPosition--;
            }
            updateProblemData();
        } else if (id == R.id.btn_done) {
            saveComment();
        } else if (id == R.id.forwardImgBtn) {
            if (mPosition < mSize - 1) {
                mPosition++;
            }
            updateProblemData();
        }
    }

    /**
     * Order matters here: setAssessmentText saves the current text into the outgoing problem
     * before mSelectedProblem moves to the new position. The phrase list and the field are then
     * rebuilt for the new problem.
     */
    private void updateProblemData() {
        updateBtns();
        setAssessmentText();
        if (ListUtil.isValidList(mProList) && mPosition < mProList.size()) {
            mSelectedProblem = mProList.get(mPosition);
        }
        setPhraseAdapter(false);
        setProblemData(mSelectedProblem);
    }

    /**
     * Skipped until the comment field exists.
     */
    private void setAssessmentText() {
        if (mCommentsEdt != null) {
            mSelectedProblem.assessment = getFieldText();
        }
    }

    /**
     * With three problems, position 0 enables only forward, 1 enables both and 2 enables only
     * back. With one problem, both are disabled.
     */
    private void updateBtns() {
        mAQuery.id(R.id.backImgBtn).enabled(mPosition != 0);
        mAQuery.id(R.id.forwardImgBtn).enabled(mPosition != mSize - 1);
    }

    /**
     * Stores the final text into the selected clone, pushes the full cloned list to
     * ParseDataListModel, reports the text, hides the keyboard and closes the fragment.
     */
    public void saveComment() {
        final String comment = getFieldText();
        if (mSelectedProblem != null) {
            if (!isEqualStr(mSelectedProblem.assessment, comment)) {
                mSelectedProblem.assessment = comment;
            }
        }
        // This is the only place in this class that writes edits back to the shared model; leaving
        // through onCustomBackPress does not reach it.
        ParseDataListModel.getInstance().setActiveProblem(mProList);
        if (mListener != null) {
            mListener.onDoneClick(comment);
        }
        KeyBoardUtil.hideKeyboard(mCommentsEdt);
        popupBack();
    }

    @Override
    public void onCustomBackPress() {
        KeyBoardUtil.hideKeyboard(mCommentsEdt);
        super.onCustomBackPress();
    }

    /**
     * Receives the final assessment text of the problem on screen when Done was pressed.
     */
    public interface CommentDoneListener {
        void onDoneClick(final String comment);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public TextView descTv;
        public CheckBox itemCheckBox;

        public ItemViewHolder(final View view) {
            super(view);
            titleTv = ListItemUtil.getTV(view, R.id.item_title_textView);
            descTv = ListItemUtil.getTV(view, R.id.item_desc_textView);
            itemCheckBox = ListItemUtil.getCheckBox(view, R.id.item_check);
        }
    }
}
