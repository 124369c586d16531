/*
 * Finds AutoCompleteTextView fields inside inflated layouts and wires them up. The getters find a
 * parent view by id, through AQuery or a row view, and set the field's hint on a
 * FloatLabeledEditText or on the field itself. Most of them set threshold 3 and assign a new id
 * from the shared counter InputUtil.sFieldsIdCount. The show/hide helpers toggle a spinner, a
 * search image and a cross image that sit in the same parent, so callers pass them the same parent
 * id they gave the getter. The setWithLocalData family installs a LocalDataAdapter over a caller's
 * list and opens the dropdown after a posted delay, and setDefaultData writes a value later
 * through a Handler.
 */
package util.utilities.autoCompleteTextUtil;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.Fax.utils.FaxUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.DateTimeUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.InputUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteCrossListener;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteListener;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteSelected;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Holds static helpers plus one private instance method, addNewPatientRow. The only mutable state
 * touched here is outside any instance: the static flag FaxUtil.sIsToForFax and the static counter
 * InputUtil.sFieldsIdCount.
 */
public class AutoCompleteUtil {

    /**
     * Key strings shared with callers. ID and the keys from BILL_TYPE on are not final, so any
     * code can reassign them at runtime, unlike the final keys in between.
     */
    public static String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String NPI = "npi";
    public static final String DEA = "dea";
    public static final String FIRST_NAME = "fname";
    public static final String LAST_NAME = "lname";
    public static final String TITLE = "title";
    public static final String CITY = "city";
    public static final String ADDRESS1 = "street";
    public static final String ADDRESS2 = "streetb";
    public static final String STATE = "state";
    public static final String ZIP = "zip";
    public static final String OBJECT = "object";
    /**
     * Milliseconds waited before showDropDown in setLocalAdapter and in the four-argument
     * setWithLocalData. setWithLocalDataFBulk uses its own 50 ms and 10 ms delays instead.
     */
    public static final int DELAY_MILLIS = 350;

    public static String BILL_TYPE = "billtype";
    public static String SPECIALITY = "specialty";
    public static String SPECIALITY_ID = "specialty_id";
    public static String PHONE = "phone";
    public static String PHONE_CELL = "phonecell";
    public static String NAME = "name";
    public static String CODE = "code";
    public static String FEE = "fee";
    public static String FORMAT = "format";
    public static String DESCRIPTION = "description";
    public static String IMG_ID = "img_id";
    public static String PT_IMG_ID = "pt_img_id";
    public static String PID = "pid";
    public static String EMAIL = "email";
    public static String SEX = "sex";
    public static String FAX = "fax";
    public static String LOCATION = "location";
    public static String LINK = "link";
    public static String RCOPIA_USERNAME = "rcopia_username";

    /*=====================================*
     *=          AUTO COMPLETE TV         =*
     *=====================================*/
    public static AutoCompleteTextView getCustomAutoCompleteTv(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        // parentV must resolve to a FrameLayout holding a FloatLabeledEditText with id
        // autoCompleteFloatLabeled. Any other view type makes this cast throw ClassCastException.
        FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
        FloatLabeledEditText floatLabeledAutoCompleteTv = frameLayout.findViewById(R.id.autoCompleteFloatLabeled);
        floatLabeledAutoCompleteTv.setHint(Util.getSpannedString(aQuery.getContext(), tag, isRequired));
        AutoCompleteTextView autoCompleteTextView = floatLabeledAutoCompleteTv.findViewById(R.id.customAutoCompleteTv);
        // Filtering starts only after three characters. The local-data setters later lower this to
        // 0 on the fields they handle.
        autoCompleteTextView.setThreshold(3);
        // Resets the shared static fax flag every time this getter runs, so whatever value another
        // screen left in it is cleared when this field is built.
        FaxUtil.sIsToForFax = false;
        return autoCompleteTextView;
    }

    /**
     * Unlike getCustomAutoCompleteTv, the label TextView always reads "Patient", marked per
     * isRequired. tag becomes the field's own plain hint instead of a floating label.
     */
    public static AutoCompleteTextView getCustomAutoCompleteTvOckMed(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
        TextView lableTv = frameLayout.findViewById(R.id.tvLabel);

        lableTv.setText(Util.getSpannedString(aQuery.getContext(), "Patient", isRequired));
        AutoCompleteTextView autoCompleteTextView = frameLayout.findViewById(R.id.customAutoCompleteTv);
        autoCompleteTextView.setHint(tag);
        autoCompleteTextView.setThreshold(3);
        FaxUtil.sIsToForFax = false;
        return autoCompleteTextView;
    }

