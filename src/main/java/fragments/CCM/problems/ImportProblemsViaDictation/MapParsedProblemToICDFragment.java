/*
 * Lets the user pick an ICD code for one problem and writes the code and its short description
 * back into that problem. onCreate finds the problem by position, either in the parsed-problems
 * singleton or, when the direction is from a provider note or map-problems flow, through
 * EncounterUtil using the active flag. onViewCreated searches with the problem's title, or loads
 * favourite clinical codes when the title is not valid, and the search box runs further searches
 * after a short delay once more than two characters are typed. Both result callbacks fill the
 * shared LabsCodeModel singleton, whose response data backs the list. Tapping a row stores the
 * change through EncounterUtil.setRespectiveProblem, marks the encounter form as modified and goes
 * back. mIsDestroyed gates new requests once the view is gone.
 */
package fragments.CCM.problems.ImportProblemsViaDictation;

import activities.BaseActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ImportParsedProblemsModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import listener.inputField.InputTextWatcher;

import models.Labs.ICDDataModel;
import models.Labs.LabsCodeModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListViewAdapter;
import util.utilities.timerUtil.TimerDelayUtil;
import util.utilities.volley.ServiceUtil;

public class MapParsedProblemToICDFragment extends BaseFragment {
    private ListView mCodesListView;
    private ListViewAdapter mCodesAdapter;
    private LabService labService;
    /**
     * Lab type sent with the favourite-codes request.
     */
    private static String KEY_LAB_TYPE_CLINICAL = "clinical";
    private Button btnCrossSearch;
    private EditText mSearchIcdEt;
    private boolean isSearching = false;
    private boolean mIsDestroyed = false;
    private String NO_RECORD_MSG = "No Record Found";
    private String SEARCH_ICD_MSG = "Search problem";
    private int listPrevPosition = -1;
    private ProblemData mSelectedProblem;
    private ICDDataModel mSelectedCode;
    private int mSelectedPosition = -1;
    private String mNavigationDirection;
    /**
     * Argument key for the active flag, which selects the active or inactive problem list in
     * EncounterUtil.
     */
    private static String KEY_IS_POSITIVE = "problemActiveKey";
    private boolean mIsActive;

