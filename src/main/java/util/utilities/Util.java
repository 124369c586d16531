/*
 * Static helpers shared across the app's screens: date, number and duration formatting,
 * floating-label input fields, list height measurement, fragment back-stack navigation, bitmap
 * loading, printing, clipboard and share intents. Most methods are stateless and work on the
 * views, AQuery, context or activity passed in. The shared state is the last RefreshLayout wired
 * by the refresh-list helpers, the cached app name, and the id counter InputUtil.sFieldsIdCount
 * that the input builders increment. Input builders follow one path: find a FloatLabeledEditText,
 * set a hint colored by a getSpanned* helper, configure its inner etFloating through
 * getFloatingEditText or setEditText, then let type-specific helpers change input type, filters,
 * units or the clear-cross image. View helpers must run on the main thread, and setters that
 * install InputFilters replace any filters set before.
 */
package util.utilities;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.print.PrintHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.demievil.library.RefreshLayout;
import com.google.gson.Gson;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Facility;
import fragments.CareTeam.CareTeamUtil;
import fragments.eRx.models.ERXPayerModel;
import fragments.eRx.models.MedicationOptionModel;

import info.hoang8f.android.segmented.SegmentedGroup;

import interfaces.OnCopyTextToClipboardListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.OnDisableFieldListener;
import listener.OnPassDataListener;
import listener.inputField.InputTextWatcher;

import models.Patient;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.autoCompleteTextUtil.FloatingLabelAutoCompleteTextView;
import util.utilities.inputUtil.DecimalValueFilter;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.maskedEditTextUtil.MaskedEditText;

public class Util {

    /**
     * Direction strings; putDirKey and putDirOnly store such a value under "direction_key" in a
     * fragment's arguments bundle.
     */
    public static final String DIRECT_EFAX_SIGNED_ENC = "DirectionFromEFaxSignEnc";
    public static final String DIRECTION_SHARE_PAT_ENC_CHAT = "direction_chare_pat_enc_chat";
    public static final String DIRECTION_DIKTO_DRAFT_ENC = "direction_dikto_draft_encounter";
    public static final String DIRECTION_PAST_ENCOUNTER = "direction_past_encounter";
    private static final float INPUT_TEXT_SIZE = 15;
    /**
     * Public, mutable image size values. D_IMG_HEIGHT is computed once from IMG_HEIGHT when the
     * class loads (16.4 / 3 ≈ 5.47), so a later change to IMG_HEIGHT does not update it.
     */
    public static float IMG_WIDTH = 14.4f;
    public static float IMG_HEIGHT = 16.4f;
    public static float D_IMG_WIDTH = 10f;
    public static float D_IMG_HEIGHT = IMG_HEIGHT / 3;
    public static String SERVICE_TAG = "BackGroundServiceTag";
    public static String T_SERVICE_TAG = "TWBackGroundServiceTag";
    public static String T_RINGTONE_TAG = "TWbgRingtoneServiceTag";
    public static String SPACE = " ";
    /**
     * Holds the RefreshLayout wired by the most recent getRefreshLayoutListView or
     * getRefreshLayoutExpandListView call. It is process-wide, so when a second screen calls
     * either method, getRefreshLayout returns that screen's layout from then on.
     */
    private static RefreshLayout mRefreshLayout;
    /**
     * Longest-side threshold in pixels for getThumbnail: images up to 500 px decode at full size,
     * and larger ones are downsampled by a power of two.
     */
    private static final int THUMBNAIL_SIZE = 500;
    /**
     * Minus one minute in milliseconds (-60000). getTimeZone divides a millisecond offset by it,
     * giving minutes with the sign reversed.
     */
    private static final int TIME_D = -1000 * 60;

    /**
     * Phone pattern used by getFormattedPhone: an optional "+" with one or two digits and a space,
     * then three digits optionally in parentheses, a space, dot or hyphen, three digits, another
     * such separator, and four digits.
     */
    private static final String matcher = "^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]\\d{3}[\\s.-]\\d{4}$";

    // date values treated as empty
    private static final List<String> sEmptyDate = Arrays.asList(DateTimeUtil.HINT_SELECT_DATE,
            DateTimeUtil.EMPTY_SERVER_DATE, DateTimeUtil.EMPTY_SERVER_DATETIME,
            DateTimeUtil.EMPTY_SERVER_DATETIME_SS);

    /**
     * @param displayName - if true, returns device name with hyphens instead of
     *        spaces
     * @return device name
     */
    public static String getDeviceName(boolean displayName) {
        // If the model string already begins with the manufacturer, only the model is used;
        // otherwise the manufacturer and model are joined with a space. getFirstLetterCapital
        // lowercases everything after the first character, so only the prefixed branch changes the
        // model's case.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = model.startsWith(manufacturer) ? getFirstLetterCapital(model)
                : getFirstLetterCapital(manufacturer) + " " + model;
        // With displayName true, spaces become hyphens, so "Maker M1" becomes "Maker-M1".
        if (displayName) {
            return name.replace(" ", "-");
        }
        return name;
    }

    public static String getFirstLetterCapital(String smallString) {
        // Prefixing with "" turns a null argument into the text "null", which the next check maps
        // to "N/A" along with blank input. Example: "  hELLO wORLD " trims to "hELLO wORLD" and
        // returns "Hello world".
        String output = "" + smallString;
        output = output.trim();
        if (output.isEmpty() || output.equalsIgnoreCase("null")) {
            return "N/A";
        }
        if (output.length() > 0) {
            char firstLetter = output.charAt(0);
            return ("" + firstLetter).toUpperCase() + output.substring(1).toLowerCase();
        }
        return output;
    }

