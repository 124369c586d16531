/*
 * Static helpers that turn raw strings, often values that may be null, blank or the word "null",
 * into display text, HTML-styled labels, numbers and booleans, and that fill Android views with
 * them. Most text helpers first do value + "" and trim, so a null reference and the literal "null"
 * both collapse to empty and then become either "" or "N/A". The label setters hide a TextView,
 * build header/value markup through getDifferentFontText, getDifferentColorText and
 * getFormatTextNA, parse it with Html.fromHtml, and show the view only when the value is valid.
 * Font sizes and tab padding are computed once from ViewScaler and cached in static fields, where
 * zero means not yet computed. A group of comparison helpers reports whether old and new values
 * differ, with rules for what counts as the same.
 */
package util.utilities;

import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.ESuperBill.model.CptSearchModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;
import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;

public class TextUtils {

	public static final float HOME_PT_DESC_SIZE = 1.7f;
	public static final float HOME_PT_NAME_SIZE = 2f;
	
	
	/**
	 * The literal compared case-insensitively after value + "" has turned a null reference into
	 * these same four letters, so a null argument and a "null" string from data both count as
	 * empty.
	 */
	private static final String NULL = "null";
	
	public static final String N_A = "N/A";
	
	/**
	 * Lazily filled caches for the input text sizes; 0 means not yet computed, so each size comes
	 * from the screen state at the first call and is kept for the rest of the process.
	 */
	private static float sInputTextSize, sSmallInputTextSize, sMediumInputTextSize;
	/**
	 * Tab font size and padding in pixels, cached the same way; tabPadding stays 0 until
	 * setTabLabelPadding runs.
	 */
	private static int tabLabelFontSize, tabPadding;

