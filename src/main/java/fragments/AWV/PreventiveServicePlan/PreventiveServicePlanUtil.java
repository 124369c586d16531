/*
 * Static helpers that build display text and option selection state for preventive services.
 * getItemText builds an HTML string and converts it with Html.fromHtml. It holds the bold service
 * name, the most recent service date, the selected scheduling option with its date, frequency and
 * cutoff wording, and the dose lines. getAWVSummaryData wraps the summary's preventive service
 * plan in a new untitled section. setOptionsTrueFromTitle selects the options whose title matches.
 */
package fragments.AWV.PreventiveServicePlan;

import android.text.Html;
import android.text.Spanned;

import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel.Options;
import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel.PreventiveService;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;

import java.util.ArrayList;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.frequency.FrequencyUtil;
import util.utilities.frequency.models.DoseItemModel;
import util.utilities.frequency.models.FrequencyMetaListModel;
import util.utilities.listAdapterUtil.ListUtil;

public class PreventiveServicePlanUtil {

	public static final String END_BY = "end_by";
	public static final String END_WHEN_PATIENT_AGE = "end_when_patient_age";
	private static final String EVERY = "every";
	private static final String DAILY = "daily";
	public static final String NOT_NEEDED = "Not needed";

	/**
	 * The section is added even when isValidPSP is false, leaving an empty untitled section; the
	 * passed model is modified and returned.
	 */
	public static AWVSummaryDataModel getAWVSummaryData(
			AWVSummaryDataModel planSummaryDataModel) {
		AWVSummarySection awvSummarySection = new AWVSummarySection();
		awvSummarySection.title = "";
		if (AWVSummaryModel.getInstance().isValidPSP()) {
			awvSummarySection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.preventiveServicePlan);
		}
		planSummaryDataModel.sectionData.add(awvSummarySection);
		return planSummaryDataModel;
	}

	/**
	 * A service "flu shot" with a valid date gives "<b>Flu shot</b><br>Most Recent Service Date
	 * was <date>". Any option text follows with its own ". " prefix, then the frequency text.
	 */
	public static Spanned getItemText(PreventiveService itemData) {
		String htmlText = "<b>"
				+ TextUtils.makeFirstLetterCapital(itemData.service)
				+ "</b><br>";

		String startDate = itemData.date != null ? TextUtils
				.getDateText(itemData.date.value) : "";

		htmlText += (itemData.date != null && TextUtils
				.isValidValues(startDate)) ? "Most Recent Service Date was "
				+ startDate : "";

		// Option text is added only when scheduleDate is valid.
		htmlText += TextUtils.isValidValues(itemData.scheduleDate) ? getOptionValue(itemData)
				: "";
		htmlText+= getFrequencyTime(itemData);
		return Html.fromHtml(htmlText);
	}

	/**
	 * Returns "" when frequencyValues is null. Type daily with intervalValue 2 gives " for daily 2
	 * times", and every with 3 and "months" gives " on every 3 months". A cutoff adds ". It will
	 * <title> <value>", where value is a display date for end_by, "<n> years" for
	 * end_when_patient_age, and the raw value otherwise.
	 */
	private static String getFrequencyTime(final PreventiveService itemData) {
		String freqText = "";
		if (itemData.frequencyValues != null) {
			String timeString = "";
			if (TextUtils.isValidValues(itemData.frequencyValues.type)) {
				if (itemData.frequencyValues.type.equalsIgnoreCase(DAILY)) {
					timeString += String.format(" for daily %s times",
							itemData.frequencyValues.intervalValue);

				} else if (itemData.frequencyValues.type
						.equalsIgnoreCase(EVERY)) {
					timeString += String.format(" on every %s %s",
							itemData.frequencyValues.intervalValue,
							itemData.frequencyValues.interval);
				}
			}
			if (TextUtils.isValidValues(itemData.frequencyValues.cutoff)) {
				timeString += ".";
				timeString += " It will ";
				timeString += FrequencyMetaListModel
						.getInstance()
						.getCutoffTitleFromKey(
								itemData.frequencyValues.cutoff);

				timeString += " ";

				timeString += TextUtils
						.isValidValues(itemData.frequencyValues.cutoffValue) ? (itemData.frequencyValues.cutoff
						.equalsIgnoreCase(END_BY) ? DateTimeUtil
						.getDisplayDate(itemData.frequencyValues.cutoffValue)
						: (itemData.frequencyValues.cutoff
								.equalsIgnoreCase(END_WHEN_PATIENT_AGE) ? itemData.frequencyValues.cutoffValue
								+ " years"
								: itemData.frequencyValues.cutoffValue))
						: "";
			}

			// Each dose's start and end dates on the model are overwritten with display-formatted
			// values before the dose string is built; index passes the dose's zero-based position.
			if (ListUtil.isValidArrayList(itemData.frequencyValues.doseList)) {
				int index = 0;
				for (DoseItemModel doseItemModel : itemData.frequencyValues.doseList) {
					doseItemModel.doseStartDate = DateTimeUtil
							.getDisplayDate(doseItemModel.doseStartDate);
					doseItemModel.doseEndDate = DateTimeUtil
							.getDisplayDate(doseItemModel.doseEndDate);
					freqText += " "
							+ FrequencyUtil.getInstance().getDoseString(
									doseItemModel, index);
					index++;
				}
			}

			// Interval and cutoff text comes before the dose text.
			freqText = timeString + freqText;
		}
		return freqText;
	}

	/**
	 * Only the first option whose selected is "true" counts. "Not needed" gives ". Not needed"
	 * with no date. Other titles give ". Title:&nbsp;date" when the schedule date text is valid,
	 * else "".
	 */
	private static String getOptionValue(PreventiveService dto) {
		for (Options options : dto.optionsList) {
			if (options.selected.equalsIgnoreCase("true")) {
				if (options.title.equalsIgnoreCase(NOT_NEEDED)) {
					return ". " + options.title;
				}
				if (TextUtils.isValidValues(TextUtils
						.getDateText(dto.scheduleDate))) {
					return ". " + options.title + Constants.COLON + "&nbsp;"
							+ TextUtils.getDateText(dto.scheduleDate);
				}
				break;
			}
		}
		return "";
	}

	/**
	 * Every option is reset to "false" and set "true" where its title matches case-insensitively,
	 * so duplicate titles are all selected. The same option objects fill the new list; an invalid
	 * input list gives an empty list.
	 */
	public static ArrayList<Options> setOptionsTrueFromTitle(
			ArrayList<Options> optionsList, String optionSelected) {
		ArrayList<Options> optionsCopyList = new ArrayList<Options>();
		if (Util.isValidList(optionsList)) {
			for (Options options : optionsList) {
				options.selected = "false";
				if (options.title.equalsIgnoreCase(optionSelected)) {
					options.selected = "true";
				}
				optionsCopyList.add(options);
			}
		}
		return optionsCopyList;
	}

}