    /**
     * The parent must be a LinearLayout whose child spinnerVisitReason is the FrameLayout given to
     * getAutoCompleteLayout. Threshold and id are set only when that lookup returns a field.
     */
    public static AutoCompleteTextView getFloatingAutoCompleteParentTv(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        LinearLayout linearLayout = (LinearLayout) aQuery.id(parentV).getView();
        FrameLayout frameLayout = linearLayout.findViewById(R.id.spinnerVisitReason);
        AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, tag, isRequired);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setThreshold(3);
            // Pre-increments the shared counter, so a stored count of 41 gives this field id 42
            // and leaves 42 stored. Fields built on any screen draw from this one sequence.
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }

    /**
     * Same steps as getFloatingAutoCompleteParentTv, but parentV itself must be the FrameLayout
     * container.
     */
    public static AutoCompleteTextView getFloatingAutoCompleteTv(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
        AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, tag, isRequired);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setThreshold(3);
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }

    /**
     * Runs the same steps as getFloatingAutoCompleteTv; focus is not changed anywhere in this
     * method.
     */
    public static AutoCompleteTextView getFloatingAutoCompleteTvNoFocus(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
        AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, tag, isRequired);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setThreshold(3);
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }

    /**
     * Finds the container inside a given row or inflated view rather than through AQuery. tag is
     * set as a plain hint on the field, so isRequired has no effect here.
     */
    public static AutoCompleteTextView getFloatingAutoCompleteRowViewTv(View rowView, int parentV, String tag, boolean isRequired) {
        FrameLayout frameLayout = rowView.findViewById(parentV);
        AutoCompleteTextView autoCompleteTextView = frameLayout.findViewById(R.id.customAutoCompleteTv);
        autoCompleteTextView.setHint(tag);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setThreshold(3);
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }

    /**
     * The parent must be a LinearLayout whose child with id auto_tv is the FrameLayout container.
     */
    public static AutoCompleteTextView getAutoTvFromParentV(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        LinearLayout linearLayout = (LinearLayout) aQuery.id(parentV).getView();
        FrameLayout frameLayout = linearLayout.findViewById(R.id.auto_tv);
        AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, tag, isRequired);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setThreshold(3);
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }

    /**
     * Shared lookup for the floating getters. tag must be non-null because isEmpty is called on
     * it. An empty tag leaves the current hint alone, which is why the cross click handler passes
     * "" just to reach the field. The edit text is cast, so the layout must hold an
     * AutoCompleteTextView there.
     */
    private static AutoCompleteTextView getAutoCompleteLayout(FrameLayout frameLayout, String tag, boolean isRequired) {
        FloatLabeledEditText floatLabeledAutoCompleteTv = frameLayout.findViewById(R.id.autoCompleteFloatLabeled);
        if (!tag.isEmpty()) {
            SpannableStringBuilder spannableStringBuilder = Util.getSpannedString(frameLayout.getContext(), tag, isRequired);
            // A null result from Util.getSpannedString leaves the existing hint in place.
            if (spannableStringBuilder != null) {
                floatLabeledAutoCompleteTv.setHint(spannableStringBuilder);
            }
        }
        return (AutoCompleteTextView) floatLabeledAutoCompleteTv.getEditText();
    }

    /**
     * Re-applies the floating label with the given isRequired flag. The parent may be a
     * LinearLayout or a FrameLayout; any other type, a missing parent or a tag rejected by
     * TextUtils.isTextValid leaves the hint unchanged.
     */
    public static void updateRequiredToOptional(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        View viewById = aQuery.id(parentV).getView();
        FloatLabeledEditText floatLabeledEditText = null;
        if (viewById != null) {
            if (viewById instanceof LinearLayout) {
                floatLabeledEditText = ((LinearLayout) viewById).findViewById(R.id.autoCompleteFloatLabeled);
            } else if (viewById instanceof FrameLayout) {
                floatLabeledEditText = ((FrameLayout) viewById).findViewById(R.id.autoCompleteFloatLabeled);
            }
        }
        if (TextUtils.isTextValid(tag) && viewById != null) {
            SpannableStringBuilder spannableStringBuilder = Util.getSpannedString(viewById.getContext(), tag, isRequired);
            if (floatLabeledEditText != null) {
                floatLabeledEditText.setHint(spannableStringBuilder);
            }
        }
    }

    /**
     * Puts the label text on tvLabel with the icon drawn on its left and 10 px of padding.
     * spinnerVisitReason is then used as the field container, and tag becomes the plain hint of
     * the inner field.
     */
    public static AutoCompleteTextView getFloatingAutoCompleteTvOckMed(AQuery aQuery, int parentV, int imageResId, String lableTv, String tag, boolean isRequired) {
        LinearLayout linearLayout = (LinearLayout) aQuery.id(parentV).getView();
        TextView lableTextView = linearLayout.findViewById(R.id.tvLabel);
        lableTextView.setText(Util.getSpannedStringOckMed(aQuery.getContext(), lableTv, isRequired));
        lableTextView.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
        lableTextView.setCompoundDrawablePadding(10);
        FrameLayout frameLayout = linearLayout.findViewById(R.id.spinnerVisitReason);
        AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayoutOckMed(frameLayout, tag, isRequired);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setThreshold(3);
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }

    /**
     * Finds customAutoCompleteTv directly in the container and sets tag as its hint; isRequired is
     * not used.
     */
    private static AutoCompleteTextView getAutoCompleteLayoutOckMed(FrameLayout frameLayout, String tag, boolean isRequired) {
        AutoCompleteTextView autoCompleteTextView = frameLayout.findViewById(R.id.customAutoCompleteTv);
        autoCompleteTextView.setHint(tag);
        return autoCompleteTextView;
    }

    /**
     * Starts the spinning progress view in the field container. A null aQuery, container or
     * spinner skips the step quietly, but a container that is not a FrameLayout still throws on
     * the cast.
     */
    public static void showAutoCompleteProgressView(AQuery aQuery, int parentV) {
        if (aQuery != null) {
            FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
            if (frameLayout != null) {
                CircleProgressView autoCompleteCircleView = frameLayout.findViewById(R.id.autoCompleteCircleView);
                if (autoCompleteCircleView != null) {
                    autoCompleteCircleView.setShowTextWhileSpinning(false);
                    autoCompleteCircleView.spin();
                    autoCompleteCircleView.setSpinSpeed(5f);
                    autoCompleteCircleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Works like showAutoCompleteProgressView, but finds the container under a given view for rows
     * or layouts that AQuery does not cover.
     */
    public static void showAutoTvProgWView(View view, int parentId) {
        if (view != null) {
            FrameLayout frameLayout = view.findViewById(parentId);
            if (frameLayout != null) {
                CircleProgressView autoCompleteCircleView = frameLayout.findViewById(R.id.autoCompleteCircleView);
                if (autoCompleteCircleView != null) {
                    autoCompleteCircleView.setShowTextWhileSpinning(false);
                    autoCompleteCircleView.spin();
                    autoCompleteCircleView.setSpinSpeed(5f);
                    autoCompleteCircleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reverses showAutoCompleteProgressView: it stops the spin, clears any animation and sets GONE
     * so the spinner takes no space. Any exception here, a null aQuery or a failed cast included,
     * is logged rather than thrown.
     */
    public static void hideAutoCompleteProgressView(AQuery aQuery, int parentV) {
        try {
            FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
            if (frameLayout != null) {
                CircleProgressView autoCompleteCircleView = frameLayout.findViewById(R.id.autoCompleteCircleView);
                if (autoCompleteCircleView != null) {
                    autoCompleteCircleView.stopSpinning();
                    autoCompleteCircleView.clearAnimation();
                    autoCompleteCircleView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * View-based pair of hideAutoCompleteProgressView. A null view throws NullPointerException
     * inside the try, and the catch logs it.
     */
    public static void hideAutoTvProgWView(View view, int parentId) {
        try {
            FrameLayout frameLayout = view.findViewById(parentId);
            if (frameLayout != null) {
                CircleProgressView autoCompleteCircleView = frameLayout.findViewById(R.id.autoCompleteCircleView);
                if (autoCompleteCircleView != null) {
                    autoCompleteCircleView.stopSpinning();
                    autoCompleteCircleView.clearAnimation();
                    autoCompleteCircleView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the search image. The container must hold customAutoCompleteImageView, since the
     * lookup result is used without a null check.
     */
    public static void showAutoCompleteImage(AQuery aQuery, int parentV) {
        if (aQuery != null) {
            FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
            if (frameLayout != null) {
                frameLayout.findViewById(R.id.customAutoCompleteImageView).setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hideAutoCompleteImage(AQuery aQuery, int parentV) {
        if (aQuery != null) {
            FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
            if (frameLayout != null) {
                frameLayout.findViewById(R.id.customAutoCompleteImageView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row-view counterpart of hideAutoCompleteImage, for fields found under a list row instead of
     * through AQuery.
     */
    public static void hideAutoCompleteImageTriage(View rowView, int parentV) {

        if (rowView != null) {
            FrameLayout frameLayout = rowView.findViewById(parentV);
            if (frameLayout != null) {
                frameLayout.findViewById(R.id.customAutoCompleteImageView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the cross image. When onClick is true, a tap clears the text, shows the keyboard,
     * hides the cross and then notifies the listener, in that order. With onClick false, the icon
     * becomes visible and any click listener set earlier stays as it was.
     */
    public static void showAutoCompleteCrossImage(final AQuery aQuery, final int parentV, boolean onClick, AutoCompleteCrossListener autoCompleteCrossListener) {
        if (aQuery != null) {
            FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
            if (frameLayout != null) {
                frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(View.VISIBLE);
                if (onClick) {
                    try {
                        frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setOnClickListener(view -> {
                            // Passing an empty tag makes getAutoCompleteLayout skip the hint
                            // update, so this call only fetches the field and leaves its label
                            // unchanged.
                            AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, "", false);
                            if (autoCompleteTextView != null) {
                                // Clearing the text fires any attached text watchers, such as one
                                // added by setAfterTextChangeListener, before the cross is hidden.
                                autoCompleteTextView.setText("");
                                KeyBoardUtil.showKeyboard(autoCompleteTextView);
                            }
                            hideAutoCompleteCrossImage(aQuery, parentV);
                            if (autoCompleteCrossListener != null) {
                                autoCompleteCrossListener.onCrossClicked();
                            }
                        });
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Callers must pass a non-null aQuery whose parentV resolves to a FrameLayout containing
     * customAutoCompleteCrossImage, because no null checks run here.
     */
    public static void hideAutoCompleteCrossImage(AQuery aQuery, int parentV) {
        FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
        frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(View.GONE);
    }

    /**
     * The adapter behind autoTv must supply AutoCompleteObject items, or the cast throws
     * ClassCastException on click. A null item or a null listener ends the click with no callback.
     */
    public static void setItemListener(AutoCompleteTextView autoTv, OnAutoCompleteListener autoCompleteListener) {
        autoTv.setOnItemClickListener((adapterView, view, i, l) -> {
            AutoCompleteObject autoCompleteObject = (AutoCompleteObject) adapterView.getItemAtPosition(i);
            if (autoCompleteObject != null && autoCompleteListener != null) {
                autoCompleteListener.onItemClicked(autoCompleteObject);
            }
        });
    }

    /**
     * Calls performDone after every edit, including programmatic setText calls such as the cross
     * clear or setDefaultData. super.afterTextChanged keeps whatever InputTextWatcher does by
     * default.
     */
    public static void setAfterTextChangeListener(AutoCompleteTextView customAutoCompleteTv, OnDoneListener onDoneListener) {
        customAutoCompleteTv.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (onDoneListener != null) {
                    onDoneListener.performDone();
                }
            }
        });
    }

    /**
     * Does nothing when the view is null or its popup is not showing.
     */
    public static void dismissDropDown(AutoCompleteTextView autoTv) {
        if (autoTv != null && autoTv.isPopupShowing()) {
            autoTv.dismissDropDown();
        }
    }

    /**
     * Here the container is a LinearLayout. The cross is shown and the search image hidden right
     * away. With onClick true, a tap on the cross clears autoTv, shows the keyboard, swaps back to
     * the search image and then calls the listener. autoTv is passed in rather than looked up
     * under parentV.
     */
    public static void showAutoCompleteCrossImageForOakMEd(final AQuery aQuery, AutoCompleteTextView autoTv, final int parentV, boolean onClick, AutoCompleteCrossListener autoCompleteCrossListener) {
        if (aQuery == null || autoTv == null) return;
        LinearLayout linearLayout = (LinearLayout) aQuery.id(parentV).getView();
        if (linearLayout != null) {
            toggleCrossSearchImgForOakMed(aQuery, parentV, false);
            if (onClick) {
                try {
                    linearLayout.findViewById(R.id.customAutoCompleteCrossImage).setOnClickListener(view -> {
                        if (autoTv != null) {
                            autoTv.setText("");
                            KeyBoardUtil.showKeyboard(autoTv);
                        }
                        toggleCrossSearchImgForOakMed(aQuery, parentV, true);
                        if (autoCompleteCrossListener != null) {
                            autoCompleteCrossListener.onCrossClicked();
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Keeps the search and cross images mutually exclusive: true shows search and hides the cross,
     * false does the reverse.
     */
    public static void toggleCrossSearchImgForOakMed(AQuery aQuery, int parentV, boolean isShowSeach) {
        if (aQuery == null) {
            return;
        }
        LinearLayout frameLayout = (LinearLayout) aQuery.id(parentV).getView();
        if (frameLayout != null) {
            frameLayout.findViewById(R.id.customAutoCompleteImageView).setVisibility(isShowSeach ? View.VISIBLE : View.GONE);
            frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(isShowSeach ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Changes only the cross image and leaves the search image as it is: true hides the cross,
     * false shows it.
     */
    public static void toggleCrossSearchImgForOakMedOnly(AQuery aQuery, int parentV, boolean isShowSeach) {
        if (aQuery == null) {
            return;
        }
        LinearLayout frameLayout = (LinearLayout) aQuery.id(parentV).getView();
        if (frameLayout != null) {
            frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(isShowSeach ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds one highlighted patient row under a wrapper tagged with tag and appends it to
     * parentView. The row holds a photo, the name, a subtitle and an optional cross. A tap on the
     * cross removes the first view found under parentView with that tag, so with duplicate tags an
     * earlier row is removed instead of this one.
     */
    private void addNewPatientRow(FragmentActivity mActivity, final LinearLayout parentView, final Patient data, String tag, boolean showCrossButton) {
        int padding = Util.pxToDp(mActivity, 20);
        int iconSize = Util.dpToPx(mActivity, 40);

        // Parent Layout
        LinearLayout rowParent = new LinearLayout(mActivity);
        rowParent.setOrientation(LinearLayout.VERTICAL);
        rowParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rowParent.setTag(tag);

        // Main Content Layout
        LinearLayout rowLayout = new LinearLayout(mActivity);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setPadding(padding, padding, padding, padding);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rowLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.row_highlight));
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);


        // Patient image
        RoundedImageView rivPatientPhoto = new RoundedImageView(mActivity);
        LinearLayout.LayoutParams icParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // The same params object is later given to the cross ImageView, so both icons share the 40
        // dp size and the 10 px margins.
        icParams.setMargins(10, 10, 10, 10);

        rivPatientPhoto.setBackgroundResource(R.drawable.cross);
        rivPatientPhoto.setBorderColor(ContextCompat.getColor(mActivity, R.color.home_pt_name));
        rivPatientPhoto.setOval(true);
        rivPatientPhoto.setLayoutParams(icParams);
        // The photo is fetched by the patient's pid through BaseService.downloadImageWithVolley,
        // with male_contact_picture_circle passed as the default drawable.
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(data.pid), rivPatientPhoto, R.drawable.male_contact_picture_circle);
        rowLayout.addView(rivPatientPhoto);

        // Text layout
        LinearLayout linearLayoutTV = new LinearLayout(mActivity);
        linearLayoutTV.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column fill the space left between the photo and
        // the cross.
        LinearLayout.LayoutParams txParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        txParams.setMargins(10, 0, 0, 0);
        linearLayoutTV.setLayoutParams(txParams);

        // Name textview
        TextView rowTitleTextView = new TextView(mActivity);
        LinearLayout.LayoutParams txTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowTitleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.summary_text_color));
        rowTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rowTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        rowTitleTextView.setLayoutParams(txTvParams);
        rowTitleTextView.setText(data.getName());
        linearLayoutTV.addView(rowTitleTextView);

        // Gender, DOB, Age sub text view
        TextView rowSubTitleTextView = new TextView(mActivity);
        rowSubTitleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.summary_text_color));
        rowSubTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rowSubTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        rowSubTitleTextView.setLayoutParams(txTvParams);

        // Joins the parts that are present. Gender "F", a valid DOB D and age "40" give "F, D
        // (40)", with D reformatted from yyyy-MM-dd to MM/dd/yyyy. With no gender the result is "D
        // (40)", and age alone is shown bare as "40".
        String subTitle = "";
        if (data.gender != null && !data.gender.isEmpty()) {
            subTitle = data.gender;
        }
        if (TextUtils.isValidValues(data.getPatientDoB())) {
            if (subTitle.isEmpty()) {
                subTitle = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.getPatientDoB());
            } else {
                subTitle += ", " + DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.getPatientDoB()) + "";
            }
        }
        if (data.age != null && !data.age.isEmpty()) {
            if (subTitle.isEmpty()) {
                subTitle = data.age;
            } else {
                subTitle += " (" + data.age + ")";
            }
        }
        rowSubTitleTextView.setText(subTitle);
        linearLayoutTV.addView(rowSubTitleTextView);

        // Add text view to main content layout
        rowLayout.addView(linearLayoutTV);

        // Cross image
        ImageView ivCross = new ImageView(mActivity);
        ivCross.setBackgroundResource(R.drawable.cross);
        ivCross.setLayoutParams(icParams);
        ivCross.setTag(tag);
        // The cross is always created, tagged and given a click listener; showCrossButton only
        // decides whether it is added to the row.
        if (showCrossButton) {
            rowLayout.addView(ivCross);
        }
        ivCross.setOnClickListener(crossView -> {
            try {
                if (parentView.findViewWithTag(crossView.getTag()) != null) {
                    parentView.removeView(parentView.findViewWithTag(crossView.getTag()));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });

        // Add row separator
        View rowSeparator = new View(mActivity);
        // Appends a 20 px transparent strip after each row to space rows apart.
        LinearLayout.LayoutParams rowSeparatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        rowSeparator.setBackgroundColor(Color.TRANSPARENT);
        rowSeparator.setLayoutParams(rowSeparatorParams);

        rowParent.addView(rowLayout);
        rowParent.addView(rowSeparator);
        parentView.addView(rowParent);
    }

    /**
     * Must be called on a thread that has a Looper, because new Handler() binds to it. After 400
     * ms it sets defText while the adapter's searchable flag is false, then sets the flag back to
     * true. Focus is cleared 300 ms after that. A null defText is written as "null" because of the
     * string concatenation.
     */
    public static void setDefaultData(final AutoCompleteTextView autoTv, AutoCompleteAdapterUtil autoCompleteAdapterUtil, final String defText) {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (autoCompleteAdapterUtil == null || autoTv == null)
                return;
            autoCompleteAdapterUtil.setIsSearchable(false);
            autoTv.setText(defText + "");
            autoCompleteAdapterUtil.setIsSearchable(true);
            autoTv.postDelayed(autoTv::clearFocus, 300);
        }, 400);

    }

    /**
     * Delegates wholly to setWithLocalDataOakMed, so both methods behave the same.
     */
    public static void setWithLocalData(FragmentActivity fragmentActivity, final AutoCompleteTextView autoTv, final ArrayList<?> dataList, String defText, final OnAutoCompleteSelected onAutoCompleteSelected) {
        setWithLocalDataOakMed(fragmentActivity, autoTv, dataList, defText, onAutoCompleteSelected);
    }

    /**
     * Makes autoTv a picker over a fixed in-memory list. It writes defText, caps the dropdown at
     * 40 percent of the height ViewScaler reports, and sets threshold 0 so the list can show at
     * any text length. Click and touch each install a fresh LocalDataAdapter and queue
     * showDropDown; a pick reports the item and then writes its string form as the text.
     */
    public static void setWithLocalDataOakMed(FragmentActivity mActivity, final AutoCompleteTextView autoTv, final ArrayList<?> dataList, String defText, final OnAutoCompleteSelected onAutoCompleteSelected) {
        if (autoTv != null) {
            autoTv.setText(defText + "");
            autoTv.setDropDownHeight(new ViewScaler(mActivity).getPixelsFromPercentageOfHeight(40));
            autoTv.setThreshold(0);

            autoTv.setOnClickListener(v -> setLocalAdapter(mActivity, autoTv, dataList));

            autoTv.setOnTouchListener((touchV, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Asks parent views, such as a scroll container, not to take over the rest of
                    // this gesture.
                    touchV.getParent().requestDisallowInterceptTouchEvent(true);
                    // Only a tap on an unfocused field enters this branch; for a focused field,
                    // the click listener above handles taps.
                    if (!touchV.hasFocus() && mActivity != null && ListUtil.isValidList(dataList)) {
                        autoTv.setAdapter(new LocalDataAdapter(mActivity, dataList));
                        if (!autoTv.isPopupShowing()) {
                            new Handler().postDelayed(autoTv::showDropDown, DELAY_MILLIS);
                        }
                        setLocalAdapter(mActivity, autoTv, dataList);
                    }
                }
                // Returning false lets the view's normal touch handling, including focus and
                // click, go on.
                return false;
            });

            autoTv.setOnItemClickListener((adapterView, view, i, l) -> {
                if (adapterView != null) {
                    Object dataObj = adapterView.getItemAtPosition(i);

                    if (onAutoCompleteSelected != null && dataObj != null && mActivity != null && ListUtil.isValidList(dataList)) {
                        LocalDataAdapter localDbAdapter = new LocalDataAdapter(mActivity, dataList);
                        autoTv.setAdapter(localDbAdapter);
                        onAutoCompleteSelected.onItemSelected(dataObj);
                        // The item's string form becomes the text. A pick whose toString is
                        // "Apple" leaves "Apple" in the field with the cursor after its fifth
                        // character.
                        String text = dataObj + "";
                        autoTv.setText(text);
                        autoTv.setSelection(text.length());
                        KeyBoardUtil.hideKeyboardView(autoTv);
                    }
                }
            });
        }
    }

    /**
     * Defers the click to a later message on the calling thread's looper, so it runs after the
     * current work and reaches the click listener the caller installed.
     */
    private static void performClick(AutoCompleteTextView autoTv) {
        new Handler().post(autoTv::performClick);
    }

    /**
     * Installs a LocalDataAdapter over dataList and, if no popup is showing yet, queues
     * showDropDown after DELAY_MILLIS. Wrapping the Handler in runOnUiThread binds it to the UI
     * thread's looper. A null activity or a list rejected by ListUtil.isValidList makes this a
     * no-op.
     */
    private static void setLocalAdapter(FragmentActivity mActivity, AutoCompleteTextView autoTv, ArrayList<?> dataList) {
        if (mActivity != null && ListUtil.isValidList(dataList)) {
            autoTv.setAdapter(new LocalDataAdapter(mActivity, dataList));
            if (!autoTv.isPopupShowing()) {
                mActivity.runOnUiThread(() -> new Handler().postDelayed(autoTv::showDropDown, DELAY_MILLIS));
            }
        }
    }

    /**
     * Like setWithLocalDataOakMed, but it leaves the current text alone and hides the keyboard
     * when a touch opens the list. A click that fails the activity or list check installs an empty
     * adapter. If the field already has focus, it posts a click so the list opens without a tap.
     */
    public static void setWithLocalData(FragmentActivity mActivity, final AutoCompleteTextView autoTv, final ArrayList<?> dataList, final OnAutoCompleteSelected onAutoCompleteSelected) {
        if (autoTv != null) {
            autoTv.setThreshold(0);
            autoTv.setDropDownHeight(new ViewScaler(mActivity).getPixelsFromPercentageOfHeight(40));

            autoTv.setOnClickListener(view -> {
                if (mActivity != null && ListUtil.isValidList(dataList)) {
                    autoTv.setAdapter(new LocalDataAdapter(mActivity, dataList));
                    mActivity.runOnUiThread(() -> new Handler().postDelayed(autoTv::showDropDown, DELAY_MILLIS));
                } else {
                    // An empty adapter leaves the dropdown with nothing to show when the activity
                    // is null or the list is invalid.
                    autoTv.setAdapter(new LocalDataAdapter(mActivity, new ArrayList<>()));
                }
            });

            autoTv.setOnTouchListener((touchV, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!touchV.hasFocus() && mActivity != null && ListUtil.isValidList(dataList)) {
                        autoTv.setAdapter(new LocalDataAdapter(mActivity, dataList));
                        mActivity.runOnUiThread(() -> new Handler().postDelayed(() -> {
                            autoTv.showDropDown();
                            KeyBoardUtil.hideKeyboardView(autoTv);
                        }, DELAY_MILLIS));
                    }
                }
                return false;
            });

            autoTv.setOnItemClickListener((adapterView, view, i, l) -> {
                if (adapterView != null) {
                    Object dataObj = adapterView.getItemAtPosition(i);
                    if (onAutoCompleteSelected != null && dataObj != null && mActivity != null && ListUtil.isValidList(dataList)) {
                        LocalDataAdapter localDbAdapter = new LocalDataAdapter(mActivity, dataList);
                        autoTv.setAdapter(localDbAdapter);
                        onAutoCompleteSelected.onItemSelected(dataObj);
                        String text = dataObj + "";
                        autoTv.setText(text);
                        autoTv.setSelection(text.length());
                        KeyBoardUtil.hideKeyboardView(autoTv);
                    }
                }
            });

            // A field that already has focus would skip the unfocused-touch branch above, so a
            // posted click opens the list at once.
            if (autoTv.hasFocus()) {
                Logger.log("setWithLocalData :: LAST FOCUS");
                performClick(autoTv);
            }
        }
    }

    /**
     * Variant of the four-argument setWithLocalData with shorter delays: 50 ms on click and 10 ms
     * on the first touch. Adapters are installed through autoTv.post, and the keyboard is hidden
     * 450 ms after a pick. A click with an invalid list does nothing here instead of installing an
     * empty adapter.
     */
    public static void setWithLocalDataFBulk(FragmentActivity mActivity, final AutoCompleteTextView autoTv, final ArrayList<?> dataList, final OnAutoCompleteSelected onAutoCompleteSelected) {
        if (autoTv != null) {
            autoTv.setThreshold(0);
            autoTv.setDropDownHeight(new ViewScaler(mActivity).getPixelsFromPercentageOfHeight(40));

            autoTv.setOnClickListener(view -> {
                if (mActivity != null && ListUtil.isValidList(dataList)) {
                    autoTv.setAdapter(new LocalDataAdapter(mActivity, dataList));
                    mActivity.runOnUiThread(() -> new Handler().postDelayed(autoTv::showDropDown, 50));
                }
            });

            autoTv.setOnTouchListener((touchV, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP && !touchV.hasFocus() && mActivity != null && ListUtil.isValidList(dataList)) {

                    // post queues the adapter swap ahead of the showDropDown delayed 10 ms below,
                    // so the list opens on the new adapter.
                    autoTv.post(() -> {
                        LocalDataAdapter localDataAdapter = new LocalDataAdapter(mActivity, dataList);
                        autoTv.setAdapter(localDataAdapter);
                    });

                    mActivity.runOnUiThread(() -> new Handler().postDelayed(() -> {
                        autoTv.showDropDown();
                        KeyBoardUtil.hideKeyboardView(autoTv);
                    }, 10));

                }
                return false;
            });

            autoTv.setOnItemClickListener((adapterView, view, i, l) -> {
                if (adapterView != null) {
                    Object dataObj = adapterView.getItemAtPosition(i);
                    if (onAutoCompleteSelected != null && dataObj != null && mActivity != null && ListUtil.isValidList(dataList)) {
                        // Because this swap is posted, it runs after the setText and setSelection
                        // below, not before them as in the other variants.
                        autoTv.post(() -> {
                            LocalDataAdapter localDataAdapter = new LocalDataAdapter(mActivity, dataList);
                            autoTv.setAdapter(localDataAdapter);
                        });

                        onAutoCompleteSelected.onItemSelected(dataObj);
                        String text = dataObj + "";
                        autoTv.setText(text);
                        autoTv.setSelection(text.length());
                        // Hiding the keyboard waits 450 ms, until after the posted adapter swap
                        // and the text update have run.
                        new Handler().postDelayed(() -> {
                            KeyBoardUtil.hideKeyboardView(autoTv);
                        }, 450);
                    }
                }
            });

            if (autoTv.hasFocus()) {
                Logger.log("setWithLocalData :: LAST FOCUS");
                performClick(autoTv);
            }
        }
    }

    /**
     * Writes defText after 350 ms without touching any adapter's searchable flag, so watchers and
     * filters react to it as they would to typed text. Focus is cleared 300 ms later, and a null
     * defText becomes "null".
     */
    public static void setDefaultData(final AutoCompleteTextView autoTv, final String defText) {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (autoTv != null) {
                autoTv.setText(defText + "");
                autoTv.postDelayed(autoTv::clearFocus, 300);
            }
        }, 350);
    }

    public static void setClearFocus(final AutoCompleteTextView autoTv) {
        if (autoTv != null) {
            autoTv.clearFocus();
        }
    }

    /**
     * Returns the text only when TextUtils.isTextValid accepts it; otherwise, or for a null view,
     * it returns "".
     */
    public static String getValueText(AutoCompleteTextView autoCompleteTextView) {
        return autoCompleteTextView != null && TextUtils.isTextValid(autoCompleteTextView.getText().toString()) ? autoCompleteTextView.getText() + "" : "";
    }

    /**
     * Same steps as getFloatingAutoCompleteTv, but the view with id customAutoCompleteTv is
     * returned as InstantAutoComplete, so the layout must use that class for it.
     */
    public static InstantAutoComplete getInstantFloatingAutoCompleteTv(AQuery aQuery, int parentV, String tag, boolean isRequired) {
        FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
        InstantAutoComplete instantAutoComplete = getInstantAutoCompleteLayout(frameLayout, tag, isRequired);
        if (instantAutoComplete != null) {
            instantAutoComplete.setThreshold(3);
            instantAutoComplete.setId(++InputUtil.sFieldsIdCount);
        }
        return instantAutoComplete;
    }

    private static InstantAutoComplete getInstantAutoCompleteLayout(FrameLayout frameLayout, String tag, boolean isRequired) {
        FloatLabeledEditText floatLabeledEditText = frameLayout.findViewById(R.id.autoCompleteFloatLabeled);
        if (!tag.isEmpty()) {
            floatLabeledEditText.setHint(Util.getSpannedString(frameLayout.getContext(), tag, isRequired));
        }
        return floatLabeledEditText.findViewById(R.id.customAutoCompleteTv);
    }

    /**
     * Replaces the floating label with tag in a single color over its full length:
     * summary_text_color when clickable, disable_auto_complete_color otherwise. Only tag's own
     * text is used, so any required marker added earlier through Util.getSpannedString is dropped.
     */
    public static void updateHintColor(AQuery aQuery, boolean clickable, int parentV, String tag) {
        if (aQuery != null) {
            FrameLayout frameLayout = (FrameLayout) aQuery.id(parentV).getView();
            if (frameLayout != null) {
                FloatLabeledEditText floatLabeledEditText = frameLayout.findViewById(R.id.autoCompleteFloatLabeled);
                if (floatLabeledEditText != null) {
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                    SpannableString hintSpannedString = new SpannableString(tag);

                    if (clickable) {
                        hintSpannedString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(aQuery.getContext(), R.color.summary_text_color)), 0, tag.length(), 0);
                        ssBuilder.append(hintSpannedString);
                    } else {
                        hintSpannedString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(aQuery.getContext(), R.color.disable_auto_complete_color)), 0, tag.length(), 0);
                        ssBuilder.append(hintSpannedString);
                    }
                    floatLabeledEditText.setHint(ssBuilder);
                }
            }
        }
    }

    /**
     * A pick listener whose callback is onItemSelect.
     */
    public abstract static class OnItemSelectListener implements OnAutoCompleteListener {
        /**
         * Subclasses handle a pick here; onItemClicked passes every clicked item straight to this
         * method.
         */
        public abstract void onItemSelect(AutoCompleteObject object);

        @Override
        public void onItemClicked(AutoCompleteObject item) {
            onItemSelect(item);
        }
    }
}
