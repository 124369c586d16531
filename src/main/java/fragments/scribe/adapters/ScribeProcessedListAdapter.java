/*
 * Shows ScribeTransformedModel items, every row inflated from scribe_processed_item, with the view
 * type taken from the slug: "plan_assessment" gives 1 and anything else gives 0. Type 0 rows show
 * the section title and an editable note, and a text watcher writes each edit back into the
 * section model. Type 1 rows only set a fixed title. The adapter keeps the caller's list by
 * reference, so the caller's changes show after a notify call.
 */
package fragments.scribe.adapters;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.scribe.models.PandASectionModel;
import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.models.ScribeTransformedModel;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListItemUtil;

public class ScribeProcessedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity mContext;
    /**
     * Held by reference and not copied.
     */
    private final ArrayList<ScribeTransformedModel> dataList;

    public ScribeProcessedListAdapter(FragmentActivity context, ArrayList<ScribeTransformedModel> list) {
        mContext = context;
        dataList = list;
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int viewType) {
        // Both view types use the same layout and holder class.
        View layout = ListItemUtil.getInflatedLayout(mContext, R.layout.scribe_processed_item, viewGroup);
        return new ListViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        ListViewHolder listViewHolder = (ListViewHolder) holder;
        ScribeTransformedModel data = dataList.get(position);

        // The value switched on comes from getItemViewType for this position.
        switch (listViewHolder.getItemViewType()) {
            case 0:
                ScribeSectionModel sectionModel = data.sectionModel;
                listViewHolder.tvTitle.setText(sectionModel.title);
                // a recycled holder still carries the watcher of its previous item
                if (listViewHolder.noteWatcher != null) {
                    listViewHolder.noteText.removeTextChangedListener(listViewHolder.noteWatcher);
                }
                // The text is set before the new watcher is attached, so the formatted text shown
                // on bind is not written back into noteText.
                listViewHolder.noteText.setText(TextUtils.getFormatText(sectionModel.noteText));
                listViewHolder.noteWatcher = new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The model is updated on every edit, so a row scrolled off and rebound
                        // shows what the user typed.
                        sectionModel.noteText = editable.toString();
                    }
                };
                listViewHolder.noteText.addTextChangedListener(listViewHolder.noteWatcher);
                break;
            case 1:
                PandASectionModel assessmentSectionModel = data.assessmentSectionModel;
                // Type 1 rows get only this fixed title here.
                listViewHolder.tvTitle.setText("Assessment and Plan");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    @Override
    public int getItemViewType(int position) {
        ScribeTransformedModel data = dataList.get(position);
        // The slug goes through getValidText before a case-insensitive compare, so
        // "Plan_Assessment" also gives type 1 while "hpi" gives 0.
        if (TextUtils.getValidText(data.slug).equalsIgnoreCase("plan_assessment")) {
            return 1;
        }
        return 0;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        EditText noteText;
        /**
         * The watcher is kept on the holder so onBindViewHolder can remove it before rebinding.
         */
        InputTextWatcher noteWatcher;

        public ListViewHolder(View item) {
            super(item);
            tvTitle = ListItemUtil.getTV(item, R.id.tv_enc_Title);
            noteText = (EditText) ListItemUtil.getView(item, R.id.et_note_text);
            // The minimum height is set from ViewScaler as 10 percent of the height it measures,
            // once per holder.
            noteText.setMinimumHeight(new ViewScaler(mContext).getPixelsFromPercentageOfHeight(10.0F));
        }
    }

}
