/*
 * Shows problems parsed from dictated text as checkable rows and tracks which ones the user
 * selects. Each row is labelled in red with its title (or its name) when the problem has no valid
 * code, and in black as "code - title" when it has one. Checkbox taps write the new state into the
 * row's ProblemData and, by row position, into ParseDataListModel or ImportParsedProblemsModel,
 * depending on the navigation direction and the active flag. The chronic toggle reads and writes
 * ImportParsedProblemsModel by position, so row order must match that model's problem list. The
 * bulk helpers at the end act on the adapter's own list.
 */
package fragments.CCM.problems.ImportProblemsViaDictation.adapters;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.problems.ImportProblemsViaDictation.models.ImportParsedProblemsModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.eRx.ImportMedicationFromDictation.interfaces.ParseProblemClickListener;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ParsedProblemsListAdapter extends RecyclerView.Adapter<ParsedProblemsListAdapter.ListViewHolder> {

    /**
     * Optional listener; when it is null the long click returns false, so the event is not
     * consumed.
     */
    private IRvLongClickListener<ProblemData> mLongClickListener;
    private ParseProblemClickListener mOnClickListener;
    /**
     * Picks the checkbox's starting state, the toast wording, whether ParseDataListModel is
     * updated, and which index a row click reports.
     */
    private final boolean mIsActive;
    /**
     * The caller's list is stored as given, so changes to its ProblemData objects are visible to
     * the caller.
     */
    private final ArrayList<ProblemData> dataList;
    private final FragmentActivity mContext;
    private final String mNavigationDirection;

    public void setLongClickListener(IRvLongClickListener<ProblemData> listener) {
        mLongClickListener = listener;
    }

    public void setOnClickListener(ParseProblemClickListener listener) {
        mOnClickListener = listener;
    }

    public ParsedProblemsListAdapter(FragmentActivity context, String navigation, ArrayList<ProblemData> list, boolean isActive) {
        dataList = list;
        mContext = context;
        mNavigationDirection = navigation;
        mIsActive = isActive;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.parsed_problems_list_item, parent, false);
        return new ListViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {
        final ProblemData problemsData = dataList.get(position);

        // When not active, the checked state comes from the data: a valid code and not deleted
        // means checked; a row without a code always starts unchecked.
        if (!mIsActive) {
            holder.chkSelect.setChecked(TextUtils.isValidValues(problemsData.code) && !problemsData.isDeleted);
        } else {
            holder.chkSelect.setChecked(problemsData.isChecked);
        }

        // The layout and the checkbox share this listener, so a tap on either flips the stored
        // chronic flag once and then shows the stored value on the checkbox.
        final View.OnClickListener onClickListener = view -> {
            ImportParsedProblemsModel.getInstance().getProblem(position).isChronic = !ImportParsedProblemsModel.getInstance().getProblem(position).isChronic;
            holder.chkChronic.setChecked(ImportParsedProblemsModel.getInstance().getProblem(position).isChronic);
        };

        holder.chkSelect.setOnClickListener(view -> {
            // A CheckBox toggles itself before its click listener runs, so this is the state the
            // user just chose.
            boolean isChecked = holder.chkSelect.isChecked();
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                // From a provider note, a row with no valid code cannot be checked: the tick is
                // reverted to the stored isChecked and a toast explains why. Unchecking is always
                // accepted.
                if (!TextUtils.isValidValues(problemsData.code) && isChecked) {
                    holder.chkSelect.setChecked(problemsData.isChecked);
                    if (mIsActive) {
                        ToastUtil.getInstance().showToastMsg(mContext, "Please map the problem to ICD 10 by modifying");
                    } else {
                        ToastUtil.getInstance().showToastMsg(mContext, "Please map the problem to ICD 10 by Clicking on the row");
                    }
                } else {
                    problemsData.isChecked = isChecked;
                    // isDeleted is kept as the inverse of isChecked so that the inactive-mode rule
                    // (valid code and not deleted) rebinds the row in the state the user chose.
                    problemsData.isDeleted = !isChecked;
                    if (mOnClickListener != null) {
                        mOnClickListener.onItemChecked(problemsData, isChecked, mIsActive);
                    }

                    if (!mIsActive) {
                        // Writes the same choice into ParseDataListModel at the same index, which
                        // assumes that model lists problems in the same order as this adapter.
                        ParseDataListModel.getInstance().getProblem(position).isChecked = isChecked;
                        ParseDataListModel.getInstance().getProblem(position).isDeleted = !isChecked;
                    }
                }
            } else {
                // Outside a provider note, the flag is written through ImportParsedProblemsModel
                // at this position instead of through problemsData.
                ImportParsedProblemsModel.getInstance().getProblem(position).isChecked = isChecked;
            }
        });

        // Chronic controls are hidden for provider-note navigation and are bound only otherwise.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            holder.checkLayout.setVisibility(View.GONE);
        } else {
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.chkChronic.setChecked(ImportParsedProblemsModel.getInstance().getProblem(position).isChronic);

            holder.checkLayout.setOnClickListener(onClickListener);
            holder.chkChronic.setOnClickListener(onClickListener);
        }

        // Text goes through Html.fromHtml, so any markup in the title or name is rendered. The
        // title is used when it is valid, and the name otherwise.
        if (!TextUtils.isValidValues(problemsData.code)) {
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            String problemName = TextUtils.isValidValues(problemsData.title) ? problemsData.title : problemsData.name;
            holder.tvName.setText(Html.fromHtml(TextUtils.getValidText(problemName)));
        } else {
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tvName.setText(Html.fromHtml(TextUtils.getValidText(problemsData.code + " - " + problemsData.title)));
        }

        holder.itemView.setTag(problemsData);
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(view -> {
            if (mOnClickListener != null) {
                // When active, the reported index is this problem's index in ProblemDataModel's
                // full list, or -1 if not found; otherwise it is the adapter position.
                mOnClickListener.onItemClick(mIsActive ? getPosForCompleteList(problemsData) : position, mIsActive);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (mLongClickListener != null) {
                mLongClickListener.OnLongClickListener(problemsData);
                return true;
            }
            return false;
        });
    }

    /**
     * Linear search by id through ProblemDataModel's list, returning the first match. For ids [a,
     * b, c] and a problem with id b it returns 1. It returns -1 when that model has no valid data,
     * when the argument is null, or when no id matches.
     */
    private int getPosForCompleteList(ProblemData problemsData) {
        if (ProblemDataModel.getInstance().isValidData() && problemsData != null) {
            ArrayList<ProblemData> list = ProblemDataModel.getInstance().response.data;
            int problemsCount = AdapterUtil.getItemCount(list);
            for (int i = 0; i < problemsCount; i++) {
                if (TextUtils.areTwoStringEqual(problemsData.id, list.get(i).id)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Holds the row views; the subtitle view is hidden for every row.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvSubTitle;
        CheckBox chkSelect, chkChronic;
        LinearLayout checkLayout;

        public ListViewHolder(View rowView) {
            super(rowView);
            tvName = ListItemUtil.getTV(rowView, R.id.tv_title);
            tvSubTitle = rowView.findViewById(R.id.tv_sub_title);
            tvSubTitle.setVisibility(View.GONE);
            chkSelect = rowView.findViewById(R.id.chk_problem);

            checkLayout = rowView.findViewById(R.id.ll_chronic_check);
            chkChronic = rowView.findViewById(R.id.chk_chronic);

        }
    }

    /**
     * Builds a new list of the checked rows in adapter order; it is empty when none are checked.
     */
    public ArrayList<ProblemData> getSelectedProblems() {
        ArrayList<ProblemData> selectedList = new ArrayList<>();

        for (ProblemData problemData : dataList) {
            if (problemData.isChecked) {
                selectedList.add(problemData);
            }
        }

        return selectedList;
    }

    /**
     * Rows without a valid code are skipped, since they cannot be checked. For [coded and checked,
     * uncoded and unchecked] the result is true, and an empty or invalid list also gives true.
     */
    public boolean allItemsChecked() {
        if (ListUtil.isValidList(dataList)) {
            for (ProblemData problemData : dataList) {
                if (!problemData.isChecked && TextUtils.isValidValues(problemData.code)) return false;
            }
        }

        return true;
    }

    public String getSelectedIds() {
        // Collects the "id" values of rows whose "isChecked" flag is true.
        return PNoteSelectAllUtil.getListByKeyAndCheck(dataList, "id", "isChecked", true);
    }

    /**
     * Each row is first cleared and then set to isAllChecked only if it has a valid code, so rows
     * without a code always end up unchecked. All rows are redrawn, and the method returns the
     * selected ids when checking and "" when clearing.
     */
    public String updateAllItemsStatus(boolean isAllChecked) {
        if (ListUtil.isValidList(dataList)) {
            for (ProblemData problemData : dataList) {
                problemData.isChecked = false;
                if (TextUtils.isValidValues(problemData.code)) {
                    problemData.isChecked = isAllChecked;
                }
            }
        }

        notifyDataSetChanged();

        return isAllChecked ? getSelectedIds() : "";
    }
}