    /**
     * positzion is the problem's index in whichever list onCreate reads from.
     */
    public static MapParsedProblemToICDFragment newInstance(String navigationDirection, int positzion, boolean isProblemActive) {
        MapParsedProblemToICDFragment fragment = new MapParsedProblemToICDFragment();
        Bundle args = new Bundle();
        args.putInt("position_key", positzion);
        args.putBoolean(KEY_IS_POSITIVE, isProblemActive);
        args.putString("direction_key", navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        labService = new LabService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mIsDestroyed = false;
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
            // -1 is used when no position was passed.
            mSelectedPosition = getArguments().getInt("position_key", -1);
            mIsActive = getArguments().getBoolean(KEY_IS_POSITIVE, false);
            // Both the parsed-problems source and the encounter source are read by the same
            // position, so the index must match the list the caller showed.
            if (!EncounterUtil.isFromProviderNote(mNavigationDirection) && !EncounterUtil.isFromMapProblems(mNavigationDirection)) {
                mSelectedProblem = ImportParsedProblemsModel.getInstance().getProblem(mSelectedPosition);
            } else {
                mSelectedProblem = EncounterUtil.getRespectiveProblem(mSelectedPosition, mIsActive);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_parsed_problem_to_icd, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // The empty-view text starts blank and is set to "No Record Found" only after a failed or
        // empty response.
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        btnCrossSearch = mAQuery.id(R.id.btnCrossSearch).getButton();
        mSearchIcdEt = mAQuery.id(R.id.editSearchLab).getEditText();
        mSearchIcdEt.setHint("Search ICD Code or Description");
        // With no problem selected no initial load runs, and the list stays empty until the user
        // searches.
        if(mSelectedProblem != null) {
            if(TextUtils.isValidValues(mSelectedProblem.title)){
                searchICDCodeAPI(mSelectedProblem.title);
            } else {
                getFavoriteCodesAPI(true);
            }
        }
        btnCrossSearch.setOnClickListener(view1 -> {
            crossClicked();
        });

        mCodesListView.setOnItemClickListener((parent, itemView, pos, rowId) -> {
            IMUtil.hideKeyboard(mSearchIcdEt);
            // The row object comes straight from the adapter, which is an ICDDataModel from
            // LabsCodeModel's data.
            mSelectedCode = (ICDDataModel) parent.getItemAtPosition(pos);
            selectProblem();
        });

        mSearchIcdEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // At least three characters start a search: "dia" does, "di" does not.
                if(s.length() > 2) {
                    // The text is captured now, so the delayed search uses what was typed at this
                    // keystroke.
                    String searchStr = MapParsedProblemToICDFragment.this.getFieldText();
                    // search after a short typing pause
                    TimerDelayUtil.getInstance().startProcess(400, () -> {
                        // The work is posted through mUiHandler so the view changes and the
                        // request start from that handler.
                        mUiHandler.post(() -> {
                            Util.setListViewEmptyViewText(mAQuery, NONE);
                            showViews(btnCrossSearch);
                            isSearching = true;
                            // Clearing the flag keeps the request below from being skipped.
                            mIsDestroyed = false;
                            searchICDCodeAPI(searchStr);
                        });
                    });
                }
            }
        });
    }

    public String getFieldText() {
        return TextUtils.getFieldText(mSearchIcdEt);
    }

    private void crossClicked() {
        isSearching = false;
        // Clearing the field to zero length does not trigger a search, so the last results stay in
        // the list.
        mAQuery.id(mSearchIcdEt).text(NONE);
        goneViews(btnCrossSearch);
    }

    private void getFavoriteCodesAPI(boolean shouldBlock) {
        if(!mIsDestroyed) {
            labService.getFavoriteCodes(KEY_LAB_TYPE_CLINICAL, shouldBlock, new CallBack(this, "getFavoriteCodesCallBack"));
        }
    }

    public void getFavoriteCodesCallBack(Object context, Object modelClass) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) modelClass);
        // Both a valid response code and valid data are needed to build the list; anything else
        // shows the no-record text.
        if (ServiceUtil.isValidCode(LabsCodeModel.getInstance().response.code) && LabsCodeModel.getInstance().isDataValid()) {
            setCodeAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        }
    }

    private void searchICDCodeAPI(String searchValue) {
        if(!mIsDestroyed) {
            // The search always uses a blocking request, which the favourite-codes call leaves to
            // its caller.
            labService.getHealthConditionIcdsSearch(searchValue, true, new CallBack(this, "getSearchCodeCallBack"));
        }
    }

    public void getSearchCodeCallBack(Object context, Object modelClass) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) modelClass);
        if (ServiceUtil.isValidCode(LabsCodeModel.getInstance().response.code)) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            // A value other than -1 refreshes the existing adapter and resets the marker;
            // otherwise a new adapter is built over the fresh data.
            if (listPrevPosition != -1) {
                mCodesAdapter.notifyDataSetChanged();
                listPrevPosition = -1;
            } else {
                setCodeAdapter();
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        }
    }

    private void setCodeAdapter() {

        // The adapter is built over the response data held by the LabsCodeModel singleton at this
        // moment.
        mCodesAdapter = new ListViewAdapter<ICDDataModel>(getAct(), LabsCodeModel.getInstance().response.data) {
            @Override
            public View getMyView(int position, View convertView, ViewGroup parent, final ICDDataModel listData) {
                View view = convertView;
                LabsCodeListRowHolder holder = null;
                // Rows are inflated once and reused through the holder kept in the view's tag.
                if (convertView == null) {
                    holder = new LabsCodeListRowHolder();
                    view = LayoutUtil.getLayoutInflater(MapParsedProblemToICDFragment.this.getAct()).inflate(R.layout.map_problem_icd_code_list_item, parent, false);

                    holder.tvLabCode = (TextView) view.findViewById(R.id.codeTitle);
                    holder.tvLabDescription = (TextView) view.findViewById(R.id.codeDescription);

                    view.setTag(holder);
                } else {
                    holder = (LabsCodeListRowHolder) convertView.getTag();
                }
                holder.tvLabCode.setText(listData.code);
                // Visibility and background are set on every bind because recycled rows keep
                // whatever state they had before.
                holder.tvLabDescription.setVisibility(View.VISIBLE);
                holder.tvLabDescription.setText(listData.short_desc);
                view.setBackgroundColor(Color.WHITE);
                return view;
            }
        };
        mCodesListView.setAdapter(mCodesAdapter);
    }

    private class LabsCodeListRowHolder {
        TextView tvLabCode;
        TextView tvLabDescription;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Select ICD10 Code");//title
        enableSpeechViewDelay(mSearchIcdEt);
    }

    private void showSaveConfirmDialog() {
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to select this problem?", selected -> {
            if (selected == DialogUtil.CONFIRM_YES) {
                selectProblem();
            }
        });
    }

    private void selectProblem() {
        if(mSelectedProblem != null) {
            // Picking the code the problem already has, compared case-insensitively (for example
            // "E11.9" against "e11.9"), only shows a toast and changes nothing.
            if(TextUtils.isValidValues(mSelectedProblem.code) && mSelectedProblem.code.equalsIgnoreCase(mSelectedCode.code)) {
                ToastUtil.getInstance().showToastMsg(getAct(), "Already mapped problem");
            } else {
                // The title is replaced by the code's short description, and the problem is marked
                // as not deleted and checked.
                mSelectedProblem.title = mSelectedCode.short_desc;
                mSelectedProblem.code = mSelectedCode.code;
                mSelectedProblem.isDeleted = false;
                mSelectedProblem.isChecked = true;
                // The edited problem is written back through EncounterUtil at the same position
                // and active flag, whichever source onCreate read it from.
                EncounterUtil.setRespectiveProblem(mSelectedPosition, mSelectedProblem, mIsActive);
                // marking form as modified
                EncOpenFormNew.getInstance().updateForm(true);
                // Goes back first; only for the provider-note direction with an active problem is
                // the map-problem screen then replaced for the same position.
                onCustomBackPress();

                if(EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    if(mIsActive) {
                        BaseActivity.replaceFragmentByTag(getAct(), MapProblemForProviderNoteFragment.newInstance(mSelectedPosition, mIsActive, null));
                    }
                }

            }
        } else {
            // With no problem to edit, a tap just returns.
            onCustomBackPress();
        }
    }

    @Override
    public void onCustomBackPress() {
        // Hides the keyboard from the search field before leaving.
        KeyBoardUtil.hideKeyboard(mSearchIcdEt);
        super.onCustomBackPress();
    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        // From here on, getFavoriteCodesAPI and searchICDCodeAPI send no new requests.
        mIsDestroyed = true;
        super.onDestroyView();
    }
}
