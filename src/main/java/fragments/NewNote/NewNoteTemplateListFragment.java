/*
 * Shows the list of note templates held in the shared NoteTemplatesModel singleton and opens the
 * section editor for the one the user taps. When the view is created, any cached valid templates
 * are bound at once, and a fresh request goes to NewNotesService either way. The shouldShow flag
 * passed with that request is true only when nothing was cached. The result comes back through
 * noteTemplateCallback, which stores it in the singleton and then either rebinds the adapter or
 * shows the empty-list text. The adapter reads the singleton directly, so every count and row
 * reflects the most recent setList call. A swipe-to-refresh repeats the request.
 */
package fragments.NewNote;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.NewNote.NoteTemplatesModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.NewNotesService;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class NewNoteTemplateListFragment extends BaseFragment
{
    private ListView noteTemplateLV;
    private NewNotesService mNotesService;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Opens NoteRecyclerFragment for the tapped template, using the adapter attached to the
     * ListView to map the position to a template.
     */
    private AdapterView.OnItemClickListener noteTemplateItemClickListener = new AdapterView
            .OnItemClickListener()
    {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id){

            TemplateListAdapter adapter = (TemplateListAdapter)parent.getAdapter();
            if(adapter != null)
            {
                NoteTemplatesModel.Template item = adapter.getItem(position);
                // Reset Last Selected position
                DocToMeApplication.prefs.setNoteTempSelectedPos(-1);

                // The -1 stored just above makes NoteRecyclerFragment skip its delayed restore,
                // which only runs for positions of 0 or more, so a new template never opens with a
                // section from the previous one expanded.
                BaseActivity.replaceFragmentByTag(getActivity(),
                        NoteRecyclerFragment.getInstance(item));
            }
        }
    };

    public NewNoteTemplateListFragment(){}

    public static NewNoteTemplateListFragment newInstance()
    {
        return new NewNoteTemplateListFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mNotesService = new NewNotesService(getActivity());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_new_note_templates, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // mAQuery is inherited from BaseFragment and is later read by the callback to set the
        // empty-list text.
        mAQuery = new AQuery(getActivity(), view);
        noteTemplateLV = Util.getListViewWithEmptyView(mAQuery);
        // The empty text stays blank while the first request is in flight; "No template found." is
        // only set once a response fails the checks.
        Util.setListViewEmptyViewText(mAQuery, "");

        // shouldShow goes false when the cached list is valid and already bound, so the request is
        // then made with the same flag a swipe refresh uses.
        boolean shouldShow = true;
        if(NoteTemplatesModel.getInstance().isTemplateDataValid())
        {
            shouldShow = false;
            setNoteTemplateListAdapter();
        }
        getNoteTemplates(shouldShow);

        mSwipeRefreshLayout = RefreshLayoutUtil
                .getSwipeRefreshLayout(mAQuery, R.id.noteTemplateSwipeView);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNoteTemplates(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(noteTemplateLV, mSwipeRefreshLayout);
    }

    private void getNoteTemplates(boolean shouldShow)
    {
        mNotesService.getNotesTemplates(new CallBack(this, "noteTemplateCallback"), shouldShow);
    }

    /**
     * Public because the CallBack built in getNoteTemplates names this method as the receiver of
     * the service result, with the signature (caller, model).
     */
    public void noteTemplateCallback(Object caller, Object model)
    {
        NoteTemplatesModel.getInstance().setList((NoteTemplatesModel)model);
        // String.format("%s", ...) turns any code type into text, and a null code becomes "null".
        // That value fails the "0" test, so the empty text is shown instead.
        String code = String.format("%s", NoteTemplatesModel.getInstance().response.code);
        if(code.equalsIgnoreCase("0") && NoteTemplatesModel.getInstance().isTemplateDataValid())
        {
            setNoteTemplateListAdapter();
        }
        else{

            Util.setListViewEmptyViewText(mAQuery, "No template found.");
        }
        // Runs on both success and failure, so the swipe spinner always stops once a response
        // arrives.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    private void setNoteTemplateListAdapter()
    {
        noteTemplateLV.setAdapter(new TemplateListAdapter());
        noteTemplateLV.setOnItemClickListener(noteTemplateItemClickListener);
    }

    private class TemplateListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        public TemplateListAdapter(){
            mInflater = LayoutInflater.from(NewNoteTemplateListFragment.this.getActivity());
        }

        /**
         * This is only reached after isTemplateDataValid passed, because
         * setNoteTemplateListAdapter is called only behind that check.
         */
        public int getCount(){
            return NoteTemplatesModel.getInstance().response.templateList.size();
        }

        public NoteTemplatesModel.Template getItem(int position){
            return NoteTemplatesModel.getInstance().response.templateList.get(position);
        }

        public long getItemId(int position){
            return position;
        }

        /**
         * Standard holder pattern: a new row is inflated only when no recycled view is given, and
         * recycled rows reuse the TextViews stored in their tag.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            ListRowViewHolder holder;
            if(v == null)
            {
                holder = new ListRowViewHolder();
                v = mInflater.inflate(R.layout.new_note_template_list_item, null, false);
                holder.templateTitleTv = (TextView)v.findViewById(R.id.templateTitleTv);
                holder.templateDescTv = (TextView)v.findViewById(R.id.templateDescTv);
                v.setTag(holder);
            }
            else{
                holder = (ListRowViewHolder)v.getTag();
            }

            NoteTemplatesModel.Template data = getItem(position);
            holder.templateTitleTv.setText(TextUtils.getFormatTextNA(data.title));

            // Appending "" turns a null description into the text "null", which is why that word
            // is treated as empty. For example, a null description displays "No description
            // available".
            String description = data.description+"";
            if(description.isEmpty() || description.equalsIgnoreCase("null"))
                description =
                        "No description available";
            holder.templateDescTv.setText(description);

            return v;
        }
    }

    /**
     * List Row view holder
     */
    private class ListRowViewHolder
    {
        TextView templateTitleTv;
        TextView templateDescTv;
    }
}
