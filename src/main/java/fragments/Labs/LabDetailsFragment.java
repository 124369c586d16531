/*
 * Shows one lab order as a table built in code, with a check box that narrows it to abnormal
 * results. newInstance puts the LabOrder in the arguments and onCreate reads it back. onCreateView
 * fills the title, then adds a heading row and, for each value, one row and one separator line
 * into the labsHeadingLayout container. Each value row and its separator get the same "normal" or
 * "abnormal" tag, which filterTable and hideSeparatorLine later read to hide or show them. Once
 * the view exists, the lab id is sent to readLabById and the reply is only logged.
 */
package fragments.Labs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;
import models.Labs.LabOrder;
import models.Labs.LabValue;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;

public class LabDetailsFragment extends BaseFragment {
    private LinearLayout mMainLayout;
    /**
     * Text size for value cells; the margin below is applied around the row layout built in
     * populateTable.
     */
    private int mFontSize = 10;
    private int mLayoutMargin = 10;
    private LabOrder lab;
    private CheckBox mShowTestCheckBox;
    /**
     * Holds only the last cell created in populateTable, because each new cell overwrites it.
     */
    private TextView innerTextView;
    private LabService mLabService;


    /**
     * The LabOrder must be Serializable to pass through the arguments bundle. onCreateView uses it
     * without a null check, so create the fragment through this factory.
     */
    public static LabDetailsFragment newInstance(LabOrder lab) {
        LabDetailsFragment fragment = new LabDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("lab", lab);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lab = (LabOrder) getArguments().getSerializable("lab");
        }
        mLabService = new LabService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.labdetail_item, container, false);
        mAQuery = new AQuery(getActivity(), view);
        // Keeps the fragment instance across configuration changes.
        setRetainInstance(true);
        mMainLayout = (LinearLayout) mAQuery.id(R.id.labsHeadingLayout).getView();
        // Converts the created date from year-month-day to month/day/year for the title line,
        // which also names the creator.
        String applicationDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", lab.created);
        ((AQuery) mAQuery.id(R.id.lab_title)).text(String.format(getString(R.string.lab_top_text),
                lab.created_by_name, applicationDate));
        populateTable(lab);

        mShowTestCheckBox = mAQuery.id(R.id.testShownCheckBox).getCheckBox();
        // When checked, only abnormal rows and their separators are shown; when unchecked,
        // everything is shown.
        mShowTestCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterTable(isChecked);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        performLabReadService();
    }

    private void performLabReadService() {
        // The reply is routed to readLabCallBack by that method's name.
        mLabService.readLabById(lab.id, new CallBack(this, "readLabCallBack"), false);
    }

    /**
     * Success means a response code whose text is "0". The message is logged in every case, and
     * nothing on screen changes.
     */
    public void readLabCallBack(Object caller, Object model){
        GeneralModel.getInstance().setList((GeneralModel) model);
        if(("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("readLabCallBack successfully");
        }
        Logger.log("readLabCallBack message :: " + GeneralModel.getInstance().response.message);
    }

    public void populateTable(LabOrder model) {

        // No heading and no rows are added when the order has no values.
        if (model.value.isEmpty()) {
            return;
        }

        LinearLayout mRowLayout = new LinearLayout(getActivity());
        mRowLayout.setLayoutParams(getRowParams());

        LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) mRowLayout.getLayoutParams();
        rowParams.setMargins(0, mLayoutMargin, 0, mLayoutMargin);
        mRowLayout.setPadding(mLayoutMargin, 0, mLayoutMargin, 0);
        mRowLayout.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        LinearLayout headingLayout = new LinearLayout(getActivity());
        headingLayout.setLayoutParams(getRowParams());

        // Header weights 0.3, 0.2, 0.3 and 0.2 add up to 1 and match the weights of the cells
        // below; for example, Name and Range each get three tenths of the width.
        TextView headingView1 = getHeaderTextView("Name", 0.3f);
        headingLayout.addView(headingView1);


        TextView headingView2 = getHeaderTextView("Value", 0.2f);
        headingLayout.addView(headingView2);


        TextView headingView3 = getHeaderTextView("Range", 0.3f);
        headingLayout.addView(headingView3);

        TextView headingView4 = getHeaderTextView("Units", 0.2f);
        headingLayout.addView(headingView4);

        mMainLayout.addView(headingLayout);

        for (LabValue columnValues : model.value) {
            LinearLayout mColumnLayout = new LinearLayout(getActivity());
            mColumnLayout.setLayoutParams(getRowParams());

            TextView innerTextViewTitle = new TextView(getActivity());
            innerTextViewTitle.setText(getFormatText(columnValues.title));
            innerTextViewTitle.setTextSize(mFontSize);
            // Each row starts as abnormal with a yellow background. Only an empty abnormal field
            // turns it normal and white, so L, H or any other value keeps it yellow.
            innerTextViewTitle.setTag("abnormal");
            mColumnLayout.setBackgroundColor(Color.YELLOW);
            String abnormalValue = columnValues.abnormal + "";
            if (abnormalValue.equalsIgnoreCase("")) {
                innerTextViewTitle.setTag("normal");
                mColumnLayout.setBackgroundColor(Color.WHITE);
            } else if (abnormalValue.equalsIgnoreCase("L") || abnormalValue.equalsIgnoreCase("H")) {
                innerTextViewTitle.setTag("abnormal");
                mColumnLayout.setBackgroundColor(Color.YELLOW);
            }

            innerTextViewTitle.setLayoutParams(getInnerRowItemParams(0.3f));
            innerTextViewTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mColumnLayout.addView(innerTextViewTitle);

            // Value, range and unit cells go through getFormatText, so missing text shows as a
            // dash.
            innerTextView = getInnerTextView(columnValues.value, 0.2f);
            mColumnLayout.addView(innerTextView);

            innerTextView = getInnerTextView(columnValues.value_range, 0.3f);
            mColumnLayout.addView(innerTextView);

            innerTextView = getInnerTextView(columnValues.unit, 0.2f);
            mColumnLayout.addView(innerTextView);

            LinearLayout.LayoutParams rowLayoutparams = (LinearLayout.LayoutParams) mColumnLayout.getLayoutParams();
            // The margins are set on the params object the row already holds, so the change
            // applies without setting the params again.
            rowLayoutparams.setMargins(0, 10, 0, 5);

            mMainLayout.addView(mColumnLayout);

            // A one-pixel line goes under each row. It copies the row's tag so that hiding a row
            // can also hide its line.
            TextView separatorLineView = new TextView(getActivity());
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            separatorLineView.setBackgroundColor(getResources().getColor(com.zaltero.sdk.R.color.line_color));
            separatorLineView.setLayoutParams(lineParams);
            if (innerTextViewTitle.getTag().toString().equalsIgnoreCase("abnormal")) {
                separatorLineView.setTag("abnormal");
            } else {
                separatorLineView.setTag("normal");
            }

            mMainLayout.addView(separatorLineView);
        }

    }

    private TextView getHeaderTextView(String name, float weight) {
        TextView headingViewName = new TextView(getActivity());
        headingViewName.setText(name);
        headingViewName.setTypeface(null, Typeface.BOLD);
        headingViewName.setLayoutParams(getRowItemParams(weight));
        headingViewName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return headingViewName;
    }

    /**
     * Null or empty text becomes "-"; for example, a missing unit shows as a dash.
     */
    private String getFormatText(String text) {
        if (text == null || text.length() <= 0) {
            return "-";
        }
        return text;
    }

    /**
     * Starts at child index 1, skipping the container's first child. It checks only LinearLayout
     * children that have at least one child, and reads the tag of that first child, which for
     * value rows is the title cell. The separators are then handled by hideSeparatorLine with the
     * same flag.
     */
    public void filterTable(Boolean tag) {
        int count = mMainLayout.getChildCount();
        for (int i = 1; i < count; i++) {
            View o = mMainLayout.getChildAt(i);
            if (o instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) o;
                if (linearLayout.getChildCount() != 0) {
                    TextView txt = (TextView) linearLayout.getChildAt(0);
                    if (tag) {
                        if (txt.getTag() == "abnormal") {
                            linearLayout.setVisibility(View.VISIBLE);
                        } else {
                            linearLayout.setVisibility(View.GONE);
                        }
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (tag) {
            hideSeparatorLine(true);
        } else {
            hideSeparatorLine(false);
        }
    }


    /**
     * Applies the same rule to the container's TextView children, which are the separator lines.
     * With tag true, only lines tagged abnormal stay visible; with false, every line shows.
     */
    public void hideSeparatorLine(boolean tag) {
        int count = mMainLayout.getChildCount();
        for (int i = 1; i < count; i++) {
            View o = mMainLayout.getChildAt(i);
            if (o instanceof TextView) {
                if (tag) {
                    if (o.getTag().toString().equalsIgnoreCase("abnormal")) {
                        o.setVisibility(View.VISIBLE);
                    } else {
                        o.setVisibility(View.GONE);
                    }

                } else {
                    o.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Full width and content height; used for the heading row and for each value row.
     */
    public LinearLayout.LayoutParams getRowParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Header cells keep their content width plus a weight, so the weight splits only the leftover
     * space.
     */
    public LinearLayout.LayoutParams getRowItemParams(float weight) {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

    /**
     * A zero width lets the weight alone set each cell's share of the row width.
     */
    public LinearLayout.LayoutParams getInnerRowItemParams(float weight) {
        return new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

    /**
     * Bold, left-aligned label with no layout params of its own.
     */
    public TextView getHeadingTextView(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return textView;
    }

    /**
     * Builds a value cell with a dash for empty text, the small font size, and a weighted
     * zero-width share of the row.
     */
    public TextView getInnerTextView(String text, float weight) {
        TextView textView = new TextView(getActivity());
        textView.setText(getFormatText(text));
        textView.setTextSize(mFontSize);
        textView.setLayoutParams(getInnerRowItemParams(weight));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return textView;
    }
}
