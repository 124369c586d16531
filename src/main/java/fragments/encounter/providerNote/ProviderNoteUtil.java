/*
 * Holds provider-note helpers behind a single instance that is created lazily.
 * loadPendingNoteSettings fetches note settings through PendingNotesService and keeps the listener
 * in a field so the named callback can report success later. A second load made before the first
 * returns replaces that listener. performDragDropSorting shows a dialog where the user reorders or
 * removes active problems on a cloned list, and only its Update button copies that list into
 * ParseDataListModel.
 */
package fragments.encounter.providerNote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.problems.ProblemUtil;
import fragments.CCM.problems.models.ProblemData;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.providerNote.models.NoteSettingsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.PendingNotesService;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.navDrawer.TouchHelperCallback;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class ProviderNoteUtil {
    public static final String LIST_TITLE = "Provider Notes";
    private static ProviderNoteUtil instance;
    /**
     * Set by each load call and read in noteSettingsCallBack.
     */
    private OnLoadSettingListener mOnLoadSettingListener;

    private ProviderNoteUtil() {
    }

    public static ProviderNoteUtil getInstance() {
        if (instance == null) {
            instance = new ProviderNoteUtil();
        }
        return instance;
    }

    public void loadPendingNoteSettings(final FragmentActivity activity, boolean showProgress, final OnLoadSettingListener listener) {
        mOnLoadSettingListener = listener;
        final PendingNotesService service = new PendingNotesService(activity);
        // The method name passed to CallBack matches noteSettingsCallBack below.
        service.loadNoteSettings(new CallBack(this, "noteSettingsCallBack"), showProgress);
    }

    /**
     * Stores the returned settings in the NoteSettingsModel singleton, then signals success only
     * when the response code reads "0" as text, whatever its type. Any other code is still stored,
     * but the listener is not called.
     */
    public void noteSettingsCallBack(final Object callie, final Object object) {
        NoteSettingsModel.getInstance().setList((NoteSettingsModel) object);
        if (("" + NoteSettingsModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
        }
    }

    public void performDragDropSorting(final FragmentActivity activity, final ArrayList<ProblemData> data, final OnDoneListener listener) {
        // Works on a clone of data, so drags and removals in the dialog leave the caller's list
        // and the model unchanged until Update.
        final ArrayList<ProblemData> list = ProblemUtil.getCloneProb(data);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = LayoutUtil.getLayoutInflater(activity);
        final View view = inflater.inflate(R.layout.sort_problem_layout, null, false);
        builder.setView(view);
        final AQuery dialogQuery = new AQuery(activity, view);
        dialogQuery.id(R.id.top_title_textview).text("Assessment Sorting");
        final RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(dialogQuery);
        final NavItemAdapter adapter = new NavItemAdapter(list);
        recyclerView.setAdapter(adapter);
        // Moves one item by removing it at fromPos and inserting it at toPos. For [A, B, C] with
        // fromPos 0 and toPos 2, removing A gives [B, C] and inserting at 2 gives [B, C, A].
        final ItemTouchHelper.Callback touchCallback = new TouchHelperCallback((fromPos, toPos) -> {
            list.add(toPos, list.remove(fromPos));
            adapter.notifyItemMoved(fromPos, toPos);
        });
        (new ItemTouchHelper(touchCallback)).attachToRecyclerView(recyclerView);
        RecyclerViewUtil.setRecyclerSetting(activity, recyclerView);
        Util.setListViewEmptyViewText(dialogQuery, "");
        final Dialog dialog = builder.create();
        // Update replaces the model's active problems with fresh clones of the sorted list,
        // creating the clinical data and the list first if they are absent. An exception there is
        // swallowed, but the listener is still called and the dialog still closes.
        dialogQuery.id(R.id.btnSave).text("Update").clicked(view1 -> {
            try {
                ParseDataListModel.getInstance().initClinicalData();
                if (ParseDataListModel.getInstance().response.data.clinicalData.activeProblems == null) {
                    ParseDataListModel.getInstance().response.data.clinicalData.activeProblems = new ArrayList<>();
                }
                ParseDataListModel.getInstance().response.data.clinicalData.activeProblems.clear();
                ParseDataListModel.getInstance().response.data.clinicalData.activeProblems.addAll(ProblemUtil.getCloneProb(list));
            } catch (Exception e) {
            }
            // The local list is cleared only after its clones have been stored.
            list.clear();
            if (listener != null) {
                listener.performDone();
            }
            dialog.dismiss();
            dialog.cancel();
        });
        // Cancel closes the dialog without touching the model.
        dialogQuery.id(R.id.btnCancel).clicked(view1 -> {
            dialog.dismiss();
            dialog.cancel();
        });
        // Only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog, activity);
    }

    /**
     * Shows the same list object it is given rather than a copy, so drags and removals here change
     * the list that the Update button stores.
     */
    public static class NavItemAdapter extends RecyclerView.Adapter<NavItemAdapter.ViewHolder> {
        private final ArrayList<ProblemData> mDataList;

        public NavItemAdapter(final ArrayList<ProblemData> list) {
            mDataList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_assessment_list_item, parent, false);
            ViewHolder viewHolder = null;
            if (view != null) {
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ProblemData item = mDataList.get(position);
            if (item != null) {
                final String text = TextUtils.getValidText(item.code) + " - " + TextUtils.getValidText(item.title);
                holder.textView.setText(text);
            }
            // Removes the row at its bound position, then refreshes all rows so the remaining ones
            // rebind with their new positions.
            holder.crossImgV.setOnClickListener(view -> {
                mDataList.remove(position);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView crossImgV;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.templateTitleTv);
                crossImgV = (ImageView) itemView.findViewById(R.id.crossProbImgV);
            }
        }
    }
}