    public static String getFormattedDate(String format, String requiredDateFormat, String objDate) {
        // Each input must pass TextUtils.isValidValues, otherwise an empty string is returned.
        // format describes objDate, and requiredDateFormat is the output pattern given to
        // android.text.format.DateFormat.
        if (!TextUtils.isValidValues(format)) {
            return "";
        }
        if (!TextUtils.isValidValues(requiredDateFormat)) {
            return "";
        }
        if (!TextUtils.isValidValues(objDate)) {
            return "";
        }
        SimpleDateFormat mFormat = new SimpleDateFormat(format, Locale.getDefault());
        // The value is lowercased before the empty-date check and before parsing, so an entry in
        // sEmptyDate only matches input written in exactly that lowercase form.
        String objDateValue = TextUtils.getFormatText(objDate).toLowerCase();
        if (objDateValue.isEmpty()) {
            return "";
        }
        // Placeholder values such as the select-date hint or the server's empty date forms produce
        // "" rather than a parsed date.
        if (sEmptyDate.contains(objDateValue)) {
            return "";
        }
        try {
            // isValidDateFormat only lets through text that contains a slash or a hyphen. Anything
            // else, or a ParseException, reaches the empty-string return at the bottom. After
            // formatting, updateForAMPM replaces the AM/PM markers with their C_ forms.
            boolean isValidDate = isValidDateFormat("" + objDateValue);
            if (isValidDate) {
                Date dt = mFormat.parse(objDateValue);
                String output = DateFormat.format(requiredDateFormat, dt) + "";
                output = updateForAMPM(output);

                return output;
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }

        return "";
    }

    private static boolean isValidDateFormat(String strInput) {
        // This is a shape check, not a parse. The literals "null" and "false" are rejected, and
        // any text containing "/" or "-" is accepted, so "12-ab" passes here and is left for
        // SimpleDateFormat.parse to reject.
        if (strInput.equalsIgnoreCase("null") || strInput.equalsIgnoreCase("false")) {
            return false;
        }
        if (strInput.contains("/") || strInput.contains("-")) {
            return true;
        }

        return false;
    }

    public static String getTimeFormattedString(String input, String output) {
        String finalText = "";
        // The source pattern is "yyyy-MM-dd HH:mm" unless the requested output is "MM/dd/yyyy"
        // (compared ignoring case); then the input is read as "yyyy-MM-dd". parse reads only the
        // leading text it needs, so a full date-time string also parses with the date-only
        // pattern. Unparsable input is logged and gives "".
        SimpleDateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (output.equalsIgnoreCase("MM/dd/yyyy")) {
            srcDf = new SimpleDateFormat("yyyy-MM-dd");
        }
        // parse the string into Date object
        Date date;
        try {
            date = srcDf.parse(input);
            SimpleDateFormat sdf = new SimpleDateFormat(output);
            finalText = sdf.format(date);
        } catch (ParseException e) {
            Logger.logException(e);
        }

        return finalText;
    }

    /**
     * API to convert a MM/dd/yyyy HH:mm string into server format
     * yyyy-MM-dd HH:mm
     * 
     * @param input
     * @return
     */
    public static String getServerTimeFormattedString(String input) {
        String finalText = "";
        // The input is normalized with TextUtils.getValidText first. The same field values are
        // rewritten from MM/dd/yyyy HH:mm order into yyyy-MM-dd HH:mm order; a parse failure is
        // logged and gives "".
        SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        input = TextUtils.getValidText(input);
        // parse the string into Date object
        Date date;
        try {
            date = srcDf.parse(input);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            finalText = sdf.format(date);
        } catch (ParseException e) {
            Logger.logException(e);
        }

        return finalText;
    }

    // to get the month (1-12) from milliseconds
    public static int getCurrentMonth(long fromServerTime) {
        // Calendar.MONTH is zero-based, so one is added: a January instant gives 1 and a December
        // instant gives 12. The device's default time zone decides which month an instant near a
        // boundary falls in.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(fromServerTime);
        return date.get(Calendar.MONTH) + 1;
    }

    // function to get year from long
    public static int getCalendarYear(long timeInMillis) {
        // Year of the instant in the device's default time zone.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        return date.get(Calendar.YEAR);
    }

    // to get year month day of format yyyy-MM-dd
    public static String getServerDateFromMilliSeconds(long fromServerTime) {
        // Builds yyyy-MM-dd by hand in the default time zone. Month and day pass through
        // getNumberFormat, so month index 2 becomes "03" and day 5 becomes "05".
        String output = "";
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(fromServerTime);
        String year = date.get(Calendar.YEAR) + "";
        String month = date.get(Calendar.MONTH) + 1 + "";
        month = getNumberFormat(Integer.parseInt(month));
        String day = date.get(Calendar.DAY_OF_MONTH) + "";
        day = getNumberFormat(Integer.parseInt(day));
        output = year + "-" + month + "-" + day;

        return output;
    }

    public static String getMonthStartDate(boolean isStartDate, String requiredOutputFormat,
            int currentMonth,
            int currentYear) {
        // currentMonth is written straight into the zero-based Calendar.MONTH, and the other
        // fields start from today. For the start date the day is set to 1 and one month is
        // subtracted; otherwise one month is added and the day moves to that month's last day.
        // Example: currentMonth 4 gives the 1st of Calendar month 3 (April) as the start and the
        // 30th of Calendar month 5 (June) as the end.
        SimpleDateFormat sfd = new SimpleDateFormat(requiredOutputFormat);

        Calendar cal = Calendar.getInstance();
        try {
            cal.set(Calendar.MONTH, currentMonth);
            cal.set(Calendar.YEAR, currentYear);
            if (isStartDate) {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, -1);
            } else {
                cal.add(Calendar.MONTH, +1);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return sfd.format(cal.getTime());
    }

    public static void hideKeyboardOfEditText(EditText eText, Context ctx) {
        // The keyboard is hidden by eText's window token, so the field must be attached to a
        // window. A null context does nothing.
        if (ctx != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
            }
        }

    }

    public static void hideKeyboard(View view) {
        // Works with any attached view, using the view's own context. A null view or context does
        // nothing.
        if (view == null) {
            return;
        }
        Context ctx = view.getContext();
        if (ctx != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * This method converts dp unit to equivalent device specific value in
     * pixels.
     * 
     * @param ctx Context to get resources and device specific display
     *        metrics
     * @param dp A value in dp (Device independent pixels). Unit to convert to
     *        pixels.
     * @return An int value to represent px equivalent to dp depending on
     *         device density
     */
    public static int dpToPx(Context ctx, int dp) {
        // Without resources the dp value is returned unchanged. Adding 0.5 before the int cast
        // rounds to the nearest pixel: density 1.5 and dp 3 give 4.5 + 0.5 = 5 px.
        if (ctx == null || ctx.getResources() == null) {
            return dp;
        }
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * This method converts device specific pixels to density independent
     * pixels.
     * 
     * @param ctx Context to get resources and device specific display
     *        metrics
     * @param px A value in px (pixels) unit. Which we need to convert into dp
     * @return An int value to represent dp equivalent to px value
     */
    public static int pxToDp(Context ctx, int px) {
        // The same rounding in reverse: px 45 at density 1.5 gives 30 + 0.5, truncated to 30 dp.
        // Without resources px is returned unchanged.
        if (ctx == null || ctx.getResources() == null) {
            return px;
        }
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5);
    }

    public static Bitmap getThumbnail(Uri uri, Context ctx) throws FileNotFoundException, IOException {
        // Two passes over the content. The first decode uses inJustDecodeBounds and reads only the
        // image size; the stream is then closed and opened again because the first decode consumed
        // it.
        InputStream input = ctx.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        if (input != null) {
            input.close();
        }

        // An undecodable image leaves outWidth or outHeight at -1, so null is returned before any
        // pixels are loaded.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        // The longer side decides the scaling. The division is between ints, so a 1200 px side
        // gives 1200 / 500 = 2, a sample size of 2, and roughly 600 px after decoding.
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth)
                ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true; // optional
        // The second pass decodes with that sample size in ARGB_4444, which uses two bytes per
        // pixel instead of four.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;// optional
        input = ctx.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        if (input != null) {
            input.close();
        }

        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // The decoder rounds inSampleSize down to a power of two, so the ratio is floored and
        // reduced to its highest set bit: 3.0 → 3 → 2 and 5.9 → 5 → 4. A ratio below 1 floors to
        // 0, and 0 maps to 1, meaning no downsampling.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) {
            return 1;
        } else {
            return k;
        }
    }

    public static String getNumberFormat(int data) {

        // Pads to at least two digits, keeping the sign: 5 → "05", -5 → "-05", -12 → "-12", 12 →
        // "12".
        if (data <= 9) {
            if (data < 0) {
                String neg = data < -9 ? "-" : "-0";
                return "" + neg + Math.abs(data);
            }
            return "0" + data;
        }
        return "" + data;
    }

    public static void setEmptyTvWithParent(AQuery mAQuery, int id, String msg) {
        // A non-zero id narrows the AQuery to that parent view, so the empty text view and list
        // inside it are used instead of the first matches on the whole screen.
        if (id != 0) {
            View v = mAQuery.id(id).getView();
            mAQuery = new AQuery(v);
        }
        setListViewEmptyViewText(mAQuery, msg);
    }

    public static void setListViewEmptyViewText(AQuery mAQuery, String msg) {
        if (mAQuery != null) {
            // Writes msg into the android.R.id.empty view. A non-blank message also clears
            // customListView's adapter, which makes the list show its empty view. Failures, such
            // as a different view type under that id, are logged rather than thrown.
            TextView tvEmptyListTv = mAQuery.id(android.R.id.empty).getTextView();
            if (tvEmptyListTv != null) {
                tvEmptyListTv.setText(msg);
            }
            try {
                ListView lv = (ListView) mAQuery.id(R.id.customListView).getListView();
                msg = "" + TextUtils.getFormatText(msg);
                if (lv != null && !msg.isEmpty()) // to show empty
                                                  // message.
                {
                    lv.setAdapter(null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static ListView getListViewWithEmptyView(AQuery mAQuery) {
        // Returns customListView with footer dividers off and its adapter cleared, ready for the
        // caller's adapter. The lookup covers the whole screen reachable through mAQuery.
        ListView lv = (ListView) mAQuery.id(R.id.customListView).getListView();
        if (lv != null) {
            lv.setFooterDividersEnabled(false);
            lv.setAdapter(null);
        }
        return lv;
    }

    public static ListView getListViewWithEmptyView(AQuery mAQuery, int parentId) {
        // Looks up customListView inside the LinearLayout given by parentId, so several lists that
        // share that id on one screen can be told apart. A parent that is not a LinearLayout fails
        // the cast.
        final LinearLayout header = (LinearLayout) mAQuery.id(parentId).getView();
        ListView lv = header.findViewById(R.id.customListView);

        if (lv != null) {
            lv.setFooterDividersEnabled(false);
            lv.setAdapter(null);
        }

        return lv;
    }

    public static void expandAllGroup(BaseExpandableListAdapter mAdapter,
            ExpandableListView expandListView) {
        if (mAdapter != null && expandListView != null) {
            // Expands each group index from 0 to getGroupCount() - 1. A null adapter or list does
            // nothing.
            int groupCount = mAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                expandListView.expandGroup(i);
            }
        }
    }

    public static Drawable getColoredDrawable(Context ctx, int whiteDrawableId, int color) {
        // LightingColorFilter(color, 0) multiplies each channel by color and adds nothing, so a
        // white source drawable takes on exactly color. mutate() gives this drawable its own
        // state, so other users of the same resource keep their original color.
        Drawable mDrawable = ctx.getResources().getDrawable(whiteDrawableId);
        LightingColorFilter colorFilter = new LightingColorFilter(color, 0);
        mDrawable.mutate().setColorFilter(colorFilter);
        return mDrawable;
    }

    public static void changeTextViewBorder(TextView tv, String bgColor, int textColor) {
        // bgColor must be text that Color.parseColor accepts, such as "#RRGGBB"; otherwise it
        // throws IllegalArgumentException. The border is 1 px black and the corner radius is 5 px.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(bgColor)); // Changes this drawable to use a
                                                // single color.
        gd.setCornerRadius(5);
        gd.setStroke(1, Color.BLACK);
        tv.setBackgroundDrawable(gd);
        tv.setTextColor(textColor);
    }

    public static void setCustomTextView(TextView tv, int bgColor, int textColor, int strokeColor) {
        // Same rounded, bordered background as changeTextViewBorder, but with color ints for the
        // fill, text and stroke.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgColor); // Changes this drawable to use a single color.
        gd.setCornerRadius(5);
        gd.setStroke(1, strokeColor);
        tv.setBackgroundDrawable(gd);
        tv.setTextColor(textColor);
    }

    public static String getDeviceId(Context context) {
        // Returns this device's Settings.Secure.ANDROID_ID string.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static Animation getBlinkAnimation(Context act) {
        // Despite the name, this overload loads the framework fade-in animation.
        return AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
    }

    public static AlphaAnimation getBlinkAnimation() {
        // Fades from full opacity to 0.7 over 100 ms and back once (one REVERSE repeat), so one
        // blink takes 200 ms.
        AlphaAnimation mAnimation;
        mAnimation = new AlphaAnimation(1, (float) 0.7);
        mAnimation.setDuration(100);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        return mAnimation;
    }

    public static AlphaAnimation getCustomBlinkAnimation() {
        AlphaAnimation mAnimation;
        // Same timing as getBlinkAnimation(), but dips to 0.5 alpha for a stronger blink.
        mAnimation = new AlphaAnimation(1, (float) 0.5);
        mAnimation.setDuration(100);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        return mAnimation;
    }

    public static boolean isTablet(Context context) {
        // The LARGE and XLARGE screenLayout size buckets count as tablets; SMALL and NORMAL do
        // not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setSpinnerSelection(Spinner spinner, String speciality) {
        // Selects the first item whose toString() contains speciality; the equalsIgnoreCase branch
        // adds exact matches that differ only in case. With no match, position 0 is selected. An
        // empty speciality matches position 0, because every string contains "".
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().contains(speciality)
                    || spinner.getItemAtPosition(i).toString().equalsIgnoreCase(speciality)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    public static void setSpinnerSelectionById(Spinner spinner, String speciality) {
        // Every item must be a MedicationOption. Items whose name contains "Select" are skipped,
        // and the first item whose id equals speciality, ignoring case, is selected; otherwise
        // position 0.
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            MedicationOptionModel.MedicationOption tempObj = (MedicationOptionModel.MedicationOption) spinner
                    .getItemAtPosition(i);
            if (!tempObj.name.contains("Select") && tempObj != null
                    && tempObj.id.equalsIgnoreCase(speciality)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    public static void setCategorySpinnerSelection(Spinner spinner, String category) {
        // Matches AppointSettingModel.Category.pc_catname ignoring case, and falls back to
        // position 0 when nothing matches. Every item must be a Category, or the cast throws
        // ClassCastException.
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            AppointSettingModel.Category tempObj = (AppointSettingModel.Category) spinner.getItemAtPosition(i);
            if (tempObj != null && tempObj.pc_catname.equalsIgnoreCase(category)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    public static void setFacilitySpinnerSelection(Spinner spinner, String category) {
        // Matches Facility.name ignoring case, with position 0 as the fallback. All items must be
        // Facility objects.
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            Facility tempObj = (Facility) spinner.getItemAtPosition(i);
            if (tempObj != null && tempObj.name.equalsIgnoreCase(category)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    public static void setQuantitySpinner(Spinner spinner, String category) {
        // Matches MedicationOption.name ignoring case, with position 0 as the fallback.
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            MedicationOptionModel.MedicationOption tempObj = (MedicationOptionModel.MedicationOption) spinner
                    .getItemAtPosition(i);
            if (tempObj != null && tempObj.name.equalsIgnoreCase(category)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    public static void setDispenseUnitSelection(Spinner spinner, String category) {
        // Same as setQuantitySpinner, but matches MedicationOption.id instead of name.
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            MedicationOptionModel.MedicationOption tempObj = (MedicationOptionModel.MedicationOption) spinner
                    .getItemAtPosition(i);
            if (tempObj != null && tempObj.id.equalsIgnoreCase(category)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    public static void setERXPlanSpinner(Spinner spinner, String category) {
        // Matches ERXPayerModel.PayerData.planName ignoring case, with position 0 as the fallback.
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            ERXPayerModel.PayerData tempObj = (ERXPayerModel.PayerData) spinner.getItemAtPosition(i);
            if (tempObj != null && tempObj.planName.equalsIgnoreCase(category)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    public static void popupSpecificFragment(FragmentActivity context, String fragmentTag) {
        // With at least two entries, one asynchronous popBackStack call pops everything down to
        // and including the most recent entry named fragmentTag. If no entry has that name,
        // nothing is popped. With a single entry the stack is left alone.
        if (context == null) {
            return;
        }
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm != null) {
            int entryCount = fm.getBackStackEntryCount();
            if (entryCount > 1) {
                fm.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public static void popupUntilPassingFragment(FragmentActivity context, String fragmentTag) {
        // Walks the back stack from the top down to index 2, popping entries one at a time with
        // performPopBack until it meets the entry named fragmentTag, which stays on top. Example:
        // stack A,B,C,D,E with tag C pops E, then D. Indices 0 and 1 are never examined, and if
        // the tag is absent every entry above index 1 is popped.
        if (context == null) {
            return;
        }
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm != null) {
            int entryCount = fm.getBackStackEntryCount();
            if (entryCount > 2) {
                // performPopBack pops immediately, so after each pop index i - 1 is the new top
                // and the descending index stays valid.
                for (int i = entryCount - 1; i > 1; i--) {
                    FragmentManager.BackStackEntry fragment = fm.getBackStackEntryAt(i);
                    String name = fragment.getName();

                    if (fragmentTag.equals(name)) {
                        break;
                    } else {
                        performPopBack(context, fm, name);
                    }
                }
            }
            else {
                Logger.log("popupUntilPassingFragment :: entry count ::" + entryCount);
            }
        }
        else {
            Logger.log("popupUntilPassingFragment :: else fm null");
        }
    }

    public static void popupWithPassingFragment(FragmentActivity context, String fragmentTag) {
        // Same walk as popupUntilPassingFragment, but the matching entry is popped too: stack
        // A,B,C,D,E with tag C leaves A,B.
        if (context == null) {
            return;
        }
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm != null) {
            int entryCount = fm.getBackStackEntryCount();
            if (entryCount > 2) {
                for (int i = entryCount - 1; i > 1; i--) {
                    FragmentManager.BackStackEntry fragment = fm.getBackStackEntryAt(i);
                    String name = fragment.getName();

                    if (fragmentTag.equals(name)) {
                        performPopBack(context, fm, name);
                        break;
                    } else {
                        performPopBack(context, fm, name);
                    }
                }
            }
            else {
                Logger.log("popupUntilPassingFragment :: entry count ::" + entryCount);
            }
        }
        else {
            Logger.log("popupUntilPassingFragment :: else fm null");
        }
    }

    private static void performPopBack(FragmentActivity context, FragmentManager fm,
            String fragmentTag) {
        try {
            if (!context.isFinishing()) {
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment frag = fm.findFragmentByTag(fragmentTag);
                if (frag != null) {
                    transaction.remove(frag);
                    transaction.commit();
                }
                fm.popBackStackImmediate();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void popFragmentOnTop(FragmentActivity context, String fragmentTag) {
        // Pops only when more than two entries exist and the top entry's name equals fragmentTag,
        // ignoring case; otherwise the stack is left untouched.
        if (context == null) {
            return;
        }
        if (context.isFinishing()) {
            return;
        }

        FragmentManager fm = context.getSupportFragmentManager();
        if (fm != null) {
            int entryCount = fm.getBackStackEntryCount();
            if (entryCount > 2) {
                String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                if (fragmentTag.equalsIgnoreCase(name)) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    Fragment frag = fm.findFragmentByTag(name);
                    try {
                        if (transaction != null) {
                            if (frag != null) {
                                transaction.remove(frag);
                                transaction.commit();
                            }
                        }
                        fm.popBackStackImmediate();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    public static boolean isFragmentOnTop(FragmentActivity context, String fName) {
        // Needs more than two back-stack entries; with two or fewer it returns false even if the
        // top name matches. isFragOnTop below uses a threshold of one instead.
        if (context == null) {
            return false;
        }
        if (context.isFinishing()) {
            return false;
        }
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 2) {
            String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            return fName.equalsIgnoreCase(name);
        }
        return false;
    }

    public static boolean isFragOnTop(FragmentActivity context, String fName) {
        // True when at least two entries exist and the top one's name equals fName, ignoring case.
        // A null context, a finishing activity or any exception gives false.
        if (context == null) {
            return false;
        }
        try {
            if (context.isFinishing()) {
                return false;
            }
            FragmentManager fm = context.getSupportFragmentManager();
            if (fm != null) {
                int bs = fm.getBackStackEntryCount();
                if (bs > 1) {
                    String name = fm.getBackStackEntryAt(bs - 1).getName();
                    return fName.equalsIgnoreCase(name);
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isValidMail(String strInput) {
        // Normalizes with TextUtils.getValidText, then requires a whole-string match of the
        // platform Patterns.EMAIL_ADDRESS. Any exception gives false.
        try {
            strInput = TextUtils.getValidText(strInput);
            return Patterns.EMAIL_ADDRESS.matcher(strInput).matches();

        } catch (Exception e) {
        }
        return false;

    }

    public static void updateListViewHeight(ListView myListView) {
        // Sets the list's height to the sum of all row heights. A null adapter leaves the height
        // unchanged. Unlike getListViewHeight, divider heights are not added.
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // do nothing
            return;
        }
        // measure every item to get the total height
        int totalHeight = 0;
        // Each row comes from getView without a convertView, so every row is a new view measured
        // at its natural height under UNSPECIFIED specs; rows returned as null are skipped.
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            if (listItem != null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        // apply the total height to the list view
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight;
        myListView.setLayoutParams(params);
    }

    public static int getListViewHeight(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // do nothing
            return 0;
        }
        // measure every item to get the total height
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            if (listItem != null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        // Adds dividerHeight × (count − 1): four 50 px rows with 2 px dividers give 200 + 6 = 206
        // px.
        totalHeight += (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        return totalHeight;
    }

    public static void setExpandableListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Measures at the list's current width with EXACTLY, so the list must already be laid out;
        // before layout getWidth() is 0. Every group row is counted, and child rows are counted
        // according to the condition below.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // This condition is expanded XOR (i == group): expanded groups other than group count
            // their children, and group counts its children only while it is collapsed. Example:
            // groups 0 and 1 expanded and group = 1 count only group 0's children, which is the
            // height after group 1 collapses. Passing -1 counts exactly the currently expanded
            // groups.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || (!listView.isGroupExpanded(i) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        // A total under 10 px, such as from an empty adapter, is replaced by a fixed 200 px.
        if (height < 10) {
            height = 200;
        }

        params.height = height;

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static int getExpandableListViewHeight(ExpandableListView listView, int group) {
        // Same measurement as setExpandableListViewHeight, returned instead of applied and without
        // the 200 px minimum.
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return 0;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || (!listView.isGroupExpanded(i) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        totalHeight += listView.getDividerHeight() * (listAdapter.getGroupCount() - 1);

        return totalHeight;
    }

    public static Bitmap getPortraitImage(Bitmap bitmap, String filePath) {
        try {
            // Reads the EXIF orientation from filePath, the file that bitmap is expected to come
            // from. Only the three plain rotations are handled; mirrored orientations fall through
            // to default and leave the bitmap unchanged. Any read failure is logged, and the input
            // bitmap is returned.
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Determine the rotation angle based on the EXIF orientation
            float rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }

            // rotateImage returns null on OutOfMemoryError, and that null then replaces bitmap.
            if (rotationAngle != 0) {
                bitmap = rotateImage(bitmap, rotationAngle);
            }
        } catch (IOException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return bitmap;
    }

    private static Bitmap rotateImage(Bitmap src, float degree) {
        Bitmap rotatedBitmap = null;
        try {
            // Create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // Rotate the bitmap
            matrix.postRotate(degree);
            // postRotate turns about the origin, and createBitmap with the matrix computes the
            // rotated bounds, so a 90 or 270 degree turn swaps width and height. filter=true
            // smooths the resampling.
            rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    public static String getRelativeMonth(int month) {
        // Maps 1 to Constants.MONTHS_SHORT[0] through 12 to index 11; anything outside 1–12 gives
        // an empty string.
        if (month >= 1 && month <= 12) {
            return Constants.MONTHS_SHORT[month - 1];
        }
        return "";
    }

    public static String getCustomMilliSeconds(String inputTime, String dateFormat) {
        // Parses inputTime with dateFormat and returns DateUtils' relative phrase against the
        // current time, with seconds as the smallest unit. A parse failure falls back to 0 ms, the
        // epoch, so the phrase then describes a time far in the past.
        SimpleDateFormat f = new SimpleDateFormat(dateFormat);
        long milliseconds;
        try {
            Date d = f.parse(inputTime);
            milliseconds = d.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
            milliseconds = 0;
        }
        return DateUtils.getRelativeTimeSpanString(milliseconds,
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS).toString();
    }

    public static ListView getRefreshLayoutListView(AQuery mAQuery, View footerView,
            SwipeRefreshLayout.OnRefreshListener onRefreshListener,
            RefreshLayout.OnLoadListener onLoadListener) {
        // Wires the RefreshLayout and customListView found through mAQuery. The load-more footer
        // is added before the adapter is cleared, because older platform versions only accept
        // footers before setAdapter. The list then becomes the layout's child and both listeners
        // are attached. Missing views throw NullPointerException.
        ListView lv = null;
        mRefreshLayout = null;
        // The layout is stored in the shared mRefreshLayout field, replacing whatever an earlier
        // screen stored.
        mRefreshLayout = (RefreshLayout) mAQuery.id(R.id.refreshLayout).getView();
        lv = mAQuery.id(R.id.customListView).getListView();
        lv.addFooterView(footerView);
        lv.setAdapter(null);
        mRefreshLayout.setChildView(lv);
        mRefreshLayout.setOnRefreshListener(onRefreshListener);
        mRefreshLayout.setOnLoadListener(onLoadListener);
        mRefreshLayout.setColorSchemeResources(R.color.primarydark, R.color.primary);
        return lv;
    }

    public static ExpandableListView getRefreshLayoutExpandListView(AQuery mAQuery, View footerView,
            SwipeRefreshLayout.OnRefreshListener onRefreshListener,
            RefreshLayout.OnLoadListener onLoadListener) {
        // Same wiring for the expand_list ExpandableListView; its adapter is not cleared here.
        ExpandableListView lv = null;
        mRefreshLayout = null;
        mRefreshLayout = (RefreshLayout) mAQuery.id(R.id.refreshLayout).getView();
        lv = mAQuery.id(R.id.expand_list).getExpandableListView();
        lv.addFooterView(footerView);
        mRefreshLayout.setChildView(lv);
        mRefreshLayout.setOnRefreshListener(onRefreshListener);
        mRefreshLayout.setOnLoadListener(onLoadListener);
        mRefreshLayout.setColorSchemeResources(R.color.primarydark, R.color.primary);
        return lv;
    }

    public static RefreshLayout getRefreshLayout() {
        // Returns the layout from the most recent wiring call, or null if none has run in this
        // process.
        if (mRefreshLayout != null) {
            return mRefreshLayout;
        }
        return null;
    }

    public static void toggleServerConfigsByUser(String userId) {
        // Only in live builds, and only when userId equals WebSchemeUtil.DEFAULT_USER, the stored
        // base and forgot-password URLs switch to the "api-staging" and "ehr-staging" entries.
        // Other users and non-live builds leave the preferences untouched.
        if (BuildUtil.isLive()) {
            if (TextUtils.areTwoStringEqual(WebSchemeUtil.DEFAULT_USER, userId)) {
                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));
            }
        }
    }

    public static void toggleServerConfigurations() {
        // Chooses the stored base URLs by build type and user. In live builds the default user
        // gets the staging entries; for other users the URLs are reset to "api"/"ehr" only when
        // the stored base is empty or lacks "api".
        String baseUrl = DocToMeApplication.prefs.getBaseUrl();
        if (BuildUtil.isLive()) {
            if (AppData.getInstance().isDefaultUser()) {
                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));
            } else {
                if (baseUrl.isEmpty() || !baseUrl.contains("api")) {
                    DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
                    DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
                }
            }
        }
        else {
            // In non-live builds the "api-dev2"/"ehr-dev2" entries are filled in only when nothing
            // is stored yet, so a URL chosen earlier is kept.
            if (baseUrl.isEmpty()) {
                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-dev2"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
            }
        }

    }

    public static String getCommaSeparatedArray(ArrayList<String> arrValue) {
        // Joins with bare commas: ["a","b","c"] gives "a,b,c". The separator is skipped while the
        // text so far is empty, so leading empty elements disappear: ["","b"] gives "b". An
        // invalid list gives "".
        if (!ListUtil.isValidList(arrValue)) {
            return "";
        }
        int size = arrValue.size();
        String output = "";
        for (int i = 0; i < size; i++) {
            if (output.isEmpty()) {
                output += arrValue.get(i);
                continue;
            }
            output += "," + arrValue.get(i);
        }
        return output;
    }

    public static void transformPasswordField(EditText eText, boolean isForShow) {
        if (isForShow) {
            // HideReturnsTransformationMethod shows the characters and
            // PasswordTransformationMethod masks them.
            eText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            eText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Swapping the transformation method moves the cursor, so it is placed back at the end of
        // any existing text.
        String currentText = eText.getText().toString();
        if (!currentText.isEmpty()) {
            if (currentText.length() > 0) {
                eText.setSelection(currentText.length());
            }
        }
    }

    public static AutoCompleteTextView getFloatingLabelAutoCompleteTextView(AQuery aQuery,
            int autoCompleteId, String hintText) {
        // Sets the label text and 16 sp sizes on the FloatingLabelAutoCompleteTextView, then
        // returns its inner AutoCompleteTextView limited to one line. The view at autoCompleteId
        // must be of that type, or the cast fails.
        FloatingLabelAutoCompleteTextView autoCompleteView = (FloatingLabelAutoCompleteTextView) aQuery
                .id(autoCompleteId)
                .getView();
        autoCompleteView.setLabelText(hintText);
        autoCompleteView.setInputWidgetTextSize(16f);
        autoCompleteView.setLabelTextSize(16f);
        AutoCompleteTextView auto = autoCompleteView.getInputWidget();
        auto.setLines(1);
        auto.setSingleLine(true);
        return auto;
    }

    public static MaskedEditText getMaskEditText(AQuery mAQuery, String strTitle) {
        // Shows maskTitleText only for a non-empty title, hides it otherwise, and returns
        // maskedEditText with the mask "(***) ***-****". A null AQuery returns null.
        MaskedEditText phoneEt = null;
        if (mAQuery != null) {
            if (strTitle != null && !strTitle.isEmpty()) {
                mAQuery.id(R.id.maskTitleText).text(strTitle);
                mAQuery.id(R.id.maskTitleText).visible();
            }
            else {
                mAQuery.id(R.id.maskTitleText).gone();
            }

            phoneEt = (MaskedEditText) mAQuery.id(R.id.maskedEditText).getView();
            phoneEt.setMask("(***) ***-****");
        }

        return phoneEt;
    }

    public static void setRefreshScrollListener(final ListView lv, final RefreshLayout pullRefresh) {
        // The listener re-evaluates on every scroll. Pull-to-refresh is enabled only when the
        // first laid-out child's top is at or below the list's top edge, or when the list has no
        // children.
        if (lv == null || pullRefresh == null) {
            return;
        }
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

                if (lv != null && pullRefresh != null) {
                    int topRowVerticalPosition = (lv == null || lv.getChildCount() == 0)
                            ? 0 : lv.getChildAt(0).getTop();
                    pullRefresh.setEnabled(topRowVerticalPosition >= 0);
                }

            }
        });
    }

    public static String convertToRoman(int mInt) {
        // Greedy conversion over values from 1000 down to 1. The table has no 400, 40 or 4
        // entries; a count of exactly four of one symbol is written as that symbol followed by the
        // next larger one: 4 → "IV", 40 → "XL", 400 → "CD". Example: 1994 → M, CM, XC, IV →
        // "MCMXCIV". Zero gives "", and 4000 gives "MMMM" because j > 0 excludes the top symbol.
        final String[] RomanSymbols = new String[] {
                "M", "CM", "D", "C",
                "XC", "L", "X", "IX", "V", "I"
        };

        final int[] RomanValues = new int[] { 1000, 900, 500, 100, 90, 50, 10, 9, 5, 1 };

        String out = "";
        for (int j = 0; j < 10; j++) {
            int times = mInt / RomanValues[j];
            if (times != 0) {
                out += (times == 4 && j > 0)
                        ? RomanSymbols[j] + RomanSymbols[j - 1]
                        : new String(new char[times]).replace("\0", RomanSymbols[j]);
                mInt %= RomanValues[j];
            }
        }
        return out;
    }

    public static boolean isUserPCP(Patient patientData) {

        // True when the logged-in user id equals the patient's provider id, ignoring case, or when
        // CareTeamUtil.isAttendingNurse finds that id in primaryNurseList. A null patient gives
        // false.
        if (patientData == null) {
            return false;
        }
        // check if patient provider id = current login id
        if (patientData.provider != null
                && AppData.getUserId().equalsIgnoreCase(
                        PatientUtil.getProviderId(patientData.provider))) {
            return true;
        }

        // check if current login id valid in nurse list or not
        else if (ListUtil.isValidArrayList(patientData.primaryNurseList)
                && CareTeamUtil.isAttendingNurse(
                        patientData.primaryNurseList, AppData.getUserId())) {
            return true;
        }

        return false;

    }

    /**
     * to get the int value, always a safe method
     * 
     * @param str
     * @return
     */
    public static int getIntegerValue(String str) {
        try {

            // Null or empty text gives 0 without logging. Text that Integer.parseInt rejects, such
            // as "12.5" or a value beyond int range, logs the exception and also gives 0, so the
            // result cannot tell a real zero from bad input.
            if (str == null || str.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(str);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return 0;
    }

    public static long getLongValue(String str) {
        try {

            // Same contract as getIntegerValue, using Long.parseLong.
            if (str == null || str.isEmpty()) {
                return 0;
            }
            return Long.parseLong(str);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return 0;
    }

    /**
     * to get double value in a safe mode
     * 
     * @param str
     * @return
     */
    public static double getDoubleValue(String str) {
        try {
            // Parses only text that passes TextUtils.isValidValues. Rejected text gives 0.0
            // silently, and unparsable text gives 0.0 after logging.
            if (TextUtils.isValidValues(str)) {
                return Double.parseDouble(str);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return 0;
    }

    public static void popupOneSpecificFragment(FragmentActivity context, String fragmentTag) {
        // Searches from the top down to index 2 for the entry named fragmentTag. When it is found,
        // its fragment is removed and one asynchronous popBackStack call pops that entry and
        // everything above it. Unlike popupUntilPassingFragment, nothing is popped when the tag is
        // absent. Example: A,B,C,D,E with tag C leaves A,B.
        if (context == null) {
            return;
        }
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm != null) {
            int entryCount = fm.getBackStackEntryCount();
            if (entryCount > 2) {
                for (int i = entryCount - 1; i > 1; i--) {
                    FragmentManager.BackStackEntry fragment = fm.getBackStackEntryAt(i);
                    String name = fragment.getName();
                    if (fragmentTag.equals(name)) {
                        FragmentTransaction transaction = fm.beginTransaction();
                        Fragment frag = fm.findFragmentByTag(name);
                        if (transaction != null && frag != null) {
                            transaction.remove(frag);
                            transaction.commit();
                        }
                        fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * to get float value in a safe mode
     * 
     * @param str
     * @return
     */
    public static float getFloatValue(String str) {
        try {
            // Same contract as getDoubleValue, using Float.parseFloat.
            if (TextUtils.isValidValues(str)) {
                return Float.parseFloat(str);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return 0;
    }

    /**
     * returns comments edit field
     * 
     * @param mAQuery
     * @param label
     * @return
     */
    public static EditText getCustomCommentsView(AQuery mAQuery, String label) {
        // Sets the customCommentsTitle label and configures customCommentsEditText as a top-left
        // aligned multi-line field of up to 5 lines, with its dip text size from
        // ViewScaler.getDpFromPercentageOfHeight(2.5f).
        mAQuery.id(R.id.customCommentsTitle).text(label);
        EditText tvEditText = mAQuery.id(R.id.customCommentsEditText).getEditText();
        tvEditText.setGravity(Gravity.LEFT | Gravity.TOP);
        tvEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        tvEditText.setMaxLines(5);
        tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                ViewScaler.getDpFromPercentageOfHeight(2.5f));
        tvEditText.setSingleLine(false);
        return tvEditText;
    }

    /**
     * to get time zone offset in minutes
     * 
     * @return
     */
    public static String getTimeZone() {
        // getOffset includes any daylight saving offset in effect now. Dividing by TIME_D converts
        // to minutes with the sign flipped: UTC+05:30 is 19,800,000 ms and gives "-330", while
        // UTC−05:00 gives "300".
        long mil = System.currentTimeMillis();
        int offsetFromUTC = TimeZone.getDefault().getOffset(mil) / TIME_D;
        return String.valueOf(offsetFromUTC);

    }

    public static String getTimeAsString() {
        // Current local time as yyyyMMddHH:mm, with a colon only between hours and minutes.
        SimpleDateFormat requiredFormat = TextUtils.getSimpleDateFormat("yyyyMMddHH:mm");
        Date dt = new Date();

        return requiredFormat.format(dt);
    }

    /**
     * to verify user has set pin code or not
     * 
     * @return
     */
    public static boolean isPinCodeSet() {
        // True only when the stored flag equals "1".
        if (DocToMeApplication.prefs.getPinCodeSet().equalsIgnoreCase("1")) {
            return true;
        }
        return false;

    }

    /**
     * to set the layout parameter for module to dynamic
     * 
     * @param mAQuery
     * @param listView
     */
    public static void setListViewLayoutParam(AQuery mAQuery, ListView listView) {
        // Sizes customListTopLayout to the height from getListViewHeight. An empty or unmeasurable
        // list falls back to ViewScaler.getDpFromPercentageOfHeight(20). The new params are
        // LinearLayout params, so that RelativeLayout is expected to sit inside a LinearLayout.
        int height = Util.getListViewHeight(listView);
        if (height <= 0) {
            // default it to 20%
            height = (int) (ViewScaler.getDpFromPercentageOfHeight(20));
        }
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        View v = (RelativeLayout) mAQuery.id(R.id.customListTopLayout).getView();
        v.setLayoutParams(btnParam);
    }

    public static EditText getFloatingLabelInput(AQuery mAQuery, String label, int resourceId,
            int maxLength, boolean isRequired) {
        if (mAQuery != null) {
            // Sets the colored hint, with a red star when required, on the FloatLabeledEditText at
            // resourceId, then configures its inner etFloating through getFloatingEditText with
            // addFocus true. A null AQuery gives null.
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
            return getFloatingEditText(floatView, maxLength, true);
        }
        return null;
    }

    public static EditText getFloatingLabelInputNoFocus(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        if (mAQuery != null) {
            // Same as getFloatingLabelInput, but passes addFocus false.
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
            return getFloatingEditText(floatView, maxLength, false);
        }
        return null;
    }

    public static EditText getFloatingLabelInputWView(View rootView, String label, int resourceId,
            int maxLength, boolean isRequired) {
        // Searches rootView instead of an AQuery, returns null when the layout is absent, and
        // passes addFocus false.
        if (rootView != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) rootView
                    .findViewById(resourceId);
            if (floatView != null) {
                floatView.setHint(getSpannedString(rootView.getContext(), label, isRequired));
                return getFloatingEditText(floatView, maxLength, false);
            }
        }
        return null;
    }

    public static void setFloatingHintOnly(AQuery mAQuery, String label, int resourceId,
            boolean isRequired) {
        if (mAQuery != null) {
            // Refreshes only the hint, for example when a field switches between required and
            // optional; the inner field keeps its configuration.
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
        }
    }

    public static EditText getFloatingLabelInputOckMed(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        if (mAQuery != null) {
            // Colors the hint with getSpannedStringOckMed and passes the view at resourceId itself
            // to getFloatingEditText as the parent to search for etFloating.
            EditText etView = (EditText) mAQuery.id(resourceId).getView();
            etView.setHint(getSpannedStringOckMed(mAQuery.getContext(), label, isRequired));
            return getFloatingEditText(etView, maxLength, true);
        }
        return null;
    }

    public static EditText getLabeledEt(AQuery mAQuery, int drawable, String hint, String label,
            int resourceId, boolean isRequired) {
        if (mAQuery != null) {
            // For a LinearLayout holding tvLabel and etFloating: etFloating gets the plain hint,
            // and tvLabel gets the colored label plus, unless drawable is -1, a left icon with 8
            // px padding.
            LinearLayout parentView = (LinearLayout) mAQuery.id(resourceId).getView();
            EditText tvEditText = (EditText) parentView.findViewById(R.id.etFloating);
            tvEditText.setHint(hint);
            TextView tvLabel = (TextView) parentView.findViewById(R.id.tvLabel);
            tvLabel.setText(getSpannedStringOckMed(mAQuery.getContext(), label, isRequired));
            if (drawable != -1) {
                tvLabel.setCompoundDrawablePadding(8);
                tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            }
            tvEditText.setFocusable(true);
            return tvEditText;
        }
        return null;
    }

    public static EditText getInputFromLayout(View parentView, String label, int resourceId,
            int maxLength, boolean isRequired) {
        if (parentView != null) {
            // Same configuration as getFloatingLabelInput, searching parentView instead of an
            // AQuery.
            FloatLabeledEditText floatView = (FloatLabeledEditText) parentView
                    .findViewById(resourceId);
            floatView.setHint(getSpannedString(parentView.getContext(), label, isRequired));
            return getFloatingEditText(floatView, maxLength, true);
        }
        return null;
    }

    private static EditText getFloatingEditText(View parentView, int maxLength, boolean addFocus) {
        // Shared final step of the single-line floating builders. It returns null when the parent
        // or its etFloating child is missing.
        if (parentView == null) {
            return null;
        }
        EditText tvEditText = (EditText) parentView.findViewById(R.id.etFloating);
        if (tvEditText != null) {
            // Each configured field takes the next value of the shared counter
            // InputUtil.sFieldsIdCount, so fields inflated from the same layout no longer share
            // the etFloating id. After this, another lookup of R.id.etFloating in this layout will
            // not find this field.
            tvEditText.setId(++InputUtil.sFieldsIdCount);
            tvEditText.setSingleLine(true);
            tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            // A maxLength of 0 or less adds no length filter. Positive values go through
            // setInputTextLength, which replaces existing filters; setMaxLines(1) follows and
            // overrides the 10 lines it sets for limits above 500.
            if (maxLength > 0) {
                setInputTextLength(tvEditText, maxLength);
            }
            tvEditText.setMaxLines(1);
            if (addFocus) {
                handleTouchFocusListener(tvEditText, UiType.EDITTEXT);
            }
        }
        return tvEditText;
    }

    /**
     * returns spanned String for header text, with a red star if required
     */
    public static SpannableStringBuilder getSpannedString(Context context, String header,
            boolean isRequired) {
        // The header is colored with R.color.summary_text_color through ColorUtil. The star is a
        // separate span, so "Name" becomes "Name *" with only " *" in red.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString boldString = new SpannableString(header);
        boldString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context,
                R.color.summary_text_color)), 0, header.length(), 0);
        builder.append(boldString);
        if (isRequired) {
            String strReq = " *";
            SpannableString reqString = new SpannableString(strReq);
            reqString.setSpan(new ForegroundColorSpan(Color.RED), 0, strReq.length(), 0);
            builder.append(reqString);
        }
        return builder;
    }

    public static SpannableStringBuilder getSpannedStringWClr(Context context, String header,
            int colorId, boolean isRequired) {
        // Same as getSpannedString, but the caller chooses the header's color resource.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString boldString = new SpannableString(header);
        boldString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, colorId)), 0,
                header.length(), 0);
        builder.append(boldString);
        if (isRequired) {
            String strReq = " *";
            SpannableString reqString = new SpannableString(strReq);
            reqString.setSpan(new ForegroundColorSpan(Color.RED), 0, strReq.length(), 0);
            builder.append(reqString);
        }
        return builder;
    }

    public static SpannableStringBuilder getSpannedStringOckMed(Context context, String header,
            boolean isRequired) {
        // Same as getSpannedString, with the header colored by R.color.ockmed_text_hint_bg.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString boldString = new SpannableString(header);
        boldString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context,
                R.color.ockmed_text_hint_bg)), 0, header.length(), 0);
        builder.append(boldString);
        if (isRequired) {
            String strReq = " *";
            SpannableString reqString = new SpannableString(strReq);
            reqString.setSpan(new ForegroundColorSpan(Color.RED), 0, strReq.length(), 0);
            builder.append(reqString);
        }
        return builder;
    }

    public static EditText setInputTextLength(EditText tvEditText, int maxLength) {
        // Replaces the field's whole filter list with one LengthFilter, dropping any earlier
        // filters such as character restrictions. Limits above 500 also raise max lines to 10.
        // Returns the same field, or null for null.
        if (tvEditText == null) {
            return null;
        }
        tvEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        if (maxLength > 500) {
            tvEditText.setMaxLines(10);
        }
        return tvEditText;
    }

    public static void setInputTextLengthNoLimit(EditText tvEditText, int maxLength) {
        // Despite the name, applies the maxLength LengthFilter, replacing other filters, and
        // leaves max lines unchanged.
        tvEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

    public static void setEtForComment(Activity act, EditText tvEditText) {
        // Sets the field's height to ViewScaler's getPixelsFromPercentageOfHeight(30); the field
        // must already have layout params.
        tvEditText.getLayoutParams().height = new ViewScaler(act).getPixelsFromPercentageOfHeight(30);
    }

    public static EditText getNumberFloatingInput(AQuery mAQuery, String label, int resourceId,
            int maxLength, boolean isRequired) {
        // setInputType here replaces the type set during configuration, giving a digits-only
        // keyboard; a null field is skipped.
        EditText tvEditText = getFloatingLabelInput(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return tvEditText;
    }

    public static EditText getNumberFloatingInputNoFocus(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        EditText tvEditText = getFloatingLabelInputNoFocus(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return tvEditText;
    }

    public static EditText getAlphaNumericInput(AQuery mAQuery, String label, int resourceId,
            int maxLength, boolean isRequired) {
        // Plain floating input; no character restriction is added.
        return getFloatingLabelInput(mAQuery, label, resourceId, maxLength, isRequired);
    }

    public static EditText getUrlFloatingInput(AQuery mAQuery, String label, int resourceId,
            int maxLength, boolean isRequired) {
        // Sets the URI input variation on the floating field; a null field is skipped.
        EditText tvEditText = getFloatingLabelInput(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }
        return tvEditText;
    }

    public static EditText getUrlFloatingInputNoFocus(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        EditText tvEditText = getFloatingLabelInputNoFocus(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }
        return tvEditText;
    }

    public static EditText getPhoneFloatingInput(AQuery mAQuery, String label, int resourceId,
            int maxLength, boolean isRequired) {
        // Phone keyboard on the floating field; a null field is skipped.
        EditText tvEditText = getFloatingLabelInput(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        return tvEditText;
    }

    public static EditText getPhoneFloatingInputNoFocus(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        EditText tvEditText = getFloatingLabelInputNoFocus(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        return tvEditText;
    }

    public static EditText getDecimalNumberFloatingInput(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        // Number class plus the decimal flag, which allows a decimal point but no sign.
        EditText tvEditText = getFloatingLabelInput(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        return tvEditText;
    }

    public static EditText getDecimalNumberFloatingInputNoFocus(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        EditText tvEditText = getFloatingLabelInputNoFocus(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        return tvEditText;
    }

    public static EditText getAlphaNumericFloatingInput(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        EditText tvEditText = getFloatingLabelInput(mAQuery, label, resourceId, maxLength,
                isRequired);
        // allow only letters, digits and dots
        tvEditText.setFilters(new InputFilter[] { (source, start, end, dest, dstart, dend) -> {
            // The filter checks only the first character of each inserted chunk. If it is neither
            // a letter, a digit nor '.', returning "" drops the whole chunk; returning null
            // accepts it unchanged. The LengthFilter is added again because setFilters replaces
            // the list set during configuration.
            if (source.length() > 0 && !Character.isLetterOrDigit(source.charAt(0))
                    && source.charAt(0) != '.') {
                return "";
            }
            return null;
        }, new InputFilter.LengthFilter(maxLength) });
        return tvEditText;
    }

    public static EditText getPasswordFloatingInput(AQuery mAQuery, String label, int resourceId,
            int maxLength, boolean isRequired) {
        // Text class with the password variation, so the characters are masked.
        EditText tvEditText = getFloatingLabelInput(mAQuery, label, resourceId, maxLength,
                isRequired);
        if (tvEditText != null) {
            tvEditText.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return tvEditText;
    }

    public static EditText getEmailFloatingInput(AQuery mAQuery, String label, int resourceId,
            int maxLength, boolean isRequired) {
        // Configures the field through getFloatingLabelInput, then switches it to the email
        // keyboard.
        EditText tvEditText = getFloatingLabelInput(mAQuery, label, resourceId, maxLength,
                isRequired);
        setEditTextForEmail(tvEditText);
        return tvEditText;
    }

    public static EditText getEmailFloatingInputNoFocus(AQuery mAQuery, String label,
            int resourceId, int maxLength, boolean isRequired) {
        EditText tvEditText = getFloatingLabelInputNoFocus(mAQuery, label, resourceId, maxLength,
                isRequired);
        setEditTextForEmail(tvEditText);
        return tvEditText;
    }

    public static void setEditTextForEmail(EditText tvEditText) {
        // Null-safe. The email variation replaces the field's whole input type.
        if (tvEditText != null) {
            tvEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    public static EditText getFloatingLabelCommentInput(AQuery mAQuery, String label,
            final int resourceId, boolean isRequired) {
        // Comment field configured through setEditText(field, false), so it gets the nested-scroll
        // touch listener.
        if (mAQuery != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
            EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
            setEditText(tvEditText, false);
            return tvEditText;
        }
        return null;
    }

    public static EditText getFloatingLabelCommentInputNoFocus(AQuery mAQuery, String label,
            final int resourceId, boolean isRequired) {
        if (mAQuery != null) {
            // Same as the AQuery getFloatingLabelCommentInput, which also passes false.
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
            EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
            setEditText(tvEditText, false);
            return tvEditText;
        }
        return null;
    }

    public static EditText getFloatingLabelCommentInput(View rootView, String label,
            final int resourceId, boolean isRequired) {
        // Passes addFocus true, which routes to handleTouchFocusListener with UiType.EDITTEXT
        // instead of installing the nested-scroll listener that the other comment builders get.
        if (rootView != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) rootView
                    .findViewById(resourceId);
            floatView.setHint(getSpannedString(rootView.getContext(), label, isRequired));
            EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
            setEditText(tvEditText, true);
            return tvEditText;
        }
        return null;
    }

    public static EditText getFloatingLabelCommentInputNoFocus(View rootView, String label,
            final int resourceId, boolean isRequired) {
        // Searches rootView and installs the nested-scroll listener through setEditText(field,
        // false).
        if (rootView != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) rootView
                    .findViewById(resourceId);
            floatView.setHint(getSpannedString(rootView.getContext(), label, isRequired));
            EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
            setEditText(tvEditText, false);
            return tvEditText;
        }
        return null;
    }

    public static EditText getCommentInputNoLimit(AQuery mAQuery, String label, int resourceId,
            boolean isRequired) {
        // Configures a comment field, which carries a 255-character limit from setEditText, then
        // replaces that limit with Constants.COMMENTS_LENGTHS.
        EditText tvEditText = getFloatingLabelCommentInput(mAQuery, label, resourceId, isRequired);
        setInputTextLengthNoLimit(tvEditText, Constants.COMMENTS_LENGTHS);
        return tvEditText;
    }

    public static EditText getInputFieldWithLabel(AQuery mAQuery, int drawable, String hint,
            String label, final int resourceId, boolean isRequired) {
        if (mAQuery != null) {
            // Labeled LinearLayout variant: etFloating gets the plain hint, tvLabel the colored
            // label and optional left icon, and setEditText then makes the field a 5-line,
            // 255-character comment input.
            LinearLayout parentView = (LinearLayout) mAQuery.id(resourceId).getView();
            EditText tvEditText = (EditText) parentView.findViewById(R.id.etFloating);
            tvEditText.setHint(hint);
            SpannableStringBuilder labelText = getSpannedStringOckMed(mAQuery.getContext(), label,
                    isRequired);
            TextView tvLabel = (TextView) parentView.findViewById(R.id.tvLabel);
            tvLabel.setText(labelText);
            if (drawable != -1) {
                tvLabel.setCompoundDrawablePadding(8);
                tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            }
            setEditText(tvEditText);
            return tvEditText;
        }
        return null;
    }

    public static void setEditText(EditText tvEditText) {
        // Null-safe comment setup: new id from the shared counter, top-start gravity, multi-line
        // input, shared input text size, and then the length and line limits below.
        if (tvEditText != null) {
            tvEditText.setId(++InputUtil.sFieldsIdCount);
            tvEditText.setGravity(Gravity.START | Gravity.TOP);
            tvEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            tvEditText.setSingleLine(false);
            // setInputTextLength replaces the filters with a 255-character limit, then
            // setMaxLines(5) caps the visible lines.
            EditText editText = setInputTextLength(tvEditText, 255);
            editText.setMaxLines(5);
            // let the field scroll inside scrolling parents
            editText.setOnTouchListener((view, event) -> {
                // While a finger is down the parent is told not to intercept touches, so dragging
                // inside the field scrolls the field rather than an enclosing scroll view. On
                // ACTION_UP the parent may intercept again. Returning false lets the EditText
                // handle the event normally.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            });
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        }
    }

    public static void setEditText(EditText tvEditText, boolean addFocus) {
        // Same setup as the one-argument setEditText, but without the final focusable calls.
        // addFocus picks handleTouchFocusListener instead of the nested-scroll listener.
        if (tvEditText != null) {
            tvEditText.setId(++InputUtil.sFieldsIdCount);
            tvEditText.setGravity(Gravity.START | Gravity.TOP);
            tvEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            tvEditText.setSingleLine(false);
            EditText editText = setInputTextLength(tvEditText, 255);
            editText.setMaxLines(5);
            if (addFocus) {
                handleTouchFocusListener(editText, UiType.EDITTEXT);
            } else {
                // let the field scroll inside scrolling parents
                editText.setOnTouchListener((view, event) -> {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                });
            }
        }
    }

    public static void handleTouchFocusListener(View uiElement, UiType uiType) {
        // AUTO_COMPELETE and EDITTEXT return before anything is attached, so listeners are only
        // installed for other UiType values.
        if (uiType == UiType.AUTO_COMPELETE) {
            return;
        }
        if (uiType == UiType.EDITTEXT) {
            return;
        }
        uiElement.setOnTouchListener((view, event) -> {
            // The parent may not intercept for the rest of this gesture, and is released again on
            // ACTION_UP. Each touch makes the view focusable, and the focus listener below turns
            // focusable off again as soon as focus arrives.
            view.getParent().requestDisallowInterceptTouchEvent(false);
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });
        uiElement.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                view.setFocusable(false);
            }
        });
    }

    private static TextView getFloatingLabelCommentTv(AQuery mAQuery, String label,
            final int resourceId, boolean isRequired) {
        // Configures the tvFloating text view inside the same FloatLabeledEditText with the same
        // hint, a new id from the shared counter, bottom-start gravity, the shared input text size
        // and up to 5 lines. Returns null for a null AQuery or a missing tvFloating.
        if (mAQuery != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            SpannableStringBuilder hintText = getSpannedString(mAQuery.getContext(), label,
                    isRequired);
            floatView.setHint(hintText);
            TextView tvFloating = (TextView) floatView.findViewById(R.id.tvFloating);
            if (tvFloating != null) {
                tvFloating.setHint(hintText);
                tvFloating.setId(++InputUtil.sFieldsIdCount);
                tvFloating.setGravity(Gravity.START | Gravity.BOTTOM);
                tvFloating.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
                tvFloating.setSingleLine(false);
                tvFloating.setMaxLines(5);
            }
            return tvFloating;
        }
        return null;
    }

    public static void updateRequiredToOptional(AQuery mAQuery, String label,
            final int resourceId, boolean isRequired) {
        // Re-renders the hint, adding or removing the red star.
        FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId).getView();
        floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
    }

    public static void updateRequiredToOptionalNumInputWithUnit(AQuery aQuery, String label,
            final int resourceId, int maxLength, boolean isRequired) {
        // Reruns the number-input setup for the editTextVal field inside the RelativeLayout at
        // resourceId, and sets the colored hint on the returned EditText as well when one is
        // found.
        RelativeLayout parentView = (RelativeLayout) aQuery.id(resourceId).getView();
        AQuery mAQuery = new AQuery(parentView);
        EditText mEditText = getNumberFloatingInput(mAQuery, label, R.id.editTextVal,
                maxLength, isRequired);
        if (mEditText != null) {
            mEditText.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
        }
    }

    public static EditText markEditTextFirstCapital(EditText tvEditText) {
        // Replaces the input type with text plus sentence capitalization, dropping any multi-line
        // or number flags set before.
        tvEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        return tvEditText;
    }

    public static EditText getDisableFloatingInputFromLayout(AQuery mAQuery, String label,
            int resourceId, int parentId, DateCrossListener crossListener) {
        // Finds the FloatLabeledEditText inside parentId and configures etFloating as a multi-line
        // field with a ViewScaler-based dip size. If crossListener is given, the clear cross is
        // hooked up, and then markDisableEditText blocks typing. Any missing view gives null.
        if (mAQuery != null) {
            View parentView = mAQuery.id(parentId).getView();
            if (parentView != null) {
                FloatLabeledEditText floatView = (FloatLabeledEditText) parentView
                        .findViewById(resourceId);
                if (floatView != null) {
                    floatView.setHint(getSpannedString(mAQuery.getContext(), label, false));
                    EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
                    if (tvEditText != null) {
                        tvEditText.setId(++InputUtil.sFieldsIdCount);
                        tvEditText.setGravity(Gravity.START | Gravity.TOP);
                        tvEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        tvEditText.setMaxLines(5);
                        tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                ViewScaler.getDpFromPercentageOfHeight(3f));
                        tvEditText.setSingleLine(false);
                        // The cross is wired before disabling. markDisableEditText only removes
                        // the key listener and focus, so the cross's setText still clears the
                        // field.
                        if (crossListener != null) {
                            setCrossImageForEditText(tvEditText,
                                    (ImageView) floatView.findViewById(R.id.imgDateCross),
                                    crossListener, false);
                        }
                        tvEditText = markDisableEditText(tvEditText);
                    }
                    return tvEditText;
                }
            }
        }
        return null;
    }

    public static EditText getFloatingLabelCommentInputFromDialog(AQuery mAQuery, String label,
            int resourceId, View dialogView, boolean isRequired) {
        // Searches dialogView rather than mAQuery; mAQuery is only null-checked and used for its
        // context. etFloating is configured like a comment field, but no length filter is added.
        if (mAQuery != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) dialogView
                    .findViewById(resourceId);
            if (floatView != null) {
                floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));
                EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
                if (tvEditText != null) {
                    tvEditText.setId(++InputUtil.sFieldsIdCount);
                    tvEditText.setGravity(Gravity.LEFT | Gravity.TOP);
                    tvEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    tvEditText.setMaxLines(5);
                    tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            ViewScaler.getDpFromPercentageOfHeight(3f));
                    tvEditText.setSingleLine(false);
                }
                return tvEditText;
            }
        }
        return null;
    }

    public static EditText getDisableFloatingCommentInput(AQuery mAQuery, String label,
            int resourceId, boolean isRequired, boolean isForNuance,
            OnDisableFieldListener fieldListener) {
        // Builds a comment field, with a right-side drawable when isForNuance is true. With a
        // fieldListener, the EditText is set INVISIBLE, so it keeps its space, and tvFloating is
        // shown and passed to setDisableField; without one, the EditText itself is made
        // non-editable.
        EditText tvEditText = getFloatingLabelCommentInput(mAQuery, label, resourceId, isRequired);
        if (isForNuance) {
            tvEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.com_ixnotec_speechanywhere_flame, 0);
        }
        if (tvEditText != null) {
            if (fieldListener != null) {
                TextView tvFloating = getFloatingLabelCommentTv(mAQuery, label, resourceId,
                        isRequired);
                if (tvFloating != null) {
                    tvEditText.setVisibility(View.INVISIBLE);
                    tvFloating.setVisibility(View.VISIBLE);
                    fieldListener.setDisableField(tvFloating);
                }
            } else {
                tvEditText = markDisableEditText(tvEditText);
            }
        }
        return tvEditText;
    }

    public static EditText getDisableFloatingCommentInputNoFocus(AQuery mAQuery, String label,
            int resourceId, boolean isRequired, boolean isForNuance,
            OnDisableFieldListener fieldListener) {
        // Same as getDisableFloatingCommentInput, built on the no-focus comment field.
        EditText tvEditText = getFloatingLabelCommentInputNoFocus(mAQuery, label, resourceId,
                isRequired);
        if (isForNuance) {
            tvEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.com_ixnotec_speechanywhere_flame, 0);
        }
        if (tvEditText != null) {
            if (fieldListener != null) {
                TextView tvFloating = getFloatingLabelCommentTv(mAQuery, label, resourceId,
                        isRequired);
                if (tvFloating != null) {
                    tvEditText.setVisibility(View.INVISIBLE);
                    tvFloating.setVisibility(View.VISIBLE);
                    fieldListener.setDisableField(tvFloating);
                }
            } else {
                tvEditText = markDisableEditText(tvEditText);
            }
        }
        return tvEditText;
    }

    public static EditText getDisableFloatingInput(AQuery mAQuery, String label, int resourceId,
            boolean isRequired, DateCrossListener crossListener, boolean shownCross) {
        // maxLength 0 adds no length filter. The cross is wired only for optional fields with
        // shownCross true; it appears when the text's first word contains '/' and
        // DateTimeUtil.getFormattedDate accepts it as MM/dd/yyyy.
        EditText tvEditText = markDisableEditText(getFloatingLabelInputNoFocus(mAQuery, label,
                resourceId, 0, isRequired));
        if (!isRequired && shownCross) {
            setCrossImageForEditText(tvEditText, getCrossImage(mAQuery, resourceId),
                    crossListener, false);
        }
        return tvEditText;
    }

    public static EditText getDisableFloatingInputNoFocus(AQuery mAQuery, String label,
            int resourceId, boolean isRequired, DateCrossListener crossListener,
            boolean shownCross) {
        // Same as getDisableFloatingInput; both build on the no-focus input.
        EditText tvEditText = markDisableEditText(getFloatingLabelInputNoFocus(mAQuery, label,
                resourceId, 0, isRequired));
        if (!isRequired && shownCross) {
            setCrossImageForEditText(tvEditText, getCrossImage(mAQuery, resourceId),
                    crossListener, false);
        }
        return tvEditText;
    }

    public static EditText getDisableFloatingInputWView(View rootView, String label,
            int resourceId, boolean isRequired, DateCrossListener crossListener,
            boolean shownCross) {
        // Uses rootView lookups. The cross image is fetched before markDisableEditText, and the
        // optional-and-shownCross rule applies as above.
        EditText floatingEditText = getFloatingLabelInputWView(rootView, label, resourceId, 0,
                isRequired);
        ImageView imgCross = getCrossImageWView(rootView, resourceId);
        EditText tvEditText = markDisableEditText(floatingEditText);
        if (!isRequired && shownCross) {
            setCrossImageForEditText(tvEditText, imgCross, crossListener, false);
        }
        return tvEditText;
    }

    public static EditText getDisableFloatingInputOckMed(AQuery mAQuery, int drawable,
            String label, int resourceId, boolean isRequired, DateCrossListener crossListener,
            boolean shownCross) {
        // LinearLayout variant: tvLabel gets the colored label, 10 px icon padding and, unless
        // drawable is -1, a left icon. etFloating gets the label as plain hint and is made
        // non-editable, and the cross follows the optional-and-shownCross rule.
        LinearLayout parentView = (LinearLayout) mAQuery.id(resourceId).getView();
        TextView tvLabel = (TextView) parentView.findViewById(R.id.tvLabel);
        tvLabel.setText(getSpannedStringOckMed(mAQuery.getContext(), label, isRequired));
        tvLabel.setCompoundDrawablePadding(10);
        if (drawable != -1) {
            tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
        EditText etFloating = (EditText) parentView.findViewById(R.id.etFloating);
        etFloating.setHint(label);
        ImageView imgCross = (ImageView) parentView.findViewById(R.id.imgDateCross);
        EditText tvEditText = markDisableEditText(etFloating);
        if (!isRequired && shownCross) {
            setCrossImageForEditText(tvEditText, imgCross, crossListener, false);
        }
        return tvEditText;
    }

    public static EditText getEnableFloatingInputOckMed(AQuery mAQuery, int drawable,
            String label, int resourceId, boolean isRequired, DateCrossListener crossListener,
            boolean shownCross) {
        // Same layout setup as getDisableFloatingInputOckMed without markDisableEditText, so the
        // field stays editable.
        LinearLayout parentView = (LinearLayout) mAQuery.id(resourceId).getView();
        TextView tvLabel = (TextView) parentView.findViewById(R.id.tvLabel);
        tvLabel.setText(getSpannedStringOckMed(mAQuery.getContext(), label, isRequired));
        tvLabel.setCompoundDrawablePadding(10);
        if (drawable != -1) {
            tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
        EditText tvEditText = (EditText) parentView.findViewById(R.id.etFloating);
        tvEditText.setHint(label);
        ImageView imgCross = (ImageView) parentView.findViewById(R.id.imgDateCross);
        if (!isRequired && shownCross) {
            setCrossImageForEditText(tvEditText, imgCross, crossListener, false);
        }
        return tvEditText;
    }

    public static EditText getLabeledEtOckMed(AQuery mAQuery, int drawable, String hint,
            String label, int resourceId, boolean isRequired, DateCrossListener crossListener,
            boolean shownCross) {
        // Builds the labeled field with getLabeledEt, makes it non-editable, and wires the cross
        // found in the same LinearLayout for optional fields with shownCross true.
        EditText labeledEt = getLabeledEt(mAQuery, drawable, hint, label, resourceId, isRequired);
        ImageView imgCross = getCrossImageOckMed(mAQuery, resourceId);
        EditText tvEditText = markDisableEditText(labeledEt);
        if (!isRequired && shownCross) {
            setCrossImageForEditText(tvEditText, imgCross, crossListener, false);
        }
        return tvEditText;
    }

    public static EditText getDisableFloatingInputForYear(AQuery mAQuery, String label,
            int resourceId, boolean isRequired, DateCrossListener crossListener) {
        // Uses the addFocus builder and then blocks typing. For optional fields the cross uses
        // forYear true, so it appears for any non-empty text rather than only for dates.
        EditText tvEditText = markDisableEditText(getFloatingLabelInput(mAQuery, label,
                resourceId, 0, isRequired));
        if (!isRequired) {
            setCrossImageForEditText(tvEditText, getCrossImage(mAQuery, resourceId),
                    crossListener, true);
        }
        return tvEditText;
    }

    public static ImageView getCrossImage(AQuery mAQuery, int resourceId) {
        // The imgDateCross inside the FloatLabeledEditText at resourceId; null for a null AQuery.
        if (mAQuery != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            return (ImageView) floatView.findViewById(R.id.imgDateCross);
        }
        return null;
    }

    public static ImageView getCrossImageWView(View rootView, int resourceId) {
        // Same as getCrossImage, searching rootView.
        if (rootView != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) rootView
                    .findViewById(resourceId);
            return (ImageView) floatView.findViewById(R.id.imgDateCross);
        }
        return null;
    }

    public static ImageView getCrossImageOckMed(AQuery mAQuery, int resourceId) {
        // The imgDateCross inside the LinearLayout at resourceId.
        if (mAQuery != null) {
            LinearLayout parentView = (LinearLayout) mAQuery.id(resourceId).getView();
            return (ImageView) parentView.findViewById(R.id.imgDateCross);
        }
        return null;
    }

    public static void setCrossImageForEditText(final EditText tvEditText,
            final ImageView imgCross, final DateCrossListener crossListener,
            final boolean forYear) {
        // A null field or image does nothing. Clicking the cross clears the text and then calls
        // crossClicked when a listener exists; clearing also fires the watcher below, which hides
        // the cross.
        if (tvEditText == null || imgCross == null) {
            return;
        }
        imgCross.setOnClickListener(view -> {
            tvEditText.setText("");
            if (crossListener != null) {
                crossListener.crossClicked();
            }
        });
        // show the cross image only when a valid value is entered
        tvEditText.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Only the part before the first space is checked, so a date followed by a
                    // time tests just the date. Outside year mode the part must contain '/' and
                    // give a non-empty result from DateTimeUtil.getFormattedDate; in year mode any
                    // non-empty part counts.
                    String dateStr = "" + s.toString().split(" ")[0];
                    String formatted = "";
                    if (!forYear) {
                        if (dateStr.contains("/")) {
                            formatted = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "MM/dd/yyyy",
                                    dateStr);
                        }
                    } else {
                        formatted = dateStr;
                    }
                    // Non-empty text that fails the check leaves the cross as it was; only empty
                    // text hides it.
                    if (!formatted.isEmpty()) {
                        imgCross.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgCross.setVisibility(View.GONE);
                }
            }
        });
    }

    public static EditText markDisableEditText(EditText tvEditText) {
        // Removing the key listener stops typing, and turning focus off keeps the keyboard away.
        // Clickable stays true, so click listeners still fire. The field stays enabled and is not
        // greyed out.
        if (tvEditText != null) {
            tvEditText.setKeyListener(null);
            tvEditText.setFocusable(false);
            tvEditText.setClickable(true);
        }
        return tvEditText;
    }

    public static EditText markEnableEditText(EditText tvEditText) {
        // Restores touch focus, enabled state and clickability; it does not restore a key listener
        // removed by markDisableEditText.
        if (tvEditText != null) {
            tvEditText.setFocusableInTouchMode(true);
            tvEditText.setEnabled(true);
            tvEditText.setClickable(true);
        }
        return tvEditText;
    }

    public static EditText markEnableOrDisableEditText(EditText tvEditText, boolean isEnable) {
        // Toggles only the enabled state; a null field is returned unchanged.
        if (tvEditText != null) {
            tvEditText.setEnabled(isEnable);
        }
        return tvEditText;
    }

    public static FloatLabeledEditText getFloatingTextInputLayout(AQuery mAQuery, int resourceId) {
        // The FloatLabeledEditText wrapper at resourceId; null for a null AQuery.
        if (mAQuery != null) {
            return (FloatLabeledEditText) mAQuery.id(resourceId).getView();
        }
        return null;
    }

    /**
     * to get resources from string array values
     * 
     * @param context
     * @param resId
     * @return
     */
    public static List<String> getArrayFromResources(Context context, int resId) {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove items. A
        // missing resource silently gives an empty, modifiable ArrayList.
        List<String> type = new ArrayList<>();
        try {
            type = Arrays.asList(context.getResources().getStringArray(resId));
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * returns copyright year
     * 
     * @return
     */
    public static String getRightsReservedText() {
        String rightReserve = "";
        // Uses the current year from the device calendar, with a fixed year if that throws; a
        // fixed notice is appended after the year.
        try {
            Calendar cl = Calendar.getInstance();
            int year = cl.get(Calendar.YEAR);
            rightReserve += "© " + year;
        } catch (Exception e) {
            Logger.logException(e);
            rightReserve += "© 2017";
        }

        final String strRight = rightReserve + " Example Health Ltd. All rights reserved.";

        return strRight;
    }

    /**
     * to set gravity of text of component
     * 
     * @param tvDateTime
     */
    public static void setGravityCenter(EditText tvDateTime) {
        // Null-safe; centers the text both ways.
        if (tvDateTime != null) {
            tvDateTime.setGravity(Gravity.CENTER);
        }
    }

    /**
     * to open link into browser
     * 
     * @param url
     */
    public static void openLinkIntoBrowser(FragmentActivity context, String url) {
        try {
            // Only text that matches Patterns.WEB_URL as a whole is opened with ACTION_VIEW;
            // anything else shows a toast. Failures from startActivity, such as no app handling
            // the intent, are logged.
            final Pattern WEB_URL_PATTERN = Patterns.WEB_URL;
            final Matcher matcher = WEB_URL_PATTERN.matcher(url);
            if (matcher.matches()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
            else {
                ToastUtil.getInstance().showToastMsg(context, "Please provide a valid link.");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cached app name. It is empty until setAppName runs, and the first call fixes it for the rest
     * of the process.
     */
    private static String APP_NAME = "";

    public static void setAppName(FragmentActivity activity) {
        // Reads R.string.app_name_cap only while the cache is empty, so later activities do not
        // change it.
        if (APP_NAME.isEmpty()) {
            APP_NAME = activity.getString(R.string.app_name_cap);
        }
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static void setCustomBackBtn(FragmentActivity activity) {
        // no-op
    }

    public static void setNavigationMode(FragmentActivity activity, int drawerOpen) {
        // no-op
    }

    /**
     * to get clean phone number :- digits only
     * 
     * @param text
     * @return
     */
    public static String getPlanPhoneNumber(String text) {
        // Removes every non-digit: "(123) 456-7890" becomes "1234567890", and a leading "+" is
        // dropped too.
        String finalPhoneNo = TextUtils.getFormatText(text).replaceAll("\\D+", "");
        return finalPhoneNo;
    }

    /**
     * to get phone number of patient, preferring cell, then home, then office
     * 
     * @param home home number
     * @param cell cell number
     * @param office office number
     * @return first valid number, or empty
     */
    public static String getPatientPhoneNumber(String home, String cell, String office) {
        String text = "";
        // The parameter order is home, cell, office, but cell is checked first. Each number must
        // pass TextUtils.isValidValues to be chosen.
        if (TextUtils.isValidValues(cell)) {
            text = cell;
        }
        else if (TextUtils.isValidValues(home)) {
            text = home;
        }
        else if (TextUtils.isValidValues(office)) {
            text = office;
        }
        return text;
    }

    /**
     * set the default text size to text view
     * 
     * @param tvLabel
     */
    public static TextView setTextViewFontSize(TextView tvLabel) {
        // Applies TextUtils.getInputTextSize() in sp, the size the input builders use, and returns
        // the same view.
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        return tvLabel;

    }

    /**
     * returns the duration of timer
     * 
     * @param seconds
     * @return
     */
    public static String getDurationString(int seconds) {

        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours are not
        // capped, and twoDigitString leaves values of 100 or more unpadded, so 360000 seconds
        // gives "100:00:00".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    public static String getDurationStringNoHour(int seconds) {

        // Leaves out the hour part while it is zero: 125 gives "02:05", and 3725 gives "01:02:05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        String retString = "";
        String minSecString = "";
        minSecString = twoDigitString(minutes) + ":" + twoDigitString(seconds);
        if (hours > 0) {
            retString = twoDigitString(hours) + ":" + minSecString;
        }
        else {
            retString = minSecString;
        }
        return retString;
    }

    /**
     * to get time in month,week day format
     * 
     * @param mints-Minutes
     * @return
     */
    public static String getTimeMin(String mints) {

        // Splits minutes into months, weeks, days, hours and minutes with factors 60, 24, 7 and 4,
        // so a month here is 28 days. A larger unit is only split out when the smaller one exceeds
        // its range. Example: 1500 minutes → 25 hours, 0 minutes → 1 day, 1 hour → "1 Day 1 Hour 0
        // Mins". If conversion throws, the input plus " Mins" is returned.
        String strSecond = mints + " Mins";
        try {
            int minutes = TextUtils.getIntegerValue(mints);

            int hour = minutes / 60;
            int mins = minutes % 60;

            int months = 0;
            int days = 0, week = 0;
            if (hour > 23) {
                // day = 24 hrs
                days = hour / 24;
                hour = (hour % 24);
            }

            if (days > 6) {
                week = days / 7;
                days = (days % 7);
            }

            if (week > 3) {
                // month = 4 weeks
                months = week / 4;
                week = (week % 4);
            }

            String strMonth = getFormattedTime(months, " Month ");

            String strWeek = getFormattedTime(week, " Week ");

            String strDay = getFormattedTime(days, " Day ");

            String strHours = getFormattedTime(hour, " Hour");

            strSecond = strMonth + strWeek + strDay + strHours + " " + mins + " Mins";

        } catch (Exception e) {
            Logger.logException(e);
        }
        return strSecond;
    }

    private static String getFormattedTime(int timeValue, String key) {
        // Zero or negative values give "". A value of 1 gives "1" plus key, and larger values
        // append "s" to the key: 2 with " Hour" gives "2 Hours".
        String strMonth = "";
        if (timeValue > 0) {
            strMonth = timeValue == 1 ? timeValue + key : timeValue + key + "s";
        }
        return strMonth;
    }

    /**
     * returns int value of month
     * 
     * @param from - start date
     * @param to - end date
     * @return
     */
    public static int differenceInMonths(String from, String to) {
        // Parses both strings with DateTimeUtil.getFormattedDate(value, false) and compares them
        // as Joda DateTimes in the default zone. monthsBetween counts only whole months, so one
        // month less a day is 0, and a later from date gives a negative count.
        Date d1 = DateTimeUtil.getFormattedDate(from, false);
        Date d2 = DateTimeUtil.getFormattedDate(to, false);
        Calendar start = Calendar.getInstance();
        start.setTime(d1);
        Calendar end = Calendar.getInstance();
        end.setTime(d2);
        DateTime dateTime1 = new DateTime(start);
        DateTime dateTime2 = new DateTime(end);
        Months months = Months.monthsBetween(dateTime1, dateTime2);
        return months.getMonths();
    }

    /**
     * returns int value of days between two dates
     * 
     * @param from - start date
     * @param to - end date
     * @return - number of days
     */
    public static int differenceInDays(String from, String to) {
        // Parses both strings as yyyy-MM-dd and counts whole days with Days.daysBetween; a to date
        // before from gives a negative count.
        Date d1 = DateTimeUtil.getFormattedDate("yyyy-MM-dd", from);
        Date d2 = DateTimeUtil.getFormattedDate("yyyy-MM-dd", to);
        Calendar start = Calendar.getInstance();
        start.setTime(d1);
        Calendar end = Calendar.getInstance();
        end.setTime(d2);
        DateTime dateTime1 = new DateTime(start);
        DateTime dateTime2 = new DateTime(end);
        Days days = Days.daysBetween(dateTime1, dateTime2);
        return days.getDays();
    }

    public static void setRecyclerViewEmptyViewText(AQuery mAQuery, int parendId, String msg) {
        // Writes msg into the android.R.id.empty view inside parendId. Unlike
        // setListViewEmptyViewText, no adapter is touched.
        if (mAQuery != null) {
            View v = mAQuery.id(parendId).getView();
            if (v != null) {
                TextView textView = (TextView) v.findViewById(android.R.id.empty);
                if (textView != null) {
                    textView.setText(msg);
                }
            }
        }
    }

    public static EditText getFloatingLabelDisableCommentInput(AQuery mAQuery, String label,
            final int resourceId, boolean isRequired) {
        // Comment field from getFloatingLabelCommentInput, then made non-editable.
        EditText tvEditText = getFloatingLabelCommentInput(mAQuery, label, resourceId, isRequired);
        if (tvEditText != null) {
            tvEditText = markDisableEditText(tvEditText);
        }
        return tvEditText;
    }

    public static EditText getFloatingLabelDisableCommentInputNoFocus(AQuery mAQuery, String label,
            final int resourceId, boolean isRequired) {
        EditText tvEditText = getFloatingLabelCommentInputNoFocus(mAQuery, label, resourceId,
                isRequired);
        if (tvEditText != null) {
            tvEditText = markDisableEditText(tvEditText);
        }
        return tvEditText;
    }

    public static EditText getNumberFloatingInputWithUnit(AQuery mAQuery, String label,
            int resourceId, int maxLength, String unitName, boolean isRequired) {
        // Delegates with a null sepListener, so the unit goes into the plain etUnit view.
        return getNumberFloatingInputWithUnit(mAQuery, label, resourceId, maxLength, unitName,
                isRequired, null);
    }

    public static void setEditTextDecimalPlaces(final EditText editText, final int maxBeforePoint,
            final int maxAfterPoint) {
        // Both limits must be positive, otherwise no filter is installed. The new filter replaces
        // every existing filter, including any length limit.
        if (maxBeforePoint > 0 && maxAfterPoint > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                        Spanned dest, int dstart, int dend) {
                    int digitsBeforeZero = maxBeforePoint;
                    int digitsAfterZero = maxAfterPoint;

                    // The filter builds the text as it would look after the edit and tests it
                    // against the pattern. With 3 and 2 it becomes
                    // "(([1-9]{1})([0-9]{0,2})?)?(\.[0-9]{0,2})?": "123.45" and ".5" pass, while
                    // "1234", "1.234" and "0.5" fail, since the integer part cannot start with 0.
                    StringBuilder builder = new StringBuilder(dest);
                    builder.replace(dstart, dend, source.subSequence(start, end).toString());
                    if (!builder.toString().matches(
                            "(([1-9]{1})([0-9]{0," + (digitsBeforeZero - 1) + "})?)?(\\.[0-9]{0,"
                                    + digitsAfterZero + "})?")) {
                        // On a failed edit with an empty source, which is a deletion, returning
                        // dest[dstart, dend) puts the removed text back and cancels the deletion.
                        // Otherwise "" drops the inserted characters. null accepts the edit.
                        if (source.length() == 0)
                            return dest.subSequence(dstart, dend);
                        return "";
                    }

                    return null;
                }
            };
            editText.setFilters(filters);
        }
    }

    public static EditText getDisabledFloatingInputWithUnit(AQuery aQuery, String label,
            int parentId, String unitName, boolean isRequired) {
        // Works inside the RelativeLayout at parentId. editTextVal becomes a non-editable input,
        // with the cross wired if optional, and takes another id from the shared counter. etUnit
        // shows unitName only when it passes isValidValues.
        RelativeLayout parentView = (RelativeLayout) aQuery.id(parentId).getView();
        AQuery mAQuery = new AQuery(parentView);

        EditText mEditText = getDisableFloatingInput(mAQuery, label, R.id.editTextVal,
                isRequired, null, true);
        mEditText.setId(++InputUtil.sFieldsIdCount);

        mAQuery.id(R.id.etUnit).gone();
        if (TextUtils.isValidValues(unitName)) {
            mAQuery.id(R.id.etUnit).text(unitName).visible();
        }
        return mEditText;
    }

    public static EditText getFloatingInputWithUnit(AQuery aQuery, String label, int parentId,
            String unitName, int maxLength, boolean isRequired) {
        // Editable counterpart of getDisabledFloatingInputWithUnit: same lookup, extra id and unit
        // rule, using getFloatingLabelInput with maxLength.
        RelativeLayout parentView = (RelativeLayout) aQuery.id(parentId).getView();
        AQuery mAQuery = new AQuery(parentView);

        EditText mEditText = getFloatingLabelInput(mAQuery, label, R.id.editTextVal, maxLength,
                isRequired);
        mEditText.setId(++InputUtil.sFieldsIdCount);

        mAQuery.id(R.id.etUnit).gone();
        if (TextUtils.isValidValues(unitName)) {
            mAQuery.id(R.id.etUnit).text(unitName).visible();
        }

        return mEditText;
    }

    public static String convertWeight(String weight, boolean isLbToKg) {
        double value = 0;
        // With isLbToKg true the value is multiplied by 2.2046, otherwise by 0.9999988107; a zero
        // result gives "". Output uses "#.00": "10" with true → 22.046 → "22.05", and 0.5 formats
        // as ".50". Non-numeric text throws NumberFormatException.
        if (!weight.isEmpty()) {
            double mValue = Double.parseDouble(weight);
            if (isLbToKg) {
                value = (mValue * 2.2046);
            }
            else {
                value = mValue * 0.9999988107;
            }
        }

        String finalStr = "";
        if (value != 0) {
            DecimalFormat df = new DecimalFormat("#.00");
            finalStr = df.format(value);
        }

        return finalStr;
    }

    public static String convertStringToTwoDouble(String num) {
        // "#.##" keeps up to two decimals and drops trailing zeros: "3.14159" → "3.14" and "2.50"
        // → "2.5", using DecimalFormat's default half-even rounding.
        return convertStringToDouble(num, "#.##");
    }

    private static String convertStringToDouble(String num, String format) {
        // Double.parseDouble throws on null or non-numeric input, and the exception reaches the
        // caller.
        double value = Double.parseDouble(num);
        DecimalFormat df = new DecimalFormat(format);
        String finalStr = df.format(value);
        return finalStr;
    }

    public static String convertStringToOneDouble(String num) {
        // "#.#" keeps one decimal at most: "12.34" → "12.3", and "4.0" → "4".
        return convertStringToDouble(num, "#.#");
    }

    private static String twoDigitString(int number) {

        // Pads single digits: 0 → "00", 7 → "07", 42 → "42".
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    public static boolean isValidList(ArrayList<?> list) {
        // True only for a non-null, non-empty list; the List overload below applies the same rule
        // to any List.
        if (list != null && !list.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isValidList(List<?> list) {
        if (list != null && !list.isEmpty()) {
            return true;
        }
        return false;
    }

    public static void setFloatingLabelInputHint(AQuery mAQuery, String headerText,
            int resourceId,
            boolean isRequired) {

        // Only sets the colored hint on the FloatLabeledEditText at resourceId; a null AQuery does
        // nothing.
        if (mAQuery != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), headerText, isRequired));
        }

    }

    public static EditText getFloatingLabelMultilineInput(AQuery mAQuery, String headerText,
            int resourceId,
            int maxLength,
            boolean isRequired) {
        // Unlike getFloatingEditText, this leaves single-line and max lines as the layout defines
        // them. It still assigns a new id, sets the input text size and applies setInputTextLength
        // for a positive maxLength.
        if (mAQuery != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            if (floatView != null) {
                floatView
                        .setHint(getSpannedString(mAQuery.getContext(), headerText, isRequired));
                EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
                if (tvEditText != null) {
                    tvEditText.setId(++InputUtil.sFieldsIdCount);
                    tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            TextUtils.getInputTextSize());
                    if (maxLength > 0) {
                        tvEditText = setInputTextLength(tvEditText, maxLength);
                    }
                }
                return tvEditText;
            }
        }
        return null;
    }

    public static EditText getFloatingLabelMultilineInputWithCharCount(AQuery mAQuery,
            String headerText, int resourceId,
            int maxLen,
            boolean isRequired) {
        if (mAQuery != null) {
            // The FloatLabeledEditText and the tvCount counter are both looked up inside the view
            // at resourceId. The counter starts at maxLen and is refreshed after every change.
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView().findViewById(R.id.custom_floating_label_with_count);

            TextView textViewCount = (TextView) mAQuery.id(resourceId).getView().findViewById(R.id.tvCount);
            textViewCount.setText("(" + maxLen + " " + textViewCount.getContext().getString(R.string.lab_char_left_label) + ")");
            if (floatView != null) {
                floatView
                        .setHint(getSpannedString(mAQuery.getContext(), headerText, isRequired));
                EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
                if (tvEditText != null) {
                    tvEditText.setId(++InputUtil.sFieldsIdCount);
                    tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            TextUtils.getInputTextSize());
                    if (maxLen > 0) {
                        tvEditText = setInputTextLength(tvEditText, maxLen);
                    }
                    final EditText editText = tvEditText;
                    // update the remaining characters count
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Remaining = maxLen − current length: maxLen 200 with 15 characters
                            // typed shows "(185 …)", with the lab_char_left_label string after the
                            // number.
                            int length = maxLen - s.toString().length();
                            textViewCount.setText("(" + length + " " + textViewCount.getContext().getString(R.string.lab_char_left_label) + ")");
                        }
                    });
                }
                return tvEditText;
            }
        }
        return null;
    }

    public static EditText getCommentLayoutWithFixedLength(AQuery mAQuery, String headerText,
            final int resourceId,
            int commentNameLength,
            boolean isRequired) {
        if (mAQuery != null) {
            // Multi-line comment field with a caller-chosen length. A commentNameLength above 500
            // first gets 10 max lines from setInputTextLength, and setMaxLines(5) then overrides
            // it.
            final FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery
                    .id(resourceId).getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), headerText, isRequired));
            EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
            if (tvEditText != null) {

                tvEditText.setId(++InputUtil.sFieldsIdCount);
                tvEditText.setGravity(Gravity.START | Gravity.TOP);
                tvEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        TextUtils.getInputTextSize());
                tvEditText.setSingleLine(false);
                tvEditText = setInputTextLength(tvEditText, commentNameLength);
                tvEditText.setMaxLines(5);
                handleTouchFocusListener(tvEditText, UiType.EDITTEXT);
            }
            return tvEditText;
        }
        return null;
    }

    public static EditText getCommentLayoutWithFixedLengthNoFocus(AQuery mAQuery,
            String headerText,
            final int resourceId,
            int commentNameLength,
            boolean isRequired) {
        if (mAQuery != null) {
            // Same as getCommentLayoutWithFixedLength without the handleTouchFocusListener call.
            final FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery
                    .id(resourceId).getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), headerText, isRequired));
            EditText tvEditText = (EditText) floatView.findViewById(R.id.etFloating);
            if (tvEditText != null) {
                tvEditText.setId(++InputUtil.sFieldsIdCount);
                tvEditText.setGravity(Gravity.START | Gravity.TOP);
                tvEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        TextUtils.getInputTextSize());
                tvEditText.setSingleLine(false);
                tvEditText = setInputTextLength(tvEditText, commentNameLength);
                tvEditText.setMaxLines(5);
            }
            return tvEditText;
        }
        return null;
    }

    public static JSONArray getJsonArrayForList(List<?> list) throws JSONException {
        // Each element goes through Gson to JSON text and back into org.json's JSONObject, so
        // every element must serialize to a JSON object; a string or number element throws
        // JSONException. A null list throws NullPointerException.
        Gson gson = GsonUtil.getGson();
        JSONArray array = new JSONArray();
        for (Object answer : list) {
            Object object = answer;
            JSONObject json = new JSONObject(gson.toJson(object));
            array.put(json);
        }

        return array;
    }

    public static JSONObject getJsonForObj(Gson gson, Object mObj) throws JSONException {
        // Serializes with the given Gson instance, which lets callers control naming or null
        // handling; the result must be a JSON object.
        JSONObject json = new JSONObject(gson.toJson(mObj));
        return json;
    }

    public static JSONObject getJsonForObj(Object mObj) throws JSONException {
        // Same as the two-argument overload, using the shared instance from GsonUtil.getGson().
        Gson gson = GsonUtil.getGson();
        JSONObject json = new JSONObject(gson.toJson(mObj));
        return json;
    }

    /*
     * Enables Decimal input for the EditText and sets the max length.
     */
    public static EditText getDecimalFilter(EditText et, int maxLength) {
        // Replaces existing filters with DecimalValueFilter followed by the length limit, so both
        // apply to every edit.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        et.setFilters(new InputFilter[] { new DecimalValueFilter(), lengthFilter });
        return et;
    }

    public static void setRightReserve(AQuery mAQuery) {
        // Fills tvRights with getRightsReservedText().
        mAQuery.id(R.id.tvRights).text(getRightsReservedText());
    }

    /*
     * puts direction key to bundle
     */
    public static void putDirKey(Bundle bundle, String direction) {
        // An existing value under "direction_key" is overwritten.
        bundle.putString("direction_key", direction);
    }

    public static String appendStr(String value) {
        // Appends Constants.COMMA only to non-empty text, so chained calls build a separated list
        // without a leading separator: appendStr("") + "x" gives "x".
        return value + (value.length() > 0 ? Constants.COMMA : "");
    }

    /**
     * @param iDs - ids separated by ,
     * @param newId - new ids separated by ,
     * @return
     */
    public static String appendNewIds(String iDs, String newId) {
        // Splits newId on Constants.COMMA and handles each piece. When iDs has text, its pieces
        // are scanned and the new piece is appended as soon as an existing piece differs from it,
        // ignoring case, and the scan stops there. When iDs has no valid text, the piece is
        // appended directly through appendStr.
        if (TextUtils.isValidValues(newId)) {
            String[] newAr = newId.split(Constants.COMMA);
            for (String takeOneId : newAr) {
                if (TextUtils.isTextValid(iDs)) {
                    String[] mAr = iDs.split(Constants.COMMA);
                    for (String checkId : mAr) {
                        if (!checkId.equalsIgnoreCase(takeOneId)) {
                            iDs = Util.appendStr(iDs) + takeOneId;
                            break;
                        }
                    }
                }
                else {
                    iDs = Util.appendStr(iDs) + takeOneId;
                }
            }
        }
        return iDs;
    }

    public static String getCount(ArrayList<?> list) {
        // Gives " (3)" for a three-item list, with a leading space for appending to a title; an
        // invalid list gives "".
        String count = "";
        if (ListUtil.isValidList(list)) {
            count = " (" + ListUtil.getListCount(list) + ")";
        }
        return count;
    }

    /**
     * @param fragInstance
     * @param dirKey
     */
    public static void putDirOnly(Fragment fragInstance, String dirKey) {
        // Replaces any arguments already on fragInstance with a new bundle that holds only the
        // direction key. It must run before the fragment's state is saved, since the framework
        // rejects setArguments after that.
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, dirKey);
        fragInstance.setArguments(bundle);
    }

    public static String updateForAMPM(String output) {
        // replace to am and pm
        if (output.contains(Constants.AM)) {
            // Replaces Constants.AM and Constants.PM with Constants.C_AM and Constants.C_PM
            // wherever they appear.
            output = output.replace(Constants.AM, Constants.C_AM);
        }
        if (output.contains(Constants.PM)) {
            output = output.replace(Constants.PM, Constants.C_PM);
        }
        return output;

    }

    /*
     * to pop up using fragment manager
     */
    public static void popupBack(FragmentActivity act) {
        // Acts only when more than two entries exist: the top entry's fragment is removed by tag
        // in a committed transaction, then the stack is popped asynchronously. Exceptions are
        // logged.
        if (act == null) {
            return;
        }
        act.getSupportFragmentManager();
        FragmentManager fm = act.getSupportFragmentManager();
        int entryCount = fm.getBackStackEntryCount();
        if (entryCount > 2) {
            try {
                FragmentManager.BackStackEntry fragment = fm.getBackStackEntryAt(entryCount - 1);
                String name = fragment.getName();
                Fragment frag = fm.findFragmentByTag(name);
                FragmentTransaction transaction = fm.beginTransaction();
                if (frag != null) {
                    transaction.remove(frag);
                    transaction.commit();
                }
                fm.popBackStack();

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static boolean isFragInStack(FragmentActivity act, String fragTag) {
        // Looks the tag up among all fragments the manager knows, whether or not they were added
        // to the back stack.
        if (act == null) {
            return false;
        }
        if (act.isFinishing()) {
            return false;
        }
        return act.getSupportFragmentManager().findFragmentByTag(fragTag) != null;
    }

    public static boolean isCallFragInStack(FragmentActivity act, String fragmentTag) {
        if (act == null) {
            return false;
        }
        boolean isFragExisted = false;

        // Scans entry names from the top down to index 2, ignoring case. With two entries the loop
        // does not run, so indices 0 and 1 are never matched. A null name is compared as the text
        // "null".
        if (!act.isFinishing()) {

            FragmentManager fm = act.getSupportFragmentManager();
            int bs = fm.getBackStackEntryCount();

            Logger.log("isFragInStack :: " + bs);

            if (bs > 1) {
                for (int i = bs - 1; i > 1; i--) {
                    FragmentManager.BackStackEntry fragmentStack = fm
                            .getBackStackEntryAt(i);
                    String name = fragmentStack.getName();

                    if ((name + "").equalsIgnoreCase(fragmentTag)) {
                        isFragExisted = true;
                        break;
                    }
                }
            }
        }

        return isFragExisted;
    }

    public static void setEnOrDisField(AutoCompleteTextView eText, boolean isEnable) {
        // isEnable true disables the field and paints it with disable_auto_complete_color. false
        // enables it, clears the color, and restores the themed edit-text background while keeping
        // start/end padding and setting vertical padding to zero. The text is cleared in both
        // cases.
        if (eText != null) {
            eText.setEnabled(!isEnable);
            eText.setText("");
            eText.setBackgroundColor(isEnable ? ColorUtil.getColor(
                    eText.getContext(), R.color.disable_auto_complete_color) : Color.TRANSPARENT);

            if (!isEnable) {
                int leftPadding = eText.getPaddingStart();
                int rightPadding = eText.getPaddingEnd();
                Drawable mDrawable = ContextCompat.getDrawable(eText.getContext(),
                        R.drawable.apptheme_edit_text_holo_light);
                eText.setBackground(mDrawable);
                eText.setPadding(leftPadding, 0, rightPadding, 0);
                eText.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }

    public static void setEnOrDisField(TextView eText, boolean isEnable) {
        // Same as the AutoCompleteTextView overload, without the padding and gravity handling.
        if (eText != null) {
            eText.setEnabled(!isEnable);
            eText.setText("");
            eText.setBackgroundColor(isEnable ? ColorUtil.getColor(
                    eText.getContext(), R.color.disable_auto_complete_color) : Color.TRANSPARENT);

            if (!isEnable) {
                Drawable mDrawable = ContextCompat.getDrawable(eText.getContext(),
                        R.drawable.apptheme_edit_text_holo_light);
                eText.setBackground(mDrawable);
            }
        }
    }

    public static String get2Digit(int digit) {
        String minStr = "";
        // Pads values below 10: 7 → "07", and 10 → "10".
        if (digit < 10) {
            minStr = "0" + digit;
        }
        else {
            minStr = digit + "";
        }
        return minStr;
    }

    public static String putSmallBracketAround(String value) {
        // Wraps valid text in parentheses, so "3" becomes "(3)"; invalid text gives "".
        if (TextUtils.isTextValid(value)) {
            return "(" + value + ")";
        }
        return "";
    }

    public static String getTopFragName() {
        try {
            // Reads the top back-stack entry name from the static MainActivity.sMainInstance.
            // Returns the marker "Empty" when there is no instance, it is finishing, only one
            // entry exists, or the lookup throws.
            if (MainActivity.sMainInstance != null
                    && !MainActivity.sMainInstance.isFinishing()) {
                FragmentManager fm = MainActivity.sMainInstance.getSupportFragmentManager();
                int entryCount = fm.getBackStackEntryCount();
                if (entryCount > 1) {
                    FragmentManager.BackStackEntry fragment = fm
                            .getBackStackEntryAt(entryCount - 1);
                    return fragment.getName();
                }
            }
        } catch (Exception e) {
        }

        return "Empty";
    }

    public static void setEditTextEnabled(AQuery aQuery, int resourceId, String label,
            boolean isRequired,
            boolean isFocusAble) {

        // Enables or disables the inner EditText and re-renders the hint: enabled fields get
        // summary_text_color and the required star, disabled ones the disable color and no star.
        if (aQuery != null) {
            FloatLabeledEditText floatingEt = (FloatLabeledEditText) aQuery
                    .id(resourceId).getView();
            markEnableOrDisableEditText(floatingEt.getEditText(), isFocusAble);

            if (floatingEt != null) {
                floatingEt.setHint(getSpannedStringForEnable(aQuery.getContext(), label,
                        isRequired, isFocusAble));
            }

        }
    }

    public static void setEditTextEnabled(AQuery aQuery, int resourceId, String label,
            boolean isRequired,
            boolean isFocusAble, String text) {

        // Same as the five-argument overload, and also replaces the text; "" + text turns null
        // into the text "null".
        if (aQuery != null) {
            FloatLabeledEditText floatingEt = (FloatLabeledEditText) aQuery
                    .id(resourceId).getView();
            markEnableOrDisableEditText(floatingEt.getEditText(), isFocusAble);

            if (floatingEt != null) {
                floatingEt.setHint(getSpannedStringForEnable(aQuery.getContext(), label,
                        isRequired, isFocusAble));
            }
            floatingEt.getEditText().setText("" + text);

        }
    }

    /**
     * to set EditText single line
     * 
     * @param etCommunication
     */
    public static void setSingleLine(EditText etCommunication) {
        // Null-safe; forces one line.
        if (etCommunication != null) {
            etCommunication.setSingleLine(true);
            etCommunication.setMaxLines(1);
        }
    }

    public static SpannableStringBuilder getSpannedStringForEnable(Context context, String header,
            boolean isRequired,
            boolean isFocusAble) {
        // Uses R.color.summary_text_color for the header of enabled fields.
        return getSpannedStringForEnable(context, header, isRequired, isFocusAble,
                R.color.summary_text_color);
    }

    public static long getTimeInMilli() {
        return System.currentTimeMillis();
    }

    public static void makeBtnBgDisableEnable(Button btn, boolean isDisable) {
        // isDisable true selects app_button_normal_state, and false selects
        // app_button_disable_state.
        btn.setBackgroundResource(isDisable ? R.drawable.app_button_normal_state
                : R.drawable.app_button_disable_state);
    }

    public static int convertIntToDp(FragmentActivity act, int iInclusiveIndex) {
        // Treats iInclusiveIndex as dp and returns truncated pixels: 10 at density 2.625 gives
        // 26.25 → 26.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iInclusiveIndex,
                act.getResources().getDisplayMetrics()));
    }

    public static void setHintColorForEditText(AQuery mAQuery, int resourceId, int colorId,
            boolean isFocusAble, String headerText, boolean isRequired) {
        // Re-renders the hint of the FloatLabeledEditText at resourceId with colorId, following
        // the enabled/disabled rule of getSpannedStringForEnable.
        if (mAQuery != null) {

            FloatLabeledEditText floatingEt = (FloatLabeledEditText) mAQuery
                    .id(resourceId).getView();
            if (floatingEt != null) {
                floatingEt.setHint(getSpannedStringForEnable(mAQuery.getContext(), headerText,
                        isRequired, isFocusAble, colorId));
            }
        }
    }

    /**
     * returns spanned String for header text
     * 
     * @param context
     * @param header
     * @param isRequired
     * @return
     */
    public static SpannableStringBuilder getSpannedStringForEnable(Context context, String header,
            boolean isRequired,
            boolean isFocusAble, int colorId) {
        // Focusable fields use colorId for the header, plus a red " *" when required.
        // Non-focusable fields use disable_auto_complete_color and never show the star, whatever
        // isRequired says.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString boldString = null;
        if (isFocusAble) {
            boldString = new SpannableString(header);
            boldString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0,
                    header.length(),
                    0);
            builder.append(boldString);
            if (isRequired) {
                String strReq = " *";
                boldString = new SpannableString(strReq);
                boldString.setSpan(new ForegroundColorSpan(Color.RED), 0, strReq.length(), 0);
                builder.append(boldString);
            }
        }
        else {
            boldString = new SpannableString(header);
            boldString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context,
                            R.color.disable_auto_complete_color)),
                    0, header.length(), 0);
            builder.append(boldString);
        }

        return builder;
    }

    public static void setUnitForNumberFloatingInput(AQuery mAQuery, String unit, int resourceId) {
        // The unit text is parsed by TextUtils.fromHtml before display.
        Spanned unitSp = TextUtils.fromHtml(unit);
        setUnitForNumberFloatingInput(mAQuery, unitSp, resourceId);
    }

    public static void setUnitForNumberFloatingInput(AQuery mAQuery, Spanned unitSp,
            int resourceId) {
        // etUnit inside the RelativeLayout at resourceId is hidden first, and shown again only for
        // a non-null unit whose text passes isValidValues.
        RelativeLayout parentView = (RelativeLayout) mAQuery.id(resourceId).getView();
        AQuery mAQuery2 = new AQuery(parentView);
        mAQuery2.id(R.id.etUnit).gone();

        if (unitSp != null && TextUtils.isValidValues(unitSp.toString())) {
            mAQuery2.id(R.id.etUnit).text(unitSp).visible();
        }
    }

    public static void setUnitSpForNumberFloatingInput(AQuery mAQuery, Spanned unitSp,
            int resourceId) {
        // Same as setUnitForNumberFloatingInput, targeting the etUnitSp view.
        RelativeLayout parentView = (RelativeLayout) mAQuery.id(resourceId).getView();
        AQuery mAQuery2 = new AQuery(parentView);
        mAQuery2.id(R.id.etUnitSp).gone();

        if (unitSp != null && TextUtils.isValidValues(unitSp.toString())) {
            mAQuery2.id(R.id.etUnitSp).text(unitSp).visible();
        }
    }

    public static void setUnitSpForNumberFloatingInput(AQuery mAQuery, String unit, int resourceId) {
        // String overload: parses the unit with TextUtils.fromHtml, then delegates.
        Spanned unitSp = TextUtils.fromHtml(unit);
        setUnitSpForNumberFloatingInput(mAQuery, unitSp, resourceId);
    }

    public static EditText getNumberFloatingInputWithUnit(AQuery mAQuery, String label,
            int resourceId,
            int maxLength,
            String unitValue, boolean isRequired, View.OnClickListener sepListener) {
        // Both unit views are hidden first. With a sepListener the clickable etUnitSp holds the
        // unit, otherwise the plain etUnit. The unit view stays hidden when unitValue is not
        // valid, and the listener is attached only when a unit is shown.
        RelativeLayout parentView = (RelativeLayout) mAQuery.id(resourceId).getView();
        AQuery mAQuery2 = new AQuery(parentView);

        EditText mEditText = getNumberFloatingInput(mAQuery2, label, R.id.editTextVal,
                maxLength, isRequired);
        // Takes another id from the shared counter, on top of the one getFloatingEditText already
        // assigned.
        mEditText.setId(++InputUtil.sFieldsIdCount);

        mAQuery2.id(R.id.etUnit).gone();
        mAQuery2.id(R.id.etUnitSp).gone();

        TextView tvUnitTv = mAQuery2.id(sepListener != null
                ? R.id.etUnitSp : R.id.etUnit).getTextView();

        tvUnitTv.setVisibility(View.GONE);
        if (TextUtils.isValidValues(unitValue)) {
            tvUnitTv.setText(unitValue);
            tvUnitTv.setVisibility(View.VISIBLE);

            if (sepListener != null) {
                tvUnitTv.setOnClickListener(sepListener);
            }
        }

        return mEditText;
    }

    public static void showHideRecyclerViewEmptyViewText(AQuery mAQuery, boolean isHide,
            int parendId) {
        // Shows or hides the android.R.id.empty view inside parendId.
        if (mAQuery != null) {
            View v = mAQuery.id(parendId).getView();
            if (v != null) {
                TextView textView = (TextView) v.findViewById(android.R.id.empty);
                if (textView != null) {
                    textView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    public static void setEditTextEnabledForUnit(AQuery aQuery, int resId, String label,
            boolean isRequired,
            boolean isFocusAble) {

        // Applies setEditTextEnabled to the editTextVal field inside the RelativeLayout at resId.
        if (aQuery != null) {
            RelativeLayout parentView = (RelativeLayout) aQuery.id(resId).getView();
            AQuery mAQuery = new AQuery(parentView);
            setEditTextEnabled(mAQuery, R.id.editTextVal, label, isRequired, isFocusAble);
        }
    }

    public static String getUnitStrForFloatingInput(AQuery aQuery, int resId) {
        // Returns the current etUnit text inside resId, even when that view is hidden; a resId of
        // 0 gives "".
        if (aQuery != null && resId != 0) {
            RelativeLayout parentView = (RelativeLayout) aQuery.id(resId).getView();
            AQuery mAQuery2 = new AQuery(parentView);
            return mAQuery2.id(R.id.etUnit).getText().toString();
        }
        return "";

    }

    public static void setOnClickForDisabledViews(AQuery aQuery, int resId,
            View.OnClickListener onClick) {
        if (aQuery != null) {
            // The wrapper is made non-clickable and the listener goes on the inner EditText, so
            // taps on a field disabled by markDisableEditText, which stays clickable, still reach
            // onClick.
            FloatLabeledEditText floatingEt2 = (FloatLabeledEditText) aQuery
                    .id(resId).getView();
            floatingEt2.setClickable(false);

            // To handle click view on disabled view.
            EditText mEditView = floatingEt2.getEditText();
            mEditView.setOnClickListener(onClick);
        }
    }

    public static void setEditTextTypeNumber(EditText editText) {
        if (editText != null) {
            // Null-safe; replaces the input type with plain numbers.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public static void setEditTextTypeDecimal(EditText editText) {
        if (editText != null) {
            // Null-safe; number class plus the decimal flag.
            editText.setInputType(
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
    }

    public static EditText getDecimalFloatingInputWithUnit(AQuery mAQuery, String label,
            int resourceId,
            int maxLength,
            String unitValue, boolean isRequired, View.OnClickListener sepListener) {
        // Same as getNumberFloatingInputWithUnit, built on getDecimalNumberFloatingInput so the
        // keyboard allows a decimal point.
        RelativeLayout parentView = (RelativeLayout) mAQuery.id(resourceId).getView();
        AQuery mAQuery2 = new AQuery(parentView);

        EditText mEditText = getDecimalNumberFloatingInput(mAQuery2, label, R.id.editTextVal,
                maxLength, isRequired);
        mEditText.setId(++InputUtil.sFieldsIdCount);

        mAQuery2.id(R.id.etUnit).gone();
        mAQuery2.id(R.id.etUnitSp).gone();
        TextView tvUnitTv = mAQuery2.id(sepListener != null
                ? R.id.etUnitSp : R.id.etUnit).getTextView();
        tvUnitTv.setVisibility(View.GONE);
        if (TextUtils.isValidValues(unitValue)) {
            tvUnitTv.setText(unitValue);
            tvUnitTv.setVisibility(View.VISIBLE);

            if (sepListener != null) {
                tvUnitTv.setOnClickListener(sepListener);
            }

        }

        return mEditText;
    }

    public static void deleteRecursiveFiles(File fileOrDirectory) {
        // Depth-first: every child is deleted before its directory, because File.delete only
        // removes empty directories.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursiveFiles(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Two states for showing or hiding a floating button.
     */
    public enum FloatingButtonEnum {
        VISIBLE_FLOATING_BTN,
        INVISIBLE_FLOATING_BTN
    }

    public static void enableDisableSegment(SegmentedGroup segmentedGroup, boolean isFocusAble,
            int buttonId) {
        // Enables or disables the group and each child, and always clears the checked button.
        // buttonId -1 picks the first child's id, and that button is checked again only when the
        // group is enabled, so a disabled group ends with nothing checked.
        segmentedGroup.setEnabled(isFocusAble);
        segmentedGroup.clearCheck();

        for (int i = 0; i < segmentedGroup.getChildCount(); i++) {
            segmentedGroup.getChildAt(i).setEnabled(isFocusAble);
        }

        if (buttonId == -1) {
            View v = segmentedGroup.getChildAt(0);
            buttonId = v.getId();
        }

        if (isFocusAble) {
            segmentedGroup.check(buttonId);
        }
    }

    public static Spanned getLinkStyleText(String link) {
        // Wraps link in font-color and underline tags and parses it with TextUtils.fromHtml. link
        // is inserted as is, so any markup in it is parsed too.
        return TextUtils.fromHtml("<font color='#0000EE'><u>" + link + "</u></font>");
    }

    public static String appendNewLine(String value) {
        // Prefixing "" turns null into the text "null", which then also gets Constants.NEW_LINE;
        // only an empty string comes back unchanged.
        value = "" + value;
        return value + (value.length() > 0 ? Constants.NEW_LINE : "");
    }

    public static String appendNewHtmlLine(String value) {
        // Same rule as appendNewLine, with an HTML "<br>" as the separator.
        value = "" + value;
        return value + (value.length() > 0 ? "<br>" : "");
    }

    public static String appendStrSpace(String value) {
        // Normalizes with TextUtils.getValidText first, then adds one space only when text
        // remains.
        value = TextUtils.getValidText(value);
        return value + (value.length() > 0 ? " " : "");
    }

    /**
     * Label stored with the clip; only the text itself is meant for pasting.
     */
    private static final CharSequence COPIED_TEXT = "Copied Text";

    /**
     * API to copy any text copy to clipboard
     * 
     * @param context
     * @param text
     * @param listener
     */
    public static void setTextToClipboard(Context context, String text,
            OnCopyTextToClipboardListener listener) {
        boolean isCopied = false;
        // isCopied reports whether the clip reached the clipboard. The listener, which may be
        // null, is told either way.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(COPIED_TEXT, text);
        if (clipboard != null && clip != null) {
            clipboard.setPrimaryClip(clip);
            // mark true
            isCopied = true;
        }

        if (listener != null) {
            listener.onCopied(isCopied);
        }
    }

    /**
     * @param context
     * @param fragmentTag
     */
    public static boolean popupUntilIfExistFragment(FragmentActivity context, String fragmentTag) {
        // Checks entries from the top down to index 2 for fragmentTag, and only then calls
        // popupUntilPassingFragment, so a missing tag leaves the stack untouched instead of
        // popping everything above index 1. Returns whether the tag was found; two or fewer
        // entries count as not found.
        boolean isFragmentTagExisted = false;
        if (context == null) {
            return isFragmentTagExisted;
        }

        FragmentManager fm = context.getSupportFragmentManager();
        if (fm != null) {
            int entryCount = fm.getBackStackEntryCount();
            if (entryCount > 2) {
                // check if tag is existed
                for (int i = entryCount - 1; i > 1; i--) {
                    FragmentManager.BackStackEntry fragment = fm.getBackStackEntryAt(i);
                    String name = fragment.getName();

                    if (fragmentTag.equals(name)) {
                        // tag is found
                        isFragmentTagExisted = true;
                        break;
                    }
                }

                // Pop back tag
                if (isFragmentTagExisted) {
                    popupUntilPassingFragment(context, fragmentTag);
                }
            }
            else {
                Logger.log("popupUntilPassingFragment :: entry count ::" + entryCount);
            }
        }
        else {
            Logger.log("popupUntilPassingFragment :: else fm null");
        }

        return isFragmentTagExisted;
    }

    public static void popupWithCallFragment(FragmentActivity context, String fragmentTag) {
        // Like popupWithPassingFragment, but needs only two entries and scans down to index 1,
        // popping each top entry up to and including the one named fragmentTag. Index 0 is never
        // popped.
        if (context == null) {
            return;
        }
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm != null) {
            int entryCount = fm.getBackStackEntryCount();
            if (entryCount > 1) {
                for (int i = entryCount - 1; i > 0; i--) {
                    FragmentManager.BackStackEntry fragment = fm.getBackStackEntryAt(i);
                    String name = fragment.getName();

                    if (fragmentTag.equals(name)) {
                        performPopBack(context, fm, name);
                        break;
                    }
                    else {
                        performPopBack(context, fm, name);
                    }
                }
            }
            else {
                Logger.log("popupUntilPassingFragment :: entry count ::" + entryCount);
            }
        }
        else {
            Logger.log("popupUntilPassingFragment :: else fm null");
        }
    }

    public static String getTimeZoneShort() {
        // Takes the first three characters of the default zone's short daylight-time display name,
        // so a name starting with "GMT" gives "GMT". A shorter name throws, which is logged and
        // gives "".
        try {
            TimeZone tz = java.util.TimeZone.getDefault();
            String shortName = tz.getDisplayName(true, TimeZone.SHORT);
            return shortName.substring(0, 3);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public static String getTimeZoneLong() {
        // SimpleTimeZone.getDefault() is the inherited TimeZone.getDefault(), so this returns the
        // default zone's ID; failures give "".
        try {
            return SimpleTimeZone.getDefault().getID();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public static void shareString(FragmentActivity act, String text, String msg) {
        // text becomes the chooser title and msg the shared body, with a fixed subject. A null
        // activity does nothing.
        if (act == null) {
            return;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = msg;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "exampleapp");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        act.startActivity(Intent.createChooser(sharingIntent, text));
    }

    public static void throwIfIsOnMainThread() {
        // Only in non-live builds, a call on the main thread throws IllegalStateException after
        // logging; live builds return without checking.
        if (!BuildUtil.isLive()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Logger.log("throwIfIsOnMainThread::");
                throw new IllegalStateException("This should not be on main thread!");
            }
        }

    }

    public static String appendStrCommaSpace(String value) {
        // Normalizes with TextUtils.getValidText, then adds Constants.COMMA and a space only when
        // text remains.
        value = TextUtils.getValidText(value);
        return value + (value.length() > 0 ? Constants.COMMA + " " : "");
    }

    /**
     * API to return male or female name :
     * 
     * @param sex
     * @return
     */
    public static String getGender(String sex) {
        // "M" and "F" match ignoring case through TextUtils.areTwoStrEqIgnore; any other value
        // gives "Unknown".
        String genderStr = "Unknown";
        if (TextUtils.areTwoStrEqIgnore(sex, "M")) {
            genderStr = "Male";
        }
        else if (TextUtils.areTwoStrEqIgnore(sex, "F")) {
            genderStr = "Female";
        }
        return genderStr;
    }

    /**
     * returns user address of signed in user
     * 
     * @return
     */
    public static String getCurrentUserAddress() {
        // Reads street, city, state and zip from preferences and combines them through
        // TextUtils.getValidValue. Each of the three appends adds ", " first, so the result always
        // begins with ", ".
        String address = "";
        String street = DocToMeApplication.prefs.getUserStreet();
        String city = DocToMeApplication.prefs.getUserCity();
        String state = DocToMeApplication.prefs.getUserState();
        String zip = DocToMeApplication.prefs.getUserZip();
        address += ", " + TextUtils.getValidValue(TextUtils.getValidValue("", street), city);
        address += ", " + TextUtils.getValidValue(address, state);
        address += ", " + TextUtils.getValidValue(address, zip);
        return address;
    }

    public static int getDimension(Context context, int resource) {
        // Resource dimension in pixels, truncated to int; a null context gives 0.
        int value = 0;
        if (context != null) {
            value = (int) context.getResources().getDimension(resource);
        }
        return value;
    }

    public static Fragment getCurrentFragment(FragmentActivity context) {
        // Finds the fragment whose tag equals the top back-stack entry's name; null when no
        // fragment has that tag or the context is null.
        if (context == null) {
            return null;
        }

        FragmentManager fm = context.getSupportFragmentManager();
        int lastFragmentIndex = fm.getBackStackEntryCount() - 1;

        FragmentManager.BackStackEntry fragment = fm.getBackStackEntryAt(lastFragmentIndex);
        String fragmentTag = fragment.getName();
        Fragment mCurrentFrag = fm.findFragmentByTag(fragmentTag);

        Logger.log("fragmentTag ==== " + fragmentTag);
        return mCurrentFrag;
    }

    public static boolean isArray(Object value) {
        // True only for non-null array objects, primitive or reference; a List gives false.
        if (value != null) {
            Class elementClass = value.getClass();
            return elementClass.isArray();
        }
        return false;
    }

    public static boolean getFormattedPhone(String phone) {
        // Whole-string match against the matcher pattern: "(123) 456-7890" and "+1 123.456.7890"
        // pass, while "1234567890" fails because the separators are required. A null phone throws.
        return phone.matches(matcher);
    }

    public static void setCrossImgForEt(AQuery mAQuery, final int resourceId, EditText editText) {
        // Wires the cross at resourceId to editText with no listener and date mode, so it appears
        // only for MM/dd/yyyy text.
        ImageView imgCross = Util.getCrossImage(mAQuery, resourceId);
        Util.setCrossImageForEditText(editText, imgCross, null, false);
    }

    public static CurrencyEditText getCurrencyFloatingInput(AQuery mAQuery, String label,
            int resourceId,
            int maxLength,
            boolean isRequired) {
        // Same setup as getFloatingEditText, but etFloating must be a CurrencyEditText, and no
        // touch-focus handling is added.
        if (mAQuery != null) {
            FloatLabeledEditText floatView = (FloatLabeledEditText) mAQuery.id(resourceId)
                    .getView();
            floatView.setHint(getSpannedString(mAQuery.getContext(), label, isRequired));

            CurrencyEditText tvEditText = (CurrencyEditText)
                    floatView.findViewById(R.id.etFloating);
            if (tvEditText != null) {
                tvEditText.setId(++InputUtil.sFieldsIdCount);
                tvEditText.setSingleLine(true);
                tvEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        TextUtils.getInputTextSize());
                if (maxLength > 0) {
                    setInputTextLength(tvEditText, maxLength);
                }
                tvEditText.setMaxLines(1);
            }
            return tvEditText;
        }
        return null;
    }

    public static String getCurrencyFormat(String value) {
        // Invalid text becomes "0". Formatting uses the en-US currency format, so "1234.5" gives
        // "$1,234.50", and any failure falls back to "$0.00".
        String finalValue = "";
        if (!TextUtils.isValidValues(value)) {
            value = "0";
        }

        try {
            finalValue = DecimalFormat.getCurrencyInstance(new Locale("en", "US"))
                    .format(TextUtils.getDoubleValue(value));
        } catch (Exception e) {
            Logger.logException(e);
            finalValue = "$0.00";
        }
        return finalValue;
    }

    public static LinearLayout.LayoutParams getLinearLayoutParams(boolean isWidthWrap,
            boolean isHeightWrap) {
        // Each flag picks WRAP_CONTENT when true and MATCH_PARENT when false, for width and height
        // separately.
        return new LinearLayout.LayoutParams(isWidthWrap
                ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT,
                isHeightWrap ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public static void disableRadioGroup(RadioGroup rgRadio, boolean isDisable) {
        // Each child gets setEnabled(isDisable), so passing true enables the buttons. The group
        // itself is not changed.
        if (rgRadio != null) {
            for (int i = 0; i < rgRadio.getChildCount(); i++) {
                rgRadio.getChildAt(i).setEnabled(isDisable);
            }
        }
    }

    public static void createWebPrintJob(WebView mWebView, boolean isLoad) {
        // Prints the WebView through the PrintManager of the static MainActivity.sMainInstance
        // with default attributes; the document name includes DateTimeUtil.getCurrentDate(true).
        // When the view is null or isLoad is false, a "Loading..." toast is shown instead.
        if (mWebView != null && isLoad) {
            WebView webView = mWebView;

            PrintManager printManager = (PrintManager) MainActivity.sMainInstance.getSystemService(Context.PRINT_SERVICE);
            String dateStr = DateTimeUtil.getCurrentDate(true);
            String doc = "Document - " + dateStr;
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(doc);

            // Create a print job with name and adapter instance
            String jobName = "Document Print";
            if (printManager != null) {
                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());
            }
        }
        else {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, "Loading...");
        }

    }

    public static void creatLinearVPrintJob(LinearLayout llView) {

        // Captures the layout through its drawing cache, so it must already be laid out with a
        // non-zero size before this runs.
        llView.setDrawingCacheEnabled(true);
        llView.buildDrawingCache();
        Bitmap bm = llView.getDrawingCache();
        printAsBitmap(bm);

    }

    public static void printAsBitmap(Bitmap bitmap) {

        // PrintHelper with SCALE_MODE_FIT scales the whole bitmap onto the page without cropping;
        // "layout.png" is the job name.
        PrintHelper photoPrinter = new PrintHelper(MainActivity.sMainInstance);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("layout.png", bitmap);

    }

    public static void showColorPicker(String dlgTitle, final OnPassDataListener mListener) {

        // Builds the dialog on MainActivity.sMainInstance. On Select the listener receives "#"
        // plus the envelope's hex code, and Cancel only dismisses. The alpha slider is off and the
        // brightness slider on.
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(MainActivity.sMainInstance)
                .setTitle(dlgTitle)
                .setPreferenceName("MyColorPickerDialog")
                .setPositiveButton("Select",
                new ColorEnvelopeListener() {
                    @Override
                    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                        mListener.setSelectedData("#" + envelope.getHexCode());
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(true)
                .setBottomSpace(12); // set a bottom space between the last
                                     // slidebar and buttons.

        // always show the selected color bubble
        ColorPickerView colorPickerView = builder.getColorPickerView();
        BubbleFlag bubbleFlag = new BubbleFlag(MainActivity.sMainInstance);
        bubbleFlag.setFlagMode(FlagMode.ALWAYS);
        colorPickerView.setFlagView(bubbleFlag);
        builder.show();
    }

    public static String[] removeItemFStrArr(String[] str_array, String item) {
        // List.remove(Object) removes only the first equal element: ["a","b","a"] minus "a" gives
        // ["b","a"]. A missing item returns a copy with the same contents.
        List<String> list = new ArrayList<String>(Arrays.asList(str_array));
        list.remove(item);
        String[] str_array2 = list.toArray(new String[list.size()]);
        return str_array2;
    }

    public static float getFloatPercentage(float value, float percentage) {
        // value × percentage / 100: 200 with 15 gives 30.
        float output = (value * percentage) / 100;
        return output;
    }

    /**
     * returns if AQuery valid or not
     * 
     * @param mAQuery
     * @return
     */
    static boolean isValidAQuery(AQuery mAQuery) {
        // Package-private null check for AQuery instances.
        if (mAQuery == null) {
            return false;
        }
        return true;
    }

    static boolean isValidView(View mView) {
        // Package-private null check for views.
        if (mView == null) {
            return false;
        }
        return true;
    }
}
