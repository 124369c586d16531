/*
 * Sets up the app's drop-down spinners and keeps the chosen item marked in their adapters. The
 * getCustomSpinner… builders find a MaterialSpinner inside a given layout, style its label, attach
 * an empty adapter and optionally wire a clear (cross) icon. Data is then turned into SpinnerItem
 * lists whose displayItem map holds the shown text under TITLE and whose dataItem holds the value.
 * setSpinnerAdapter installs that list and a click handler. setSpinnerSelection and
 * setSpinnerDefaultData mark the item whose title matches the given text. A builder must run
 * before data is set, since it replaces any adapter already on the spinner.
 */
package util.utilities.spinnerUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Facility;
import fragments.Calendar.triage.models.TriageDataModel;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.materialBetterSpinner.MaterialBetterSpinner;
import util.utilities.ColorUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.UiType;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListUtil;

public class SpinnerUtil {
    /**
     * Map keys for SpinnerItem.displayItem; TITLE is the key every method here reads and writes
     * for the text shown and matched.
     */
    public static final String ID = "id";
    public static final String DATA = "data";
    public static final String TITLE = "title";
    /**
     * Delay in milliseconds used by setSpinnerDefaultData before it applies the default text.
     */
    private static final int DELAY_MILLIS = 300;
    private static int spinnerLabelFontSize;

    /**
     * Builds a spinner inside the floating-label container found under layoutId in the activity.
     * It sets the text size and the required/optional hint, and installs an empty adapter so later
     * calls always find a SpinnerAdapter. It turns off focus so the field is not typed into. When
     * crossClickListener is non-null, the cross icon clears the text, and a text watcher keeps the
     * icon shown only while the text is non-empty. With a null listener the icon is left
     * untouched.
     */
    public static MaterialSpinner getCustomSpinner(final FragmentActivity activity, String title, int layoutId,
                                                   boolean isRequired, final SpinnerCrossClickListener crossClickListener) {
        LinearLayout layout = activity.findViewById(layoutId);
        FloatLabeledEditText fletSpinner = layout.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner customMaterialSpinner = fletSpinner.findViewById(R.id.customMaterialSpinner);
        // The size is given in SP units, so it scales with the user's font setting.
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextUtils.getInputTextSize());
        customMaterialSpinner.setFocusable(false);
        fletSpinner.setHint(Util.getSpannedString(activity, title, isRequired));

        //set empty data
        setEmptySpinnerAdapter(activity,customMaterialSpinner);

