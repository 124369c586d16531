// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The page picker dialog: one check box per page of the document in the
// PDF view, and buttons that hand the picked pages to the app (its own button, Preview, or rotate left / right).
package com.zaltero.uiextensions.modules.thumbnail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.R;
import com.zaltero.uiextensions.utils.careCinchListeners.OnMyAppEventCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailSupport extends DialogFragment {

    private PDFViewCtrl mPdfViewCtrl;
    private OnMyAppEventCallbackListener mListener;
    private final List<Integer> mSelectedIndexes = new ArrayList<>();
    private final List<ThumbnailItem> mItems = new ArrayList<>();
    private String mTitle;
    private String mLeftButtonText;
    private boolean mFirstPagePreSelect;
    private boolean mForRotatePages;

    public void init(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
    }

    public void setOnMyAppEventCallbackListener(OnMyAppEventCallbackListener listener) {
        mListener = listener;
    }

    /** The zero-based indexes of the pages shown checked. */
    public void setSelectedIndexList(List<Integer> selectedIndexes) {
        mSelectedIndexes.clear();
        mSelectedIndexes.addAll(selectedIndexes);
    }

    public void setCustomTitle(String title) {
        mTitle = title;
    }

    public void setFirstPagePreSelect(boolean firstPagePreSelect) {
        mFirstPagePreSelect = firstPagePreSelect;
    }

    /** Offers rotate left / right for the picked pages instead of the app's button and Preview. */
    public void setViewForRotatePages(boolean forRotatePages) {
        mForRotatePages = forRotatePages;
    }

    public void setLeftButtonText(String text) {
        mLeftButtonText = text;
        View button = getView() == null ? null : getView().findViewById(R.id.btn_link_patient);
        if (button != null) {
            ((Button) button).setText(text);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(mTitle == null ? null : android.text.Html.fromHtml(mTitle));
        root.addView(title);
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        mItems.clear();
        int pageCount = mPdfViewCtrl == null ? 0 : mPdfViewCtrl.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            ThumbnailItem item = new ThumbnailItem(i, mSelectedIndexes.contains(i) || (mFirstPagePreSelect && i == 0));
            mItems.add(item);
            CheckBox box = new CheckBox(getContext());
            box.setText(String.valueOf(i + 1));
            box.setChecked(item.isSelected());
            box.setOnCheckedChangeListener((view, checked) -> item.setSelected(checked));
            pages.addView(box);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(pages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(getContext());
        if (mForRotatePages) {
            addButton(buttons, View.NO_ID, "\u21BA").setOnClickListener(v -> onRotate(false));
            addButton(buttons, View.NO_ID, "\u21BB").setOnClickListener(v -> onRotate(true));
        } else {
            addButton(buttons, R.id.btn_link_patient, mLeftButtonText).setOnClickListener(this::onButton);
            addButton(buttons, R.id.btn_preview, getString(R.string.preview)).setOnClickListener(this::onButton);
        }
        root.addView(buttons);
        return root;
    }

    private Button addButton(LinearLayout parent, int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        parent.addView(button);
        return button;
    }

    private void onButton(View view) {
        ArrayList<ThumbnailItem> picked = new ArrayList<>();
        for (ThumbnailItem item : mItems) {
            if (item.isSelected()) {
                picked.add(item);
            }
        }
        if (mListener != null) {
            mListener.onButtonClick(picked, view);
        }
    }

    private void onRotate(boolean clockwise) {
        ArrayList<Integer> picked = new ArrayList<>();
        for (ThumbnailItem item : mItems) {
            if (item.isSelected()) {
                picked.add(item.getIndex());
            }
        }
        if (mListener != null) {
            mListener.onPagesRotation(picked, clockwise);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDialogBackPress();
        }
    }
}
