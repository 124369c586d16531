/*
 * Lists recommended lab tests grouped by lab, and opens the lab order form pre-filled with a row's
 * tests when that row is tapped. onBindViewHolder walks labRecommended.acogRecomList, building
 * views in code. A group entry becomes a rounded grey box holding a bold title and one line per
 * mapped child test; a plain entry becomes one line. While building the views it collects one
 * LabObservation per distinct mapped test code. The row's click listener captures that list.
 * Entries without a mappedTest show no test line and add nothing to the order.
 */
package fragments.Labs.adapter;

import activities.BaseActivity;

import android.graphics.Typeface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Case.CaseUtil;
import fragments.Labs.AddLabOrderFragment;
import fragments.Labs.LabsUtil;
import fragments.encounter.models.EncListLocationData;

import java.util.ArrayList;

import models.Labs.AcogRecommended;
import models.Labs.LabObservation;
import models.Labs.LabRecommended;
import models.Labs.MappedTest;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class RecomListAdapter extends RecyclerView.Adapter<RecomListAdapter.ItemViewHolder> {

    private FragmentActivity mActivity;
    /**
     * Passed unchanged to AddLabOrderFragment when a row is tapped.
     */
    private EncListLocationData mEncLocation;


    /**
     * Held by reference, so getItemCount and getItem read whatever the caller has put in this
     * list.
     */
    private ArrayList<LabRecommended> mDataList;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ListItemUtil.getInflatedLayout(mActivity, R.layout.recommend_test_item_layout, parent);
        return new ItemViewHolder(view);
    }

    public RecomListAdapter(FragmentActivity activity, EncListLocationData encListLocationData, ArrayList<LabRecommended> list) {
        mActivity = activity;
        mDataList = list;
        mEncLocation=encListLocationData;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Built fresh on every bind, so a recycled holder's listener never carries another row's
        // tests; LabsUtil.containsCode keeps it unique by code.
        final ArrayList<LabObservation> observationArrayList=new ArrayList<>();
        final LabRecommended labRecommended = getItem(position);

        // When acogRecomList is empty, no suggestion views are built, but the click listener below
        // is still set and opens the form with no tests.
        if (labRecommended != null && ListUtil.isValidList(labRecommended.acogRecomList)) {
            holder.tvLabName.setText(TextUtils.getDifferentFontText("Lab" + Constants.COLON + " ", TextUtils.getValidText(labRecommended.labName)));
            holder.suggestedTestLl.setVisibility(View.VISIBLE);
            // Holders are reused, so views from an earlier bind must be cleared or suggestions
            // would pile up.
            holder.suggestedTestLl.removeAllViews();
            for (AcogRecommended recommended : labRecommended.acogRecomList) {

                TextView textView = new TextView(mActivity);
                if (recommended.isGroup) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setText(TextUtils.fromHtml(TextUtils.getTextWithThemeColor(recommended.group)));

                    if (ListUtil.isValidArrayList(recommended.acogLabList)) {
                        LinearLayout labListParent = new LinearLayout(mActivity);
                        labListParent.setOrientation(LinearLayout.VERTICAL);
                        labListParent.removeAllViews();
                        labListParent.setLayoutParams(CaseUtil.getDefaultLayoutParams(0f));

                        // Each child of a group gets its own line inside labListParent, in list
                        // order.
                        for (AcogRecommended group : recommended.acogLabList) {
                            TextView childTextview = new TextView(mActivity);
                            if (group.mappedTest != null) {
                                childTextview.setText(getMappedTestStr(group.mappedTest, group.acogTest));
                                // Example: if two entries both map to code X, both lines are shown
                                // but only the first adds an observation.
                                if (!LabsUtil.containsCode(observationArrayList, group.mappedTest.code)) {
                                    observationArrayList.add(getLabObservationItem(group));
                                }
                            }
                            // A child with a null mappedTest has empty text and is left out.
                            if (TextUtils.isTextValid(childTextview.getText().toString())) {
                                labListParent.addView(childTextview);
                            }

                        }
                        LinearLayout recomParent = new LinearLayout(mActivity);
                        recomParent.setOrientation(LinearLayout.VERTICAL);
                        recomParent.setPadding(5, 5, 5, 5);
                        recomParent.setLayoutParams(CaseUtil.getDefaultLayoutParams(0f));
                        recomParent.setBackgroundResource(R.drawable.bg_rounded_grey);


                        if (TextUtils.isTextValid(textView.getText().toString())) {
                            recomParent.addView(textView);
                        }
                        // The child column is attached only if at least one child line survived.
                        if (labListParent.getChildCount() > 0) {
                            recomParent.addView(labListParent);
                        }
                        holder.suggestedTestLl.addView(recomParent);
                    }

                } else {

                    if (recommended.mappedTest != null) {
                        textView.setText(getMappedTestStr(recommended.mappedTest, recommended.acogTest));
                        if (!LabsUtil.containsCode(observationArrayList, recommended.mappedTest.code)) {
                            observationArrayList.add(getLabObservationItem(recommended));
                        }
                    }


                    if (TextUtils.isTextValid(textView.getText().toString())) {
                        holder.suggestedTestLl.addView(textView);
                    }

                }
            }

        }

        // Clears any long-click handler a reused holder might carry.
        holder.itemView.setOnLongClickListener(null);
        // Tapping replaces the current fragment with the order form, passing the collected
        // observations, the encounter location and the lab name and id. getValidText guards the
        // name and id against null.
        holder.itemView.setOnClickListener(v -> BaseActivity.replaceFragmentByTag(mActivity, AddLabOrderFragment
                .newInstance(false, LabsUtil.DIRECTION_OBSTETRIC, null, observationArrayList, mEncLocation
                        , TextUtils.getValidText(labRecommended.labName), TextUtils.getValidText(labRecommended.labId))));
    }

    /**
     * Builds "testName (code - shortDesc)" with testName and the bracketed part in different
     * fonts; for example "CBC", "85025", "Blood count" gives "CBC (85025 - Blood count)".
     */
    private Spanned getMappedTestStr(MappedTest mappedTest, String testName) {
        return TextUtils.getDifferentFontText(TextUtils.getValidText(testName), " (" + TextUtils.getValidText(mappedTest.code)
                + " - " + TextUtils.getValidText(mappedTest.shortDesc) + ")");
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public LabRecommended getItem(int position) {
        return mDataList.get(position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout suggestedTestLl;
        TextView tvLabName;

        ItemViewHolder(View itemView) {
            super(itemView);
            suggestedTestLl = itemView.findViewById(R.id.ll_suggestions);

            tvLabName = ListItemUtil.getTV(itemView, R.id.tv_lab_name);
            // Set once when the holder is made, since every row's lab label is bold.
            tvLabName.setTypeface(null, Typeface.BOLD);

        }
    }

    /**
     * Copies only shortDesc, code and id from mappedTest into a new LabObservation. mappedTest
     * must be non-null, and both call sites check this before calling.
     */
    private LabObservation getLabObservationItem(AcogRecommended acogRecommendedTest) {
        LabObservation labObservation = new LabObservation();
        labObservation.shortDescription = acogRecommendedTest.mappedTest.shortDesc;
        labObservation.code = acogRecommendedTest.mappedTest.code;
        labObservation.testId = acogRecommendedTest.mappedTest.id;
        return labObservation;
    }
}