        ImageView imgDateCross = layout.findViewById(R.id.imgDateCross);
        if (crossClickListener != null) {
            // Order matters: setText("") fires the watcher below, which hides the icon and clears
            // the adapter selection before the caller's onCrossClicked runs, so the callback sees
            // an emptied spinner.
            imgDateCross.setOnClickListener(v -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Any route to empty text, not only the cross, resets the adapter's selection;
                    // this includes setSpinnerDefaultDataNoDelay with an empty identifier.
                    if (s.toString().isEmpty()) {
                        imgDateCross.setVisibility(View.GONE);
                        if (customMaterialSpinner.getAdapter() != null) {
                            ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Installs the shared touch/focus behaviour for spinners; the other builders that call it
        // are getCustomSpinnerOckMed only.
        Util.handleTouchFocusListener(customMaterialSpinner, UiType.SPINNER);

        return customMaterialSpinner;
    }


    /**
     * Same wiring as getCustomSpinner, but the hint is built with the colour given by subTextClrId
     * and the text uses the small input size. Focusability and the shared touch/focus handler are
     * left as the layout defines them.
     */
    public static MaterialSpinner getCustomSpinnerWClr(final FragmentActivity activity, String title, int layoutId,
                                                       int subTextClrId, boolean isRequired, final SpinnerCrossClickListener crossClickListener) {
        LinearLayout layout = activity.findViewById(layoutId);
        FloatLabeledEditText fletSpinner = layout.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner customMaterialSpinner = fletSpinner.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextUtils.getSmallInputTextSize());
        fletSpinner.setHint(Util.getSpannedStringWClr(activity, title, subTextClrId, isRequired));

        //set empty data
        setEmptySpinnerAdapter(activity,customMaterialSpinner);

        ImageView imgDateCross = layout.findViewById(R.id.imgDateCross);
        if (crossClickListener != null) {
            imgDateCross.setOnClickListener(v -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        imgDateCross.setVisibility(View.GONE);
                        if (customMaterialSpinner.getAdapter() != null) {
                            ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return customMaterialSpinner;
    }


    /**
     * Variant that finds the container through an AQuery instance instead of an activity. The view
     * found for layoutId is cast to LinearLayout, so any other view type throws
     * ClassCastException. The AQuery context is used for the hint styling and for the empty
     * adapter.
     */
    public static MaterialSpinner getCustomSpinnerAQuery(AQuery aquery, String title, int layoutId,
                                                         boolean isRequired, final SpinnerCrossClickListener crossClickListener) {
        LinearLayout layout = (LinearLayout) aquery.id(layoutId).getView();
        FloatLabeledEditText editText = layout.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner customMaterialSpinner = editText.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextUtils.getInputTextSize());
        editText.setHint(Util.getSpannedString(aquery.getContext(), title, isRequired));

        //set empty data
        setEmptySpinnerAdapter(aquery.getContext(),customMaterialSpinner);

        ImageView imgDateCross = layout.findViewById(R.id.imgDateCross);
        if (crossClickListener != null) {
            imgDateCross.setOnClickListener(v -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        imgDateCross.setVisibility(View.GONE);
                        if (customMaterialSpinner.getAdapter() != null) {
                            ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return customMaterialSpinner;
    }

    /**
     * Variant for a layout with a separate TextView label (tvLabel) rather than a floating label.
     * The hint goes on the spinner itself, and the label gets the styled title with drawableResId
     * drawn to its left.
     */
    public static MaterialSpinner getCustomSpinnerOckMed(final FragmentActivity activity,
                                                         int drawableResId, String hint, String title,
                                                         int layoutId, boolean isRequired,
                                                         final SpinnerCrossClickListener crossClickListener) {
        LinearLayout layout = activity.findViewById(layoutId);
        TextView tvLabel = layout.findViewById(R.id.tvLabel);
        MaterialSpinner customMaterialSpinner = layout.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextUtils.getInputTextSize());
        customMaterialSpinner.setHint(hint);
        tvLabel.setText(Util.getSpannedStringOckMed(activity, title, isRequired));
        // The padding is in pixels, so the gap between icon and label text does not scale with
        // screen density.
        tvLabel.setCompoundDrawablePadding(10);
        tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);

        //set empty data
        setEmptySpinnerAdapter(activity,customMaterialSpinner);

        ImageView imgDateCross = layout.findViewById(R.id.imgDateCross);
        if (crossClickListener != null) {
            imgDateCross.setOnClickListener(v -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        imgDateCross.setVisibility(View.GONE);
                        if (customMaterialSpinner.getAdapter() != null) {
                            ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        Util.handleTouchFocusListener(customMaterialSpinner, UiType.SPINNER);

        return customMaterialSpinner;
    }

    /**
     * Returns a new, modifiable empty list each time, so callers may add to it without touching
     * other callers' lists.
     */
    public static ArrayList<SpinnerItem> getSpEmptyItem() {
        return new ArrayList<>(0);
    }


    /**
     * Installs a fresh SpinnerAdapter over dataList and re-enables the spinner, replacing any
     * earlier click handler. Does nothing when context or spinner is null. Because
     * setEnabled(true) happens here, a caller that wants the spinner disabled must disable it
     * after this call, as disableSpinner does.
     */
    public static void setSpinnerAdapter(final Context context, final MaterialBetterSpinner customSpinner,
                                         final ArrayList<SpinnerItem> dataList,
                                         final SpinnerItemClickListener listener) {
        if (context == null || customSpinner == null) {
            return;
        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, dataList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        customSpinner.setAdapter(spinnerAdapter);
        customSpinner.setEnabled(true);
        // On click, the adapter's selection is updated first and the listener runs second, so the
        // listener can rely on the clicked item being marked selected. Any exception, including
        // one thrown by the listener, is logged and swallowed.
        customSpinner.setOnItemClickListener((parent, view, position, id) -> {
            try {
                SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);

                //set selection
                SpinnerUtil.setSpinnerSelection(customSpinner, item.displayItem.get(TITLE));

                if (listener != null) {
                    listener.onItemClicked(item);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }


    /**
     * Sets an adapter with the given items; a click only updates the selection.
     *
     * @see #getSpinnerDataForString(ArrayList)
     */
    public static void setSpinnerAdapter(final Context context, final MaterialBetterSpinner customSpinner,
                                         final ArrayList<SpinnerItem> dataList) {
        // Only the context is checked here; the spinner itself is used without a null check.
        if (context == null) {
            return;
        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, dataList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        customSpinner.setAdapter(spinnerAdapter);
        customSpinner.setEnabled(true);
        customSpinner.setOnItemClickListener((parent, view, position, id) -> {
            try {
                SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);

                //set selection
                SpinnerUtil.setSpinnerSelection(customSpinner, item.displayItem.get(TITLE));
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    public static void setSpinnerModelAdapter(final Context context, final MaterialBetterSpinner customSpinner,
                                              final ArrayList<?> _dataList,
                                              final SpinnerItemClickListener listener) {
    }

    /**
     * Gives the spinner an adapter with no items and a click handler that does nothing, replacing
     * any earlier one. The enabled state is not changed. getSpinnerDataForString yields an empty
     * list for an empty input on either of its branches.
     */
    public static void setEmptySpinnerAdapter(final Context context, final MaterialBetterSpinner customSpinner) {
        if (context == null) {
            return;
        }
        ArrayList<String> defaultData = new ArrayList<>(0);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, getSpinnerDataForString(defaultData));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        customSpinner.setAdapter(spinnerAdapter);
        customSpinner.setOnItemClickListener((parent, view, position, id) -> {
        });
    }


    private static int getSpinnerLabelFont(FragmentActivity context) {
        if (spinnerLabelFontSize == 0) {
            ViewScaler scaler = new ViewScaler(context);
            spinnerLabelFontSize = scaler.getPixelsFromPercentageOfHeight(2.4f);
        }
        return spinnerLabelFontSize;
    }

    /**
     * Selects the item matching the identifier and sets it as text after a short delay
     */
    public static void setSpinnerDefaultData(final MaterialBetterSpinner customSpinner, final String identifier) {
        // The work is posted through a Handler bound to the calling thread's Looper, so this must
        // be called from a thread that has one, normally the main thread. It runs 300 ms later, so
        // text the caller sets right after this call is overwritten when the post runs. A null
        // spinner is ignored at call time only.
        if (customSpinner == null) {
            return;
        }
        new Handler().postDelayed(
                () -> setSpinnerDefaultDataNoDelay(customSpinner, identifier),
                DELAY_MILLIS);
    }

    /**
     * Marks the matching adapter item first and then sets the visible text, so a text watcher
     * fired by setText sees the adapter already updated. The identifier is shown even if no item
     * matches. clearFocus lets the floating label settle as for a non-focused field.
     */
    public static void setSpinnerDefaultDataNoDelay(final MaterialBetterSpinner customSpinner, final String identifier) {
        if (customSpinner == null) {
            return;
        }
        setSpinnerSelection(customSpinner, identifier);
        customSpinner.setText(identifier);
        customSpinner.clearFocus();
    }

    /**
     * On setting data, Spinner's adapter will pre select it's data to value of the identifier
     * which is passed
     */
    private static void setSpinnerSelection(final MaterialBetterSpinner customSpinner, final String identifier) {
        if (customSpinner == null) {
            return;
        }
        // The cast assumes the spinner's adapter was installed by this class; another adapter type
        // would throw here, and that exception is not caught by the try below.
        SpinnerAdapter adapter = (SpinnerAdapter) customSpinner.getAdapter();
        if (adapter == null) {
            return;
        }
        try {

            ArrayList<SpinnerItem> items = adapter.getSpinnerData();
            if (ListUtil.isValidArrayList(items)) {
                items = clearPreSelection(items);

                boolean found = false;
                int i = 0;
                for (SpinnerItem sp : items) {
                    if (sp == null) {
                        continue;
                    }
                    sp.selected = false;
                    // Items with a null dataItem can never be selected, even when their title
                    // matches; a null entry in a string list passed to getSpinnerDataForString
                    // produces such an item.
                    if (sp.dataItem != null && TextUtils.areTwoStringEqual(sp.displayItem.get(TITLE), identifier)) {
                        sp.selected = true;
                        found = true;
                    }
                    items.set(i, sp);
                    i++;

                    if (found) {
                        break;
                    }
                }
                adapter.setSpinnerData(items);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sets selected to false on every item in place and returns the same list. It does not skip
     * null entries.
     */
    private static ArrayList<SpinnerItem> clearPreSelection(ArrayList<SpinnerItem> items) {
        if (ListUtil.isValidArrayList(items)) {
            for (SpinnerItem i : items) {
                i.selected = false;
            }
        }
        return items;
    }

    /**
     * Empties the spinner, disables it, and shows placeHolderTitle as text after the 300 ms delay.
     * The disable must come after setSpinnerAdapter, which re-enables the spinner. The placeholder
     * matches no item because the list is empty, so only the text changes.
     */
    public static void disableSpinner(final Context context, MaterialSpinner sp, String placeHolderTitle) {
        if (context == null || sp == null) {
            return;
        }
        setSpinnerAdapter(context, sp, getSpinnerDataForString(new ArrayList<>()), null);
        sp.setEnabled(false);
        setSpinnerDefaultData(sp, placeHolderTitle);
    }

    /**
     * True only for a non-null spinner whose current text passes TextUtils.isValidValues. The
     * check uses the displayed text, not the adapter's selected flag.
     */
    public static boolean isValidSpinnerSelection(final MaterialSpinner spinner) {
        return spinner != null && TextUtils.isValidValues(spinner.getText().toString());
    }

    /**
     * Looks up the cross icon under the given container in the activity and shows or hides it. It
     * works independently of the text watcher, which may override it on the next text change.
     */
    public static void showCrossImage(final FragmentActivity context, int fletSpinnerId, boolean show) {
        if (context == null) {
            return;
        }
        LinearLayout layout = context.findViewById(fletSpinnerId);
        ImageView crossImage = layout.findViewById(R.id.imgDateCross);
        if (crossImage != null) {
            crossImage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same as getCustomSpinner, but the container is looked up inside the given parent view, such
     * as a dialog's content. The activity is used only for hint styling and as the adapter
     * context. Focusability and the shared touch/focus handler are left unchanged.
     */
    public static MaterialSpinner getCustomSpinnerForDialog(final FragmentActivity activity, View parent,
                                                            String title, int layoutId, boolean isRequired,
                                                            final SpinnerCrossClickListener crossClickListener) {
        LinearLayout layout = parent.findViewById(layoutId);
        FloatLabeledEditText fletSpinner = layout.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner customMaterialSpinner = fletSpinner.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextUtils.getInputTextSize());
        fletSpinner.setHint(Util.getSpannedString(activity, title, isRequired));

        //set empty data
        setEmptySpinnerAdapter(activity,customMaterialSpinner);

        ImageView imgDateCross = layout.findViewById(R.id.imgDateCross);
        if (crossClickListener != null) {
            imgDateCross.setOnClickListener(v -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        imgDateCross.setVisibility(View.GONE);
                        if (customMaterialSpinner.getAdapter() != null) {
                            ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return customMaterialSpinner;
    }

    /**
     * for dialog created using Dialog
     */
    public static MaterialSpinner getCustomSpinnerForDialogObject(final FragmentActivity activity, Dialog parent,
                                                                  String title, int layoutId, boolean isRequired) {
        // Looks the container up through Dialog.findViewById, so the dialog's content must already
        // be set. No cross icon is wired.
        LinearLayout layout = parent.findViewById(layoutId);
        FloatLabeledEditText fletSpinner = layout.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner customMaterialSpinner = fletSpinner.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextUtils.getInputTextSize());
        fletSpinner.setHint(Util.getSpannedString(activity, title, isRequired));

        //set empty data
        setEmptySpinnerAdapter(activity,customMaterialSpinner);

        return customMaterialSpinner;
    }

    /**
     * Sets only the item click listener, without replacing the adapter
     */
    public static void setSpinnerListener(final MaterialBetterSpinner customSpinner, final SpinnerItemClickListener listener) {
        if (customSpinner != null) {
            customSpinner.setOnItemClickListener((parent, view, position, id) -> {

                SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);

                //set selection
                SpinnerUtil.setSpinnerSelection(customSpinner, item.displayItem.get(TITLE));

                if (listener != null) {
                    listener.onItemClicked(item);
                }
            });
        }
    }

    /**
     * Builds a boxed spinner with a label above it
     */
    public static MaterialSpinner getCustomSpinnerMaterial(final FragmentActivity context, int dropDownImage,
                                                           String title, int layoutId, boolean isRequired,
                                                           final SpinnerCrossClickListener crossClickListener) {
        // Builds a boxed spinner with a plain TextView label. The hint is the app's "select"
        // string and the background is the boxed edit-text drawable. A required field is shown by
        // colouring the label red rather than by a styled hint; an optional one keeps the label's
        // layout colour.
        LinearLayout layout = context.findViewById(layoutId);
        TextView tvLabel = layout.findViewById(R.id.tvLabel);
        MaterialSpinner customMaterialSpinner = layout.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        customMaterialSpinner.setHint(context.getString(R.string.select));
        customMaterialSpinner.setBackground(null);
        customMaterialSpinner.setBackground(context.getDrawable(R.drawable.edit_text_box_bg));
        tvLabel.setText(title);

        if (isRequired) tvLabel.setTextColor(ColorUtil.getColor(context, com.zaltero.uiextensions.R.color.required_red));
        // -1 means no icon; any other value is used as a drawable resource shown left of the
        // label.
        if (dropDownImage != -1) {
            tvLabel.setCompoundDrawablePadding(10);
            tvLabel.setCompoundDrawablesWithIntrinsicBounds(dropDownImage, 0, 0, 0);
        }

        //set empty data
        setEmptySpinnerAdapter(context, customMaterialSpinner);

        ImageView imgDateCross = layout.findViewById(R.id.imgDateCross);
        if (crossClickListener != null) {
            imgDateCross.setOnClickListener(v -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        imgDateCross.setVisibility(View.GONE);
                        if (customMaterialSpinner.getAdapter() != null) {
                            ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return customMaterialSpinner;
    }

    /**
     * Same as the three-argument disableSpinner, but no placeholder text is set, so whatever text
     * the spinner already shows stays visible while it is disabled.
     */
    public static void disableSpinner(final Context context, MaterialSpinner sp) {
        if (context == null) {
            return;
        }
        setSpinnerAdapter(context, sp, getSpinnerDataForString(new ArrayList<>(0)), null);
        sp.setEnabled(false);
    }

    /**
     * get spinner Item from dataItem object
     */
    public static SpinnerItem getSpinnerItem(Object dataItem) {
        // The shown title is dataItem.toString(), so a null dataItem throws NullPointerException
        // here. The original object is kept as dataItem so click listeners can cast it back to its
        // type.
        SpinnerItem item = new SpinnerItem();
        item.displayItem.put(TITLE, dataItem.toString());
        item.dataItem = dataItem;
        return item;
    }

    /**
     * Builds spinner items from the given strings
     */
    public static ArrayList<SpinnerItem> getSpinnerDataForString(final ArrayList<String> dataList) {
        // Each string serves as both the shown title and the data item. Order is preserved. When
        // ListUtil.isValidList rejects the input, an empty list is returned instead of null.
        if (ListUtil.isValidList(dataList)) {
            ArrayList<SpinnerItem> spinnerData = new ArrayList<>(dataList.size());
            for (String item : dataList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put(TITLE, item);
                spinnerItem.dataItem = item;
                spinnerData.add(spinnerItem);
            }
            return spinnerData;
        }
        return getSpEmptyItem();
    }

    /**
     * Collects each room's title in list order and returns an empty list, never null, when the
     * input is rejected by ListUtil.isValidList. The result is meant to be passed through
     * getSpinnerDataForString.
     */
    public static ArrayList<String> getSpinnerDataFrom(final ArrayList<TriageDataModel.TriageRoom> rooms) {
        ArrayList<String> roomData = new ArrayList<>();
        if (ListUtil.isValidList(rooms)) {
            for (TriageDataModel.TriageRoom singleRoom : rooms) {
                roomData.add(singleRoom.title);
            }
        }
        return roomData;
    }

    /**
     * Updates the hint according to whether the field is required
     */
    public static void updateRequiredToOptional(final FragmentActivity activity, final String hint,
                                                int layoutId, boolean isRequired) {
        // Re-renders the floating-label hint with the given required flag. It does nothing when
        // the container or its floating label is not found, so it is safe to call for layouts of
        // other shapes.
        LinearLayout layout = activity.findViewById(layoutId);
        if (layout != null) {
            FloatLabeledEditText fletSpinner = layout.findViewById(R.id.floatLabelSpinner);
            if (fletSpinner != null) {
                fletSpinner.setHint(Util.getSpannedString(activity, hint, isRequired));
            }
        }
    }

    /*Spinner items for the facility locations*/
    public static ArrayList<SpinnerItem> getLocationSpinnerData() {
        // Reads the facilities from the AppointSettingModel singleton only after
        // isValidLocationData passes; otherwise it returns an empty list. Each item shows the
        // facility name and keeps the Facility object as dataItem.
        ArrayList<SpinnerItem> itemList = new ArrayList<>();
        if (AppointSettingModel.getInstance().isValidLocationData()) {
            for (Facility location : AppointSettingModel.getInstance().response.data.facility) {
                SpinnerItem item = new SpinnerItem();
                item.displayItem.put(TITLE, location.name);
                item.dataItem = location;
                itemList.add(item);
            }
        }
        return itemList;
    }

    /**
     * For Send Fax Custom Dialog
     */
    public static MaterialSpinner getCustomSpinnerForFaxDialog(final FragmentActivity activity,
                                                               View parent, String title, boolean isRequired) {
        // Here the spinner is obtained from the floating label's getSpinner() rather than by id,
        // and the container id is fixed to floatLabelSpinner inside parent.
        FloatLabeledEditText fletSpinner = parent.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner customMaterialSpinner = fletSpinner.getSpinner();
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextUtils.getInputTextSize());
        fletSpinner.setHint(Util.getSpannedString(activity, title, isRequired));

        //set empty data
        setEmptySpinnerAdapter(activity,customMaterialSpinner);
        return customMaterialSpinner;
    }

    /**
     * Wraps each object through getSpinnerItem, so titles come from toString. A null element
     * throws NullPointerException, and an input rejected by ListUtil.isValidList yields an empty
     * list.
     */
    public static ArrayList<SpinnerItem> getSpinnerData(final ArrayList<?> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<SpinnerItem> spinnerData = new ArrayList<>(list.size());
            for (Object item : list) {
                spinnerData.add(getSpinnerItem(item));
            }
            return spinnerData;
        }
        return getSpEmptyItem();
    }

    /**
     * A click listener whose callback is onSpinnerItemClicked.
     */
    public abstract static class OnSpinnerItemSelected implements SpinnerItemClickListener {
        public abstract void onSpinnerItemClicked(SpinnerItem item);

        @Override
        public void onItemClicked(SpinnerItem spinnerItem) {
            onSpinnerItemClicked(spinnerItem);
        }
    }

    /**
     * A click listener whose callback is onSelected.
     */
    public abstract static class onSelectedItemListener implements SpinnerItemClickListener {
        public abstract void onSelected(SpinnerItem item);

        @Override
        public void onItemClicked(SpinnerItem spinnerItem) {
            onSelected(spinnerItem);
        }
    }

    /**
     * A click listener whose callback is onItemSelected.
     */
    public abstract static class Callback implements SpinnerItemClickListener {
        public abstract void onItemSelected(SpinnerItem item);

        @Override
        public void onItemClicked(SpinnerItem spinnerItem) {
            onItemSelected(spinnerItem);
        }
    }
}