	/**
	 * The size is set in dip units, with value taken as a percentage of screen height that
	 * ViewScaler converts, so the same call scales with the device.
	 */
	public static void setTextViewFont(TextView tv, ViewScaler viewScaler,
			float value) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				viewScaler.getDpFromPercentageOfHeight(value));
	}

	/**
	 * colorId goes straight to setTextColor(int), which takes a packed color value rather than a
	 * resource id; null views in the list are skipped.
	 */
	public static void setTextColor(int colorId, TextView... allTv){
		for (TextView textView : allTv) {
			if(textView != null){
				textView.setTextColor(colorId);
			}
		}
	}

	/**
	 * value + "" makes null into "null"; the trimmed result is "" when blank or equal to "null" in
	 * any case, and otherwise every underscore becomes a space, e.g. " NOT_SET " gives "NOT SET".
	 */
	public static String getFormatText(String value) {
		String result = value + "";
		result = result.trim();
		if (result.isEmpty() || result.equalsIgnoreCase(NULL)) {
			return "";
		} else {
			result = result.replaceAll("_", " ");
		}
		return result;
	}


	/**
	 * Same null, blank and "null" handling as getFormatText but underscores are kept; the result
	 * is always trimmed and never null.
	 */
	public static String getValidText(String value) {
		String result = value + "";
		result = result.trim();
		if (result.isEmpty() || result.equalsIgnoreCase(NULL)) {
			return "";
		}
		return result;
	}

	/**
	 * The int is autoboxed, so Optional.ofNullable never sees null; the result is simply whether
	 * value is nonzero.
	 */
	public static boolean getValidInt(int value) {
		int val = Optional.ofNullable(value)
				.orElse(0);
		return val != 0;
	}

	/**
	 * Returns the raw, untrimmed text; a null view gives "".
	 */
	public static String getEditTextValue(EditText editText) {
		if (editText != null) {
			return "" + editText.getText().toString();
		}
		return "";
	}

	public static String getTvValue(TextView tv) {
		if (tv != null) {
			return "" + tv.getText().toString();
		}
		return "";
	}


	/**
	 * Each valid value is followed by one space, so the result keeps a trailing space, e.g.
	 * ("Ann", null, "Lee") gives "Ann Lee "; invalid values are skipped without leaving gaps.
	 */
	public static String getSpacedString(String... allValues) {

		String spacedStr = "";

		for (String value : allValues) {
			if (isTextValid(value)) {
				spacedStr = spacedStr + value + " ";
			}
		}

		return spacedStr;
	}

	/**
	 * The delimiter is appended after every item, a null item included as "null", and
	 * removeDelimeterFromEndIfExists then drops the last one; an empty or invalid list gives "".
	 */
	public static String getDelimeterString(ArrayList<String> strArr, String delimeter) {

		String delimeterStr = "";

		if (ListUtil.isValidList(strArr)) {
			for (String str : strArr) {
				delimeterStr = delimeterStr + str + delimeter;
			}
		}

		return removeDelimeterFromEndIfExists(delimeterStr, delimeter);
	}

	/**
	 * Only when the untrimmed string ends with the delimiter does it trim and then cut exactly one
	 * character. With ", " this traces as "a, b, " trimmed to "a, b," and then "a, b".
	 */
	public static String removeDelimeterFromEndIfExists(String str, String delimeter){
		if(str != null && !str.isEmpty() && str.endsWith(delimeter)){
			str = str.trim();
			str = str.substring(0, str.length() - 1);
		}

		return str;
	}

	/**
	 * Each valid value gets Constants.COMMA and a space; removeCommaFromEnd then trims the final
	 * space and drops the last character. With no valid value the string stays "" and is returned
	 * unchanged.
	 */
	public static String getCommaSpacedString(String... allValues) {

		String spacedStr = "";

		for (String value : allValues) {
			if (isTextValid(value)) {
				spacedStr = spacedStr + value + Constants.COMMA + " ";
			}
		}

		return removeCommaFromEnd(spacedStr);
	}

	/**
	 * Unlike getFormatText, this replaces underscores without trimming; invalid text gives "".
	 */
	public static String replaceUnderscoreWSpace(String value) {
		if (isTextValid(value)) {
			return value.replace("_", " ");
		}

		return "";
	}

	/**
	 * True only for text that is not null, not blank and not "null" in any case.
	 */
	public static boolean isTextValid(String value) {
		return !getValidText(value).isEmpty();
	}

	/**
	 * Blank or "null" input becomes "N/A"; otherwise the trimmed text has < and > replaced so it
	 * cannot open tags once it is placed inside font markup and parsed by fromHtml.
	 */
	public static String getFormatTextNA(String value) {
		String result = value + "";
		result = result.trim();
		if (result.isEmpty() || result.equalsIgnoreCase(NULL)) {
			return N_A;
		}

		result = formattedText(result);

		return result;
	}

	/**
	 * Header in black, data in gray, with the data passed through getFormatTextNA, so a missing
	 * value shows as "N/A".
	 */
	public static Spanned getDifferentFontText(String headerStr, String dataStr) {
		return fromHtml(getDifferentColorText(headerStr, dataStr));

	}

	/**
	 * With withNA false, dataStr is inserted as given: no trimming, no N/A substitution and no
	 * escaping, so any markup in the data is rendered.
	 */
	public static Spanned getDifferentFontText(String headerStr, String dataStr,
			boolean withNA) {

		if (withNA) {
			return fromHtml(getDifferentColorText(headerStr, dataStr));
		} else {
			return fromHtml(getDifferentColorTextWithoutNA(headerStr, dataStr));
		}
	}

	/**
	 * Returns markup rather than a Spanned; callers embed it in larger HTML or pass it to
	 * fromHtml.
	 */
	public static String getDifferentColorText(String headerStr, String dataStr) {
		return "<font color='#000000'> " + headerStr + " </font> <font color='#707070'> "
				+ getFormatTextNA(dataStr) + " </font>";
	}

	public static String getDifferentColorTextWithoutNA(String headerStr,
			String dataStr) {
		return "<font color='#000000'> " + headerStr + " </font> <font color='#707070'> "
				+ dataStr + " </font>";
	}


	public static String getboldText(String iData) {
		return "<b><font color='#000000'> " + iData + "</font><b>";
	}

	public static String getLeftColorText(String iData) {
		return "<font color='#000000'> " + iData + " </font>";
	}

	public static String getRightColorText(String iData) {
		return "<font color='#707070'> " + iData + " </font>";
	}

	public static String getBoldTextWithRedColor(String iData) {

		return "<b><font color='#FFFF0000'> " + iData + "</font><b>";
	}

	public static String getBoldTextWithBlackColor(String iData) {

		return "<b><font color='#00000000'> " + iData + "</font><b>";
	}

	public static String getTextWithBlackColor(String iData) {
		return "<font color='#00000000'> " + iData + "</font>";
	}

	public static String getTextWithWhiteColor(String iData) {
		return "<font color='#ffffff'> " + iData + "</font>";
	}


    public static String getTextWithLightColor(String iData) {
        return "<font color='#33333300'> " + iData + "</font>";

    }

	public static String getTextWithThemeColor(String iData) {
		return "<font color='#3CC9B0'> " + iData + "</font>";
	}


	/**
	 * Header and data are both black; the header is bold and followed by a spaced dash.
	 */
	public static String getDifferentColorTextWithBoldAndDash(
			String headerStr, String dataStr) {
		return "<b><font color='#000000'>" + headerStr + "  -  </font></b> <font color='#000000'> "
				+ getFormatTextNA(dataStr) + " </font>";
	}


	public static String getDifferentColorTextWithBoldAndColon(
			String headerStr, String dataStr) {
		return "<b><font color='#000000'>" + headerStr + Constants.COLON + " </font></b> <font color='#000000'> "
				+ getFormatTextNA(dataStr) + " </font>";
	}

	public static Spanned getDifferentFontTextWhiteColor(String headerStr,
			String dataStr) {

		return fromHtml("<font color='#ffffff'> " + headerStr + " </font> <font color='#ffffff'> "
				+ getFormatTextNA(dataStr) + " </font>");
	}

	/**
	 * Like getDifferentFontText, but a missing value renders as empty and the data is not escaped;
	 * underscores in it become spaces.
	 */
	public static Spanned getDiffFontNoNA(String headerStr, String dataStr) {
		return fromHtml("<font color='#000000'> " + headerStr + " </font> <font color='#707070'> "
				+ getFormatText(dataStr) + " </font>");

	}

	public static Spanned getDifferentDateFontText(String headerStr, String dataStr) {
		return fromHtml("<font color='#000000'> " + headerStr + " </font> <font color='#AFAFAF'> "
				+ getFormatTextNA(dataStr) + " </font>");
	}


	/**
	 * Neither data value is formatted, so a null one appears as the text "null".
	 */
	public static Spanned getCustomFontText(String headerStr1, String dataStr1,
			String headerStr2, String dataStr2) {
		return fromHtml("<font color='#000000'> " + headerStr1 + " </font><font color='#707070'> "
				+ dataStr1 + " </font><font color='#000000'> " + headerStr2 + " </font><font color='#707070'> "
				+ dataStr2 + " </font>");
	}

	/**
	 * color is inserted into the attribute verbatim, so it has to be a value the HTML parser
	 * accepts, such as a #RRGGBB string.
	 */
	public static Spanned getDifferentFontTextWithColor(String headerStr,
			String dataStr, String color) {
		return fromHtml("<font color='#000000'> " + headerStr + " </font> <font color='" + color + "'> "
				+ getFormatTextNA(dataStr) + " </font>");
	}

	/**
	 * Lowercases everything, splits on single spaces and capitalizes each word longer than one
	 * letter, adding a space after it. One-letter words and empty tokens from repeated spaces are
	 * appended lowercase with no space after them, e.g. "MARY JANE" gives "Mary Jane " with a
	 * trailing space.
	 */
	public static String makeFirstLetterCapitals(String data) {
		String trimmedData = data + "";
		trimmedData = trimmedData.trim();
		if (trimmedData.isEmpty() || trimmedData.equalsIgnoreCase(NULL)) {
			return "";
		}

		trimmedData = trimmedData.toLowerCase();
		String[] wordData = trimmedData.split(" ");
		StringBuilder dataBuilder = new StringBuilder();
		for (String word : wordData) {
			if (isTextValid(word)) {
				if (word.length() > 1) {
					dataBuilder.append(
							word.substring(0, 1).toUpperCase() + word.substring(1))
							.append(" ");
				} else {
					dataBuilder.append(word);
				}
			} else {
				dataBuilder.append(word);
			}
		}

		return dataBuilder.toString();
	}

	/**
	 * Only the first character of the trimmed text is uppercased and the rest is left as is; blank
	 * or "null" gives "".
	 */
	public static String makeFirstLetterCapital(String data) {
		String trimmedData = data + "";
		trimmedData = trimmedData.trim();
		if (trimmedData.isEmpty() || trimmedData.equalsIgnoreCase(NULL)) {
			return "";
		}

		return trimmedData.substring(0, 1).toUpperCase()
				+ trimmedData.substring(1);
	}


	public static String makeFirstLetterSmall(String data) {
		String trimmedData = data + "";
		trimmedData = trimmedData.trim();
		if (trimmedData.isEmpty() || trimmedData.equalsIgnoreCase(NULL)) {
			return "";
		}

		return trimmedData.substring(0, 1).toLowerCase()
				+ trimmedData.substring(1);
	}

	/**
	 * WordUtils.uncapitalize lowers the first letter of each word and capitalize raises it again,
	 * so the net effect is every word starting uppercase with its other letters untouched; blank
	 * or "null" gives "N/A".
	 */
	public static String makeFirstLetterCapitalFull(String data) {
		String trimmedData = data + "";
		trimmedData = trimmedData.trim();
		if (trimmedData.isEmpty() || trimmedData.equalsIgnoreCase(NULL)) {
			return N_A;
		}

		return WordUtils.capitalize(WordUtils.uncapitalize(trimmedData));
	}


	/**
	 * Capitalizes the first letter of each whitespace-separated word without lowering anything
	 * else; blank or "null" gives "".
	 */
	public static String makeFirstLetterCapitalWithoutNA(String data) {
		String trimmedData = data + "";
		trimmedData = trimmedData.trim();
		if (trimmedData.isEmpty() || trimmedData.equalsIgnoreCase(NULL)) {
			return "";
		}

		return WordUtils.capitalize(trimmedData);
	}

	/**
	 * Unlike the other helpers this does not trim, so "  " passes and yields "tag:   "; only "",
	 * null and "null" give "".
	 */
	public static String getValidatedText(String value, String tag){
		String validValue = value + "";

		if (validValue.isEmpty() || validValue.equalsIgnoreCase(NULL)) {
			return "";
		}
		return tag +  ": " + validValue ;
	}

	/**
	 * With a usable name, the date is appended after " - " only if it is valid; with no name the
	 * date is returned unchanged, which may be null.
	 */
	public static String getDateTextWithDash(String name, String date) {
		String fName = getFormatText(name);
		if (!fName.isEmpty()) {
			fName = fName + (isTextValid(date) ? " - " + date : "");
		} else {
			fName = date;
		}

		return fName;
	}

	/**
	 * Replaces every existing input filter on the field, not only a length filter.
	 */
	public static void setEditTextMaxLength(final EditText edt, int len) {

		edt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(len)});
	}

	/**
	 * Only plain digit strings are parsed, so signs, decimals and padding spaces give 0; a digit
	 * string beyond int range makes parseInt throw, which is logged and also gives 0.
	 */
	public static int getIntegerValue(String strValue) {
		int value = 0;
		if (TextUtils.isTextValid(strValue)) {
			try{
				if(TextUtils.isDigitOnly(strValue)) {
					value = Integer.parseInt(strValue);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return value;
	}
	/**
	 * Strips every character that is not 0 to 9, e.g. "(12) 3-4" gives "1234"; null throws.
	 */
	public static String getNumbersOnly(String strValue) {
		return strValue.replaceAll("[^0-9]", "");
	}


	/**
	 * Accepts anything Double.parseDouble accepts, including signs, decimals and exponents like
	 * "1e3"; other input gives 0.0. The result is boxed but never null.
	 */
	public static Double getDoubleValue(String value) {
		double val = 0;
		if (TextUtils.isTextValid(value)) {
			try{
				if(TextUtils.isValidNumeric(value)) {
					val = Double.parseDouble(value);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		return val;
	}

	/**
	 * Same digit-only rule as getIntegerValue; values past the long range throw inside parseLong
	 * and come back as 0.
	 */
	public static long getLongValue(String value) {
		long val = 0;
		if (TextUtils.isValidValues(value)) {
			try{
				if(TextUtils.isDigitOnly(value)) {
					val = Long.parseLong(value);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return val;
	}

	/**
	 * Replaces every < and > with entity text; only getFormatTextNA calls it.
	 */
	private static String formattedText(String strAddress) {
		strAddress = strAddress.replaceAll("<", "&lt").replaceAll(">", "&gt");
		return strAddress;
	}

	// ERX specifics methods

	public static String getErxFormatTextNA(String strAddress) {
		// Blank or "null" gives "N/A"; otherwise each <sup> pair is wrapped in <small>, so
		// superscripts render at a reduced size after HTML parsing. The text is not escaped, so
		// markup in it is rendered.
		String result = strAddress + "";
		result = result.trim();
		if (result.isEmpty() || result.equalsIgnoreCase(NULL)) {
			return N_A;
		}

		result = result.replaceAll("<sup>", "<sup><small>");
		result = result.replaceAll("</sup>", "</small></sup>");

		return result;
	}

	/**
	 * Without a header, the data is shown alone in black instead of gray, with the same N/A and
	 * superscript handling.
	 */
	public static Spanned getErxDifferentFontText(String headerStr,
			String dataStr) {
		String str;
		if (headerStr != null && !headerStr.isEmpty()) {
			str = "<font color='#000000'> " + headerStr
					+ " </font> <font color='#707070'> "
					+ getErxFormatTextNA(dataStr) + " </font>";
		} else {
			str = "<font color='#000000'> " + getErxFormatTextNA(dataStr)
					+ " </font>";
		}

		return Html.fromHtml(str);
	}

	/**
	 * Trims and cuts the last character whatever it is, so only text that ends with the separator
	 * after trimming should be passed; blank or "null" text is returned unchanged.
	 */
	public static String removeCommaFromEnd(String str) {
		String formattedStr = str;
		if (isTextValid(formattedStr)) {
			formattedStr = formattedStr.trim();
			formattedStr = formattedStr.substring(0, formattedStr.length() - 1);
		}
		return formattedStr;
	}

	/**
	 * Unlike removeCommaFromEnd there is no trimming, so a trailing space after the comma leaves
	 * the comma in place; exactly one character is removed.
	 */
	public static String removeCommaFromEndIfExists(String str){
		String formattedStr = str;

		if(formattedStr != null && !formattedStr.isEmpty() && formattedStr.endsWith(Constants.COMMA)){
			formattedStr =  formattedStr.substring(0, formattedStr.length() - 1);
		}

		return formattedStr;
	}

	/**
	 * Drops the trailing Constants.SEPARATOR after trimming, for example "a, b, " -> "a, b," -> "a,
	 * b". A trimmed result shorter than the trimmed separator throws, and null throws.
	 */
	public static String removeSeparatorFromEnd(String str) {
		String formattedStr = str;
		if (!formattedStr.isEmpty()) {
			formattedStr = formattedStr.trim();
			formattedStr = formattedStr.substring(0, formattedStr.length() - Constants.SEPARATOR.trim().length());
		}
		return formattedStr;
	}

	/**
	 * Computed once from the first activity passed in: 1.4 percent of screen height on tablets,
	 * 2.25 percent otherwise, then cached in tabLabelFontSize for all later calls.
	 */
	public static int getTabLabelFont(FragmentActivity context) {
		if (tabLabelFontSize == 0) {
			tabLabelFontSize = new ViewScaler(context)
					.getPixelsFromPercentageOfHeight(Util.isTablet(context) ? 1.4f : 2.25f);
		}

		return tabLabelFontSize;
	}

	/**
	 * Has to run before getTabLabelPadding, which otherwise returns 0; once the value is nonzero,
	 * later calls change nothing.
	 */
	public static void setTabLabelPadding(ViewScaler viewScaler) {

		if (tabPadding == 0) {
			tabPadding = viewScaler.getPixelsFromPercentageOfHeight(2f);
		}

	}

	public static int getTabLabelPadding() {

		return tabPadding;
	}

	/**
	 * Returns false only for a digit-only string whose long value is above zero, after
	 * getFormatText trimming. Empty, "undefined", signs, decimals and numbers beyond long range
	 * all give true, e.g. "007" gives false while "-3" or "0" gives true.
	 */
	public static boolean isNotPositiveInt(String strValue) {
		strValue = getFormatText(strValue);

		if (!strValue.isEmpty() && !strValue.equalsIgnoreCase("undefined")) {

			try{
				if(isDigitOnly(strValue) && Long.parseLong(strValue) > 0)
					return false;
			}catch(Exception e){
				Logger.logException(e);
			}
		}

		return true;
	}

	/**
	 * Negation of isNotPositiveInt, with blank input giving false.
	 */
	public  static boolean isPositiveInt(String strValue) {

		return TextUtils.isTextValid(strValue) && !isNotPositiveInt(strValue);
	}


	/**
	 * Because the digit-only check runs before parsing, text with a decimal point such as "2.5"
	 * counts as not positive; only plain digit strings above zero return false.
	 */
	public static boolean isNotPositiveDouble(String strValue) {

		strValue = getFormatText(strValue);

		if (!strValue.isEmpty()) {

			try {
				if (isDigitOnly(strValue) && Double.parseDouble(strValue) > 0)
					return false;
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		return true;
	}

	/**
	 * Checks the trimmed text with the "null" rule, so a field holding only spaces or the word
	 * null fails.
	 */
	public static boolean validateInputField(EditText editText) {

		String textVal = editText != null ? (editText.getText() + "").trim() : "";

		return !getFormatText(textVal).isEmpty();
	}

	public static Spanned fromHtml(String value) {
		return Html.fromHtml(value);
	}


	/**
	 * False as soon as any value is blank or "null"; a null or empty array gives true, since there
	 * is nothing to reject.
	 */
	public static boolean isValidValues(String... allValues) {

		if (allValues != null && allValues.length > 0) {
			for (String value : allValues) {
				if (getFormatText(value).isEmpty()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Rejects blank, "null" and "0" after trimming; any other text, numeric or not, passes.
	 */
	public static boolean isValidInt(String value) {

		return value != null && isTextValid(value) && !areTwoStringEqual(value, "0");
	}

	/**
	 * A new formatter is made on each call with the default locale; SimpleDateFormat instances are
	 * not thread-safe, so none is shared.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String format){

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf;
	}

	/**
	 * Uses ViewScaler's static height scale with 1.8 percent on tablets and 2.6 otherwise, cached
	 * at the first call so later device flags don't change it.
	 */
	public static float getInputTextSize(){
		if (sInputTextSize == 0) {
			sInputTextSize = ViewScaler.getDpFromPercentageOfHeight(ViewScaler.sIsDeviceTab ? 1.8f : 2.6f);
		}

		return sInputTextSize;
	}

	/**
	 * Same caching as getInputTextSize, with 1.2 or 2 percent.
	 */
	public static float getSmallInputTextSize(){
		if (sSmallInputTextSize == 0) {
			sSmallInputTextSize = ViewScaler.getDpFromPercentageOfHeight(ViewScaler.sIsDeviceTab ? 1.2f : 2f);
		}

		return sSmallInputTextSize;
	}

	/**
	 * Same caching, with 1.5 or 2.3 percent.
	 */
	public static float getMediumInputTextSize(){
		if (sMediumInputTextSize == 0) {
			sMediumInputTextSize = ViewScaler.getDpFromPercentageOfHeight(ViewScaler.sIsDeviceTab ? 1.5f : 2.3f);
		}

		return sMediumInputTextSize;
	}


	/**
	 * Only the length is checked, 5 or 9 characters, not whether they are digits; null becomes
	 * "null", four characters, and fails.
	 */
	public static boolean isValidZip(String value){
		String strZip = value + "";

		if (strZip.length() == 5 || strZip.length() == 9) {
			return true;
		}

		return false;
	}

	/**
	 * Valid means 10 to 12 characters, digits only with a value above zero, and not starting with
	 * 1.
	 */
	public static boolean isPhoneNumberLimitValid(String phoneNumber) {
		if (isValidValues(phoneNumber)) {

			if (phoneNumber.length() > 9
					&& phoneNumber.length() < 13
					&& !isNotPositiveInt(phoneNumber) && !phoneNumber.startsWith("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Luhn check. A 15-digit number must start with 80840; a 10-digit one instead gets 24 added,
	 * which equals what those five prefix digits add in the 15-digit form (8, 0, 8, 4 doubled to
	 * 8, 0), so both forms reach the same total. Any other length is rejected, and null throws.
	 */
	public static boolean isValidNpi(final String npi_in) {

		boolean isValid = false;
		int s=0;
		int len = npi_in.length();
        int sOffset;
	    if(len == 15 && npi_in.indexOf("80840") == 0) {
			sOffset = 0;
	   	} else if(len == 10) {
		    sOffset = 24; //Add the constant for the "prefix".
	    } else {
			return false;
	    }

		// i counts positions from the rightmost character; odd positions are doubled, and a
		// two-digit result is cut by 9 through -10 then +1, e.g. 7 doubles to 14 and becomes 5.
		int i = 0;
		while(len != 0) {
			int n = npi_in.charAt(len - 1) - "0".codePointAt(0);

			if (i++ % 2 != 0) {
				n <<= 1;
				if (n > 9) {
					n -= 10;
					n++;
				}
			}
			s += n;
			len--;
		}

		s += sOffset;

		// The number is valid when the total, prefix constant included, is a multiple of ten.
		if (s % 10 == 0) {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Wraps the text in a colored, underlined font tag; it only looks like a link, since no URL
	 * span or click handling is set.
	 */
	public static void makeTextHypeLink(TextView textView, String link) {
		String hyperLink = "<font color='#33b5e5'><u>" + link + "</u></font>";
		textView.setText(TextUtils.fromHtml(hyperLink));
	}

	/**
	 * Black title, a <br>, then the data appended as raw markup.
	 */
	public static  String makeTextTitleAndTextNextLine(String title, String data) {
		String titleStr =  TextUtils.getTextWithBlackColor(title) + "<br>";
		return titleStr + data;

	}

	public static  String makeTextTitleAndTextNextLineNoPadding(String title, String data) {
		String titleStr =  TextUtils.getTextWithBlackColor(title) + "<br>";
		return titleStr + data;
	}

	/**
	 * Returns the text after the last dot, e.g. "scan.v2.pdf" gives "pdf"; with no dot the whole
	 * path comes back, and blank or "null" gives "".
	 */
	public static String getFileTypeFromPath(String fullPath){
		if(isValidValues(fullPath)){
			if(fullPath.contains(".")){
				return fullPath.substring(fullPath.lastIndexOf(".") + 1);
			}else{
				return fullPath;
			}
		}

		return "";
	}

	/**
	 * Case-insensitive match against pdf, doc, docx, txt and rtf; any other non-blank type,
	 * unknown ones included, is treated as an image.
	 */
	public static String getFileExtension(String fileType){
		if(isValidValues(fileType)){
			if(fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("doc") ||
					fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("txt") ||
					fileType.equalsIgnoreCase("rtf")){
				return Constants.FILE_TYPE_DOCUMENT;
			}

			return Constants.FILE_TYPE_IMAGE;
		}

		return "";
	}

	/**
	 * Removes every ".00" wherever it occurs, e.g. "25.00" gives "25"; null throws.
	 */
	public static String removeDecimalExtra(String data){
		return data.replace(".00", "");
	}

	/**
	 * Hides the view first so an invalid value leaves no empty row. The raw value is set as HTML,
	 * then replaced by the header/value form when a label exists, with its first letter
	 * capitalized.
	 */
	public static void setLabelText(TextView tv, String label, String value){
		tv.setVisibility(View.GONE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isTextValid(value)){
			tv.setText(TextUtils.fromHtml(value));
			if(TextUtils.isTextValid(label)) {
				tv.setText(TextUtils.getDifferentFontText(label, TextUtils.makeFirstLetterCapital(value)));
			}

			tv.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Same hide-then-show pattern without capitalization; the label is used even when blank.
     */
    public static void setItemLabelText(TextView tv, String label, String value){
		tv.setVisibility(View.GONE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isTextValid(value)){
			tv.setText(TextUtils.getDifferentFontText(label, value));
			tv.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Always visible; a missing value shows as "N/A" through getFormatTextNA.
	 */
	public static void setItemLabelTextVisib(TextView tv, String label, String value){
		tv.setText(TextUtils.getDifferentFontText(label, value));
		tv.setVisibility(View.VISIBLE);

	}

	/**
	 * Falls back to defaultValue when value is invalid; if that is blank too, "N/A" is shown.
	 */
	public static void setItemLabelTextWDefault(TextView tv, String label, String value, String defaultValue){
		tv.setText(TextUtils.getDifferentFontText(label, TextUtils.isTextValid(value) ? value : defaultValue));
		tv.setVisibility(View.VISIBLE);

	}

	/**
	 * Looks the view up in container; a null container or an id that finds nothing is skipped.
	 */
	public static void setItemLabelText(View container, int id, String label, String value){
		if (container != null) {
			TextView tv = (TextView) container.findViewById(id);
			if(tv != null){
				tv.setVisibility(View.GONE);

				//adding some extra conditions to avoid null strings lines
				if(TextUtils.isTextValid(value)){
					tv.setText(TextUtils.getDifferentFontText(label, value));
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Uses an empty header with the no-N/A variant, so value goes in unescaped and any markup in
	 * it is rendered.
	 */
	public static void setItemLabelText(View container, int id, String value){
		if (container != null) {
			TextView tv = (TextView) container.findViewById(id);
			if(tv != null){
				tv.setVisibility(View.GONE);

				//adding some extra conditions to avoid null strings lines
				if(TextUtils.isTextValid(value)){
					tv.setText(TextUtils.getDifferentFontText("", value, false));
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * value is parsed as HTML directly, with no header and no escaping.
	 */
	public static void setItemLabelHtmlText(View container, int id, String value){
		if (container != null) {
			TextView tv = (TextView) container.findViewById(id);
			if(tv != null){
				tv.setVisibility(View.GONE);

				//adding some extra conditions to avoid null strings lines
				if(TextUtils.isTextValid(value)){
					tv.setText(TextUtils.fromHtml(value));
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public static void setItemLabelHtmlText(TextView tv, String value){
		if (tv != null) {
			tv.setVisibility(View.GONE);

			//adding some extra conditions to avoid null strings lines
			if(TextUtils.isTextValid(value)){
				tv.setText(TextUtils.fromHtml(value));
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void setItemLabelText(View container, int id, String label, String value, String color){
		if (container != null) {
			TextView tv = (TextView) container.findViewById(id);
			if(tv != null){
				tv.setVisibility(View.GONE);

				//adding some extra conditions to avoid null strings lines
				if(TextUtils.isTextValid(value)){
					tv.setText(TextUtils.getDifferentFontTextWithColor(label, value, color));
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * INVISIBLE instead of GONE keeps the view's space in the layout when the value is missing.
	 */
	public static void setItemLabelTextIn(TextView tv, String label, String value){
		tv.setVisibility(View.INVISIBLE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isTextValid(value)){
			tv.setText(TextUtils.getDifferentFontText(label, value));
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The value is formatted by ERXUtils before the usual header/value markup is built.
	 */
	public static void setItemLabelPhoneText(FragmentActivity context, TextView tv, String label, String value){
		tv.setVisibility(View.GONE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isTextValid(value)){
			tv.setText(TextUtils.getDifferentFontText(label,
					ERXUtils.getFormattedPhoneNumber(context, value)));
			tv.setVisibility(View.VISIBLE);
		}
	}

	public static void setListItemTvText(TextView tv, String value){
		tv.setVisibility(View.GONE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isTextValid(value)){
			tv.setText(TextUtils.makeFirstLetterCapital(value));
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Line breaks are turned into <br> first, because HTML parsing treats raw newlines as spaces.
	 */
	public static void setListItemText(TextView tv, String value){
		tv.setVisibility(View.GONE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isTextValid(value)){
			tv.setText(TextUtils.fromHtml(TextUtils.makeFirstLetterCapital(value.replaceAll(Constants.NEW_LINE, "<br>"))));
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hidden with INVISIBLE rather than GONE; for one value isValidValues rejects the same inputs
	 * as isTextValid.
	 */
	public static void setListItemTextInv(TextView tv, String value){
		tv.setVisibility(View.INVISIBLE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isValidValues(value)){
			tv.setText(TextUtils.fromHtml(TextUtils.makeFirstLetterCapital(value)));
			tv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The view stays hidden when the value is blank or when DateTimeUtil returns nothing
	 * displayable for it.
	 */
	public static void setDateLabelText(TextView tv, String label, String value){
		tv.setVisibility(View.GONE);

		//adding some extra conditions to avoid null strings lines
		if(TextUtils.isTextValid(value)){

			String dateStr = TextUtils.getDateText(value);

			if(TextUtils.isTextValid(dateStr)) {
				tv.setText(TextUtils.getDifferentFontText(label, dateStr));
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void setDateTimeAMPMLabelText(TextView tv, String label, String value) {
		tv.setVisibility(View.GONE);

		//adding some extra conditions to avoid null strings lines
		if (TextUtils.isTextValid(value)) {
			tv.setText(TextUtils.getDifferentFontText(label,
					DateTimeUtil.getDisplayDateTimeSSAMPM(value)));
			tv.setVisibility(View.VISIBLE);
		}
	}

	public static String getDateText(String dateStr) {
		if (TextUtils.isTextValid(dateStr)) {
			return DateTimeUtil.getDisplayDateF(dateStr);
		}

		return "";
	}

	/**
	 * Unlike getDateText, the raw value goes to DateTimeUtil unchecked, and any blank result
	 * becomes "N/A".
	 */
	public static String getDateTextNA(String dateStr) {
		String dTxt = DateTimeUtil.getDisplayDateF(dateStr);
		if (!TextUtils.isTextValid(dTxt)) {
			dTxt = N_A;
		}

		return dTxt;
	}

	public static String getBracketEncStr(String value){
		if(isTextValid(value)){
			return "(" + value + ")";
		}

		return "";
	}

	/**
	 * The icon is hidden first, INVISIBLE when inVis is set so the row keeps its width and GONE
	 * otherwise, and it is shown with a click listener only when comments are valid. The lambda
	 * captures this call's arguments, so the dialog shows them.
	 */
	public static void setCommentsView(final FragmentActivity context, ImageView img,
			final String comments, final String dHeader, boolean inVis, final boolean isHtmlView) {

		img.setVisibility(inVis ? View.INVISIBLE : View.GONE);

		if (TextUtils.isTextValid(comments)) {

			img.setVisibility(View.VISIBLE);

			img.setOnClickListener(arg0 -> {

				String dHeaderTxt = dHeader;

				// A blank or "null" header falls back to "Comments".
				if (!isValidValues(dHeaderTxt)) {
					dHeaderTxt = "Comments";
				}

				if (isHtmlView) {
					DialogUtil.showInfoHtmlDialog(context, dHeaderTxt, comments, null);
				} else {
					DialogUtil.showInformationDialog(context, dHeaderTxt, comments, null);
				}

			});
		}
	}

	/**
	 * Returns the trimmed text, or "" for a null view, null text, blank text or "null".
	 */
	public static String getFieldText(EditText prescriptionNoteEditText) {
		String prescriptionNote = "";

		if (prescriptionNoteEditText !=  null && prescriptionNoteEditText.getText() != null) {
			prescriptionNote =  "" + prescriptionNoteEditText.getText();

			prescriptionNote = TextUtils.getValidText(prescriptionNote);
		}

		return prescriptionNote;
	}

	public static String getFieldTextView(TextView etEdt) {
		String value = "";

		if (etEdt !=  null && etEdt.getText() != null) {
			value =  "" + etEdt.getText();

			value = TextUtils.getValidText(value);
		}

		return value;
	}

	/**
	 * Parses the trimmed field text; anything non-numeric gives 0.0.
	 */
	public static Double getDoubleValFromFieldText(EditText editText) {
		return getDoubleValue(getFieldText(editText));
	}

	/**
	 * The text passes through getFormatText, so underscores become spaces and a missing value
	 * leaves only the star.
	 */
	public static Spanned getTextWithRedStar(String text) {
		String redStar = " <font color='#FF0000'>*</font>";
		return fromHtml(getFormatText(text) + redStar);
	}

	/**
	 * Maps exactly "0" to ""; a null argument becomes the text "null", not "", and other text is
	 * returned untrimmed.
	 */
	public static String removeZeroText(String str) {
		String value = str + "";
		if (value.equalsIgnoreCase("0")) {
			value = "";
		}

		return value;
	}

	/**
	 * Treats "0" and "" as the same value and compares case-insensitively, e.g. ("0", "") gives
	 * false and ("1", "01") gives true.
	 */
	public static boolean isChangeInIntegerValue(String v1, String v2) {
		v1 = removeZeroText(v1);
		v2 = removeZeroText(v2);

		return !v1.equalsIgnoreCase(v2);
	}

	/**
	 * The empty-date placeholders from DateTimeUtil count as blank, so a placeholder compared with
	 * "" reports no change.
	 */
	public static boolean isChangeInDateValue(String v1, String v2) {
		v1 = removeEmptyDateText(v1);
		v2 = removeEmptyDateText(v2);

		return !v1.equalsIgnoreCase(v2);
	}

	private static String removeEmptyDateText(String str) {
		String value = str + "";
		if (value.equalsIgnoreCase(DateTimeUtil.EMPTY_SERVER_DATE)
				|| value.equalsIgnoreCase(DateTimeUtil.EMPTY_SERVER_DATETIME)
				|| value.equalsIgnoreCase(
						DateTimeUtil.EMPTY_SERVER_DATETIME_SS)) {
			value = "";
		}

		return value;
	}

	/**
	 * Both arguments must be non-null, since trim is called on them; the comparison ignores case
	 * and surrounding spaces.
	 */
	public static boolean isChangeInValue(String val1, String val2) {
		val1 = val1.trim();
		val2 = val2.trim();

		return !val1.equalsIgnoreCase(val2);
	}

	/**
	 * getFormatText runs first, so underscores become spaces. Each run of ASCII letters is
	 * rewritten with its first letter upper and the rest lower, and digits or punctuation end a
	 * run, e.g. "HELLO_wORLD 2go" gives "Hello World 2Go".
	 */
	public static String capitalizeFirstLetterOfEachWord(String capString){
		StringBuffer capBuffer = new StringBuffer();
		Matcher capMatcher;
		capString = getFormatText(capString);
		if(capString.isEmpty()){
			return capString;
		}
		capMatcher = Pattern.compile("([a-z])([a-z]*)",
				Pattern.CASE_INSENSITIVE).matcher(capString);
		while (capMatcher.find())
		{
			try {
				capMatcher.appendReplacement(capBuffer, capMatcher.group(1)
						.toUpperCase() + capMatcher.group(2).toLowerCase());
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return capMatcher.appendTail(capBuffer).toString();
	}

	/**
	 * Compares only the cptCode values, ignoring case, description, quantity and order.
	 */
	public static boolean isChangeInProcedures(ArrayList<CptSearchModel> list,
			ArrayList<CptSearchModel> oldlist) {

		/**
		 * IF OLD LIST AND NEW LIST ARE BOTH NULL OR BOTH EMPTY THEN THERE WILL BE NO CHANGE
		 */
		if (list == null && oldlist == null
				|| (list != null && list.isEmpty()) && oldlist != null
						&& oldlist.isEmpty()) {
			return false;
		}

		// When exactly one list is null, neither branch applies and the method reports no change.
		if (list != null && oldlist != null) {

			// Sizes must match first; then every new code has to appear somewhere in the old list.
			// Duplicates are not counted, so [A, A] against [A, B] reports no change.
			if (list.size() == oldlist.size()) {
				/**
				 * now we have to compare item by item in both list.
				 * 
				 * if we find that there is not any match against proc code then
				 * it have change. we will return change
				 */

				for (CptSearchModel proceduresModel : list) {

					boolean isFoundVal = false;

					for (CptSearchModel oldProceduresModel : oldlist) {
						if (proceduresModel.cptCode
								.equalsIgnoreCase(oldProceduresModel.cptCode)) {
							isFoundVal = true;
						}
					}
					/**
					 * if value not found in old then we will return change. we
					 * don't compare description or quantity
					 */
					if (!isFoundVal) {
						return true;
					}
				}
			} else {
				return true;
			}
		}

		return false;
	}


	/**
	 * Null on one side only counts as a change; otherwise equality is whatever
	 * IcdCodeSearchModel.equals defines.
	 */
	public static boolean isChangeInIcd(IcdCodeSearchModel newIcd, IcdCodeSearchModel oldIcd) {
		if (newIcd == null && oldIcd == null) {
			return  false;
		} else if (newIcd == null && oldIcd != null){
			return  true;
		} else if (newIcd != null && oldIcd == null){
			return  true;
		} else if (!newIcd.equals(oldIcd)) {
			return  true;
		}

		return false;
	}

	/**
	 * A null or empty array gives false. One value is tested with isTextValid, several with
	 * isValidValues each; both reject blank and "null".
	 */
	public static boolean isAnyValidValues(String ... allValues) {

		if (allValues != null && allValues.length > 0) {

			if (allValues.length == 1) {
				return isTextValid(allValues[0]);
			}

			for (String value : allValues) {
				if (isValidValues(value)) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	public static boolean isValidEditTextString(EditText editText) {
		return editText != null && isTextValid("" + editText.getText());
	}

	public static Spanned getFaxCounterText(String headerStr, String dataStr) {
		return fromHtml("<font color='#000000'> " + headerStr + " </font> <font color='#33b5e5'> "
				+ getFormatTextNA(dataStr) + " </font>");
	}

	/**
	 * The value is not trimmed before matching, so " yes" is false; accepted forms are 1, 1.0, y,
	 * true and yes in any case.
	 */
	public static boolean getBoolFromStr(String boolStr){
		return isTextValid(boolStr) && (boolStr.equalsIgnoreCase("1") || boolStr.equalsIgnoreCase("1.0")
				|| boolStr.equalsIgnoreCase("y") || boolStr.equalsIgnoreCase("true") || boolStr.equalsIgnoreCase("Yes"));
	}

	/**
	 * title is a format pattern filled with the single int, such as one %d; a pattern with a
	 * second specifier throws.
	 */
	public static String getFormattedText(String title, int value){
		return String.format(title, value);
	}

	/**
	 * Null, "", spaces and "null" all normalize to "", so any two of them are equal; other text is
	 * compared trimmed and case-sensitive.
	 */
	public static boolean areTwoStringEqual(String val1, String val2) {

		val1 = getValidText(val1);
		val2 = getValidText(val2);

		return val1.equals(val2);
	}

	/**
	 * Exactly ten digits, a value above zero and no leading 1.
	 */
	public static boolean isFaxNumberLimitValid(String faxNumber) {
		if (isValidValues(faxNumber)) {

			if (faxNumber.length() == 10 && !isNotPositiveInt(faxNumber) && !faxNumber.startsWith("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes the two patterns and the value to DateTimeUtil.getFormattedDate; blank or "null"
	 * input gives "" without calling it.
	 */
	public static String getServerFormatDate(String dob) {
		dob = isValidValues(dob) ? DateTimeUtil.getFormattedDate("MM/dd/yyyy",
				"yyyy-MM-dd", dob) : "";

		return dob;
	}

	/**
	 * Puts the caret after the trimmed text's length; getFieldText returns "" for "null", so that
	 * text puts the caret at 0.
	 */
	public static void setFieldSelection(EditText editText) {
		editText.requestFocus();
		editText.setSelection(getFieldText(editText).length());
	}


	public static void setTextAligment(int left, int top, int right, int bottom, final TextView... allViews) {
		for (TextView textView : allViews) {
			if (textView != null) {
				textView.setPadding(left, top, right, bottom);
			}
		}
	}

	/**
	 * Only the first field is checked; with no arguments or a null first field the result is
	 * false.
	 */
	public static boolean isEmptyET(final EditText... allET) {
		boolean isEmpty = false;

		if (allET.length > 0 && allET[0] != null) {

			String text = TextUtils.getFieldText(allET[0]);
			if (!TextUtils.isTextValid(text)) {
				isEmpty = true;
			}
		}

		return isEmpty;
	}

	/**
	 * Same first-element-only rule as isEmptyET, reading the spinner's text.
	 */
	public static boolean isEmptySp(final MaterialSpinner... allSp) {
		boolean isEmpty = false;

		if (allSp.length > 0 && allSp[0] != null) {

			String text = allSp[0].getText().toString();
			if (!TextUtils.isTextValid(text)) {
				isEmpty = true;
			}
		}

		return isEmpty;
	}

	/**
	 * Same first-element-only rule, for an autocomplete field.
	 */
	public static boolean isEmptyAutoComp(final AutoCompleteTextView... allSp) {
		boolean isEmpty = false;

		if (allSp.length > 0 && allSp[0] != null) {

			String text = allSp[0].getText().toString();
			if (!TextUtils.isTextValid(text)) {
				isEmpty = true;
			}
		}

		return isEmpty;
	}

	public static String getEditTextString(EditText addressET) {
		if (addressET == null) {
			return "";
		}
		return TextUtils.getValidText(addressET.getText().toString());
	}


	/**
	 * Appends Constants.COMMA to a non-blank total before adding the trimmed address; a blank
	 * address still leaves that trailing comma.
	 */
	public static String getFormatStr(String totalAddress, String address) {
		totalAddress = isValidValues(totalAddress) ? totalAddress + Constants.COMMA : "";

		totalAddress = totalAddress + getValidText(address);
		return totalAddress;
	}

	public static String getFormatStrWithSpace(String totalAddress, String address) {
		totalAddress = isValidValues(totalAddress) ? totalAddress + " " : "";

		totalAddress = totalAddress + getValidText(address);
		return totalAddress;
	}

	public static void setItemWithId(AQuery androidAq, int viewId, String header, String data) {
		androidAq.id(viewId).text(TextUtils.getDifferentFontText(header, data));
	}

	public static void setItemWithTv(TextView textView, String header, String data) {
		textView.setText(TextUtils.getDifferentFontText(header, data));
	}

	/**
	 * Hides the view by id, then shows it with the masked number only when value is valid.
	 */
	public static void setItemPhoneLabel(AQuery androidAQ,
											  int viewId, String labelName, String value){

		androidAQ.id(viewId).gone();
		if(TextUtils.isValidValues(value)){
			androidAQ.id(viewId).visible();
			androidAQ.id(viewId).text(TextUtils.getDifferentFontText(labelName,
					PhoneNumberMaskUtil.getMaskedText(value)));
		}
	}

	/**
	 * Only the word true in any case, untrimmed.
	 */
	public static boolean isValidBoolean(String boolValue){
		return isTextValid(boolValue) && boolValue.equalsIgnoreCase("true");
	}

	/**
	 * True when the first value equals any later one, ignoring case; a single value gives false,
	 * and a null first value with others present throws.
	 */
	public static boolean isValidDirection(String... allValues) {

		boolean isValid = false;

		if (allValues != null && allValues.length > 0) {

			String myVal = allValues[0];

			for (int i = 1; i < allValues.length; i++) {
				if (myVal.equalsIgnoreCase(allValues[i])) {
					return true;
				}
			}
		} else {
			return false;
		}

		return isValid;
	}

	/**
	 * Uppercasing uses the default locale.
	 */
	public static String makeWholeStringCapitalWithoutNA(String data) {
		String trimmedData = data + "";
		trimmedData = trimmedData.trim();
		if (trimmedData.isEmpty() || trimmedData.equalsIgnoreCase(NULL)) {
			return "";
		}

		return trimmedData.toUpperCase();
	}

	/**
	 * Same transform as makeFirstLetterCapitalFull, but blank input gives "" instead of "N/A".
	 */
	public static String makeFirstLetterCapitalFullWithoutNA(String data) {
		String trimmedData = data + "";
		trimmedData = trimmedData.trim();
		if (trimmedData.isEmpty() || trimmedData.equalsIgnoreCase(NULL)) {
			return "";
		}

		return WordUtils.capitalize(WordUtils.uncapitalize(trimmedData));
	}

	public static String getDifferentColorTextColon(String headerStr,
										   String dataStr) {
		return "<font color='#000000'> " + headerStr + ": </font> <font color='#707070'> "
				+ getFormatTextNA(dataStr) + " </font>";
	}

	/**
	 * Every field must hold valid text, so a null field fails; an empty or null array gives true.
	 */
	public static boolean isValidEtString(EditText... allEt) {
		if (allEt != null && allEt.length > 0) {
			for (EditText value : allEt) {
				if (!isValidEditTextString(value)) {
					return false;
				}
			}

		}

		return true;
	}

	public static boolean isAnyValidEtString(EditText... allEt) {
		if (allEt != null && allEt.length > 0) {
			for (EditText value : allEt) {
				if (isValidEditTextString(value)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean getStringAsYes(String val) {
		return isValidValues(val) && val.equalsIgnoreCase("yes");
	}

	/**
	 * Works on the untrimmed text, so " 12" fails.
	 */
	public static boolean isDigitOnly(String val) {
		return isValidValues(val) && android.text.TextUtils.isDigitsOnly(val);
	}

	public static boolean isValidNumeric(String val) {
		return isValidValues(val) && isNumeric(val);
	}

	/**
	 * Anything Double.parseDouble accepts passes, including "NaN", "Infinity" and "1e3"; only
	 * NumberFormatException is caught.
	 */
	private static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}
	public static boolean isStringZero(String val) {
		return isValidValues(val) && val.equalsIgnoreCase("0");
	}

	public static boolean isStrTrueFalse(String val) {
		return isTextEquals(val, "true") || isTextEquals(val, "false");
	}
	/**
	 * True only for explicit false or "0"; any other text gives false.
	 */
	public static boolean getStrNotTrue(String val) {
		return isTextValid(val) && (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("0"));
	}
	public static void clrEt(EditText... allEt) {
		for (EditText value : allEt) {
			if (value != null) {
				value.setText("");
			}
		}
	}

	/**
	 * Appends value to sum with ", " when both are valid; an invalid value leaves sum as it was,
	 * null included.
	 */
	public static String getValidValue(String sum, String value) {

		if (isValidValues(value)) {
			sum = isValidValues(sum) ? sum + ", " + value : value;
		}

		return sum;
	}

	public static boolean areTwoStrEqIgnore(String val1, String val2) {

		val1 = getValidText(val1);
		val2 = getValidText(val2);

		return val1.equalsIgnoreCase(val2);
	}

	/**
	 * True when any candidate matches after trimming, ignoring case; null or no candidates give
	 * false.
	 */
	public static boolean areTwoStringEqualIgnoreCase(String firstString, String... secondString) {
		firstString = getValidText(firstString);

		if (secondString != null && secondString.length > 0) {
			for (String value : secondString) {
				if (areTwoStrEqIgnore(firstString, value)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The call inside the loop has two String arguments, so Java picks the fixed-arity two-String
	 * overload over this varargs one and there is no recursion.
	 */
	public static boolean areTwoStringEqual(String firstString, String... secondString) {
		firstString = getValidText(firstString);

		if (secondString != null && secondString.length > 0) {
			for (String value : secondString) {
				if (areTwoStringEqual(firstString, value)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Splits on commas with any surrounding whitespace and matches case-insensitively. With both
	 * inputs blank, splitting "" yields one empty item that equals "", so the result is true.
	 */
	public static boolean areSimpleAndCommaSepStrEqual(String simpleStr, String commaSepStr) {
		simpleStr = getValidText(simpleStr);
		commaSepStr = getValidText(commaSepStr);

		List<String> commaSepList = Arrays.asList(commaSepStr.split("\\s*,\\s*"));

		if (ListUtil.isValidList(commaSepList)) {
			for (String commaSepItem : commaSepList) {
				if (areTwoStrEqIgnore(simpleStr, commaSepItem)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isValueOne(String v) {
		return isTextValid(v) && v.equalsIgnoreCase("1");
	}

	public static boolean isValueZero(String v) {
		return isTextValid(v) && v.equalsIgnoreCase("0");
	}

	/**
	 * Splits on Constants.COMMA as a regex and looks for an exact, case-sensitive token; tokens
	 * keep their surrounding spaces, so padded items don't match.
	 */
	public static boolean isCommaSepStringContainsVal(String value, String commaSepStr) {
		if (isValidValues(value, commaSepStr)) {
			List<String> strings = Arrays.asList(commaSepStr.split(Constants.COMMA));

			return strings.contains(value);
		}

		return false;
	}

	public static boolean isValidDir(String dir, String exp) {
		return isTextValid(dir) && dir.equalsIgnoreCase(exp);
	}

	/**
	 * Accepts any double text above zero, decimals included, unlike isNotPositiveDouble; parse
	 * failures are logged and give false.
	 */
	public static boolean isPositiveDouble(String value) {

		value = getFormatText(value);
		if (!value.isEmpty()) {

			String strFreq = value;

			try {
				double freqQty = Double.parseDouble(strFreq);
				if (freqQty > 0) {
					return true;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		return false;
	}

	public static boolean isTextEquals(String text, String value){
		return isTextValid(text) && text.equalsIgnoreCase(value);
	}

	/**
	 * Splits on bare commas without trimming, so "a, a" keeps both items, the second being " a".
	 * The LinkedHashSet keeps first-seen order, and the survivors are rebuilt through
	 * Util.appendStr.
	 */
	public static String removeDuplicatesFromCommaSepString(String str) {
		String newStr = "";

		if (!isValidValues(str)) {
			return "";
		}

		Logger.log("removeDuplicatesFromCommaSepString original: " + str);
		// Set is a collection contains unique values.
		// LinkedHashSet is implementation of Set
		// interface. It is a Hashtable and Linked list implementation of the
		// set interface. It add the feature of insertion-order.
		// It means when we iterate through LinkedHashSet the values will be
		// returned in the same order in which they have been inserted to set.
		Set < String > lhs = new LinkedHashSet < > (Arrays.asList(str.split(",")));

		for (String var : lhs) {
			newStr = Util.appendStr(newStr) + var;
		}

		Logger.log("removeDuplicatesFromCommaSepString distinct: " + newStr);

		return newStr;
	}

	/**
	 * With no dot, lastIndexOf gives -1, so the whole name is returned.
	 */
	public static String getExtension(String name){
		return name.substring(name.lastIndexOf(".") + 1);
	}

	/**
	 * Requires a dot: with none, substring(0, -1) throws.
	 */
	public static String removeExt(String name){
		return name.substring(0, name.lastIndexOf("."));
	}

	public static String join(ArrayList<String> selectionList) {
		return android.text.TextUtils.join(Constants.COMMA, selectionList);
	}

	/**
	 * Html.escapeHtml escapes markup characters rather than removing tags, so markup shows up as
	 * literal text.
	 */
	public static String stripHtml(String htmlTxt) {
		return Html.escapeHtml(htmlTxt);
	}

	/**
	 * Deletes each <...> run non-greedily and trims; entities stay as they are, and a tag broken
	 * across lines is not matched because . stops at line ends.
	 */
	public static String removeHtml(String htmlTxt) {
		return htmlTxt.replaceAll("\\<.*?\\>", "").trim();
	}

	public static View getDividerView(FragmentActivity context){
		ImageView divider = new ImageView(context);
		divider.setImageResource(R.drawable.divider);
		return divider;
	}

	/**
	 * isTextValid already rejects blank and "null", so isNumeric is called directly; values too
	 * large for float parse to infinity rather than failing.
	 */
	public static float getFloatVal(String value) {
		float val = 0;
		if (TextUtils.isTextValid(value)) {
			try{
				if(TextUtils.isNumeric(value)) {
					val = Float.parseFloat(value);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return val;
	}

	/**
	 * The span covers the whole trimmed text; null or "null" gives an empty string with a
	 * zero-length span.
	 */
	public static SpannableString getUnderlinedStr(String str){
		SpannableString content = new SpannableString(getValidText(str));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		return content;
	}

	public static SpannableString getDiffClrSpanStr(String str, int color) {

		SpannableString outputStr = new SpannableString(getValidText(str));
		outputStr.setSpan(new ForegroundColorSpan(color), 0, outputStr.length(), 0);

		return outputStr;

	}

	/**
	 * Replaces each Constants.COMMA separator with " - " by splitting and rejoining; trailing
	 * empty pieces are dropped by split, and null throws.
	 */
	public static String removeDash(String txt) {
		if (txt.length() > 0) {
			String[] dataList = txt.split(Constants.COMMA);

			if (dataList.length > 0) {
				txt = android.text.TextUtils.join(" - ", dataList);
			}
		}

		return txt;
	}

	/**
	 * Null on either side becomes "null" before the lowercase substring test, so a null key
	 * matches any text containing null.
	 */
	public static boolean containsAnyCase(String mainText, String key) {

		mainText = mainText + "";
		key = key + "";

		return mainText.toLowerCase().contains(key.toLowerCase());
	}

	/**
	 * With exactly one text argument, Java picks the two-String overload above, whose first
	 * parameter is the text searched, so the arguments are read in the other order. The loop
	 * passes (text, key) in that overload's order and stops at the first match.
	 */
	public static boolean containsAnyCase(String key, String... allText) {

		boolean hasDescMatch = false;

		for (String text : allText) {
			hasDescMatch = containsAnyCase(text, key);

			if (hasDescMatch) {
				break;
			}
		}

		return hasDescMatch;
	}

	/**
	 * Every item gets Constants.COMMA_SPACE; getFormatText then trims the end and turns
	 * underscores inside items into spaces, and removeCommaFromEndIfExists drops one trailing
	 * character if it is the comma.
	 */
	public static String getCommaSepStrFArray(ArrayList<String> allSelectedValues) {

		String totalStr = "";

		if(ListUtil.isValidList(allSelectedValues)) {

			for(String value: allSelectedValues){
				totalStr = totalStr + value + Constants.COMMA_SPACE;
			}
		}

		return TextUtils.removeCommaFromEndIfExists(TextUtils.getFormatText(totalStr));
	}

	public static String getOnlyCommaSepStrFArray(ArrayList<String> allSelectedValues) {

		String totalStr = "";

		if(ListUtil.isValidList(allSelectedValues)) {

			for(String value: allSelectedValues){
				totalStr = totalStr + value + Constants.COMMA;
			}
		}

		return TextUtils.removeCommaFromEndIfExists(TextUtils.getFormatText(totalStr));
	}

	/**
	 * Removes ASCII spaces only; tabs and other whitespace stay except at the ends, and null gives
	 * "".
	 */
	public static String removeSpace(String str){
		return getValidText(isTextValid(str) ? str.replace(" ", "") : str);
	}

	public static String getStringFromDouble(double value){
		return String.valueOf(value);
	}

	public static String getStr(int resId, FragmentActivity context){
		if(context != null){
			return context.getString(resId);
		}

		return "";
	}

	public static String getBracesStr(String value){
		return isTextValid(value) ? " (" + value + ")" : "";
	}

	/**
	 * A null argument throws on unboxing; only 1 gives true.
	 */
	public static Boolean getIntToBoolean(Integer value){
		return (value == 1);
	}

	/**
	 * Null throws; only exactly "1", untrimmed, gives true.
	 */
	public static Boolean getStringToBoolean(String value){
		return (value.equalsIgnoreCase("1"));
	}

	public static int getIntFromBoolean(boolean value){

		return value ? 1 : 0;
	}

	public static String getStrForBool(boolean value){

		return value ? "1" : "0";
	}

	public static String getStringFromBoolean(boolean value) {
		return value ? "1" : "0";
	}

}
