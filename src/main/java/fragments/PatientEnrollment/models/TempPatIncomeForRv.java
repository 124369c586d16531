/*
 * Groups family income entries under one person and renders them as an HTML summary. The name and
 * ids are copied from the entry given to the constructor. getHtmlStr writes a name line, then a
 * period, income and effective-from line for each entry, built with the
 * PatEnrollmentSummaryFragment and Util helpers.
 */
package fragments.PatientEnrollment.models;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentSummaryFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class TempPatIncomeForRv {
    public String name, id, tempId, pFamilyId;
    public ArrayList<PatEnrollmentFamilyIncomeData> dataList = new ArrayList<>();


    /**
     * The item is added to dataList even when null; in that case name and the ids stay null.
     */
    public TempPatIncomeForRv(PatEnrollmentFamilyIncomeData dataItem) {
        dataList.add(dataItem);
        if (dataItem != null){
            name = dataItem.fullName;
            id = dataItem.id;
            tempId = dataItem.tempId;
            pFamilyId = dataItem.pFamilyId;
        }
    }



    public String getHtmlStr(CCMWizardBaseFragment wizardFrag){
        String html = "";
        if (wizardFrag == null) return html;

        if (ListUtil.isValidList(dataList)) {
            html = PatEnrollmentSummaryFragment.getHtmlLine("",
                    wizardFrag.getStr(R.string.name), name);

            String subHtml = "";
            for (PatEnrollmentFamilyIncomeData data : dataList) {
                // appendNewHtmlLine is applied to the text built so far before each period line,
                // so each entry's three lines follow the previous entry's.
                subHtml = PatEnrollmentSummaryFragment.getHtmlLine(Util.appendNewHtmlLine(subHtml),
                        wizardFrag.getStr(R.string.period), data.period);

                // Income gets a leading dollar sign, so 250 becomes $250; a value that fails
                // isValidValues leaves the field empty.
                subHtml = PatEnrollmentSummaryFragment.getHtmlLine(subHtml,
                        wizardFrag.getStr(R.string.income), TextUtils.isValidValues(data.income)? "$"+data.income:"");

                subHtml = PatEnrollmentSummaryFragment.getHtmlLine(subHtml,
                        wizardFrag.getStr(R.string.effective_from), data.getEffectiveFrom());
            }
            html = Util.appendNewHtmlLine(html) + subHtml;
        }
        return html;
    }
}
