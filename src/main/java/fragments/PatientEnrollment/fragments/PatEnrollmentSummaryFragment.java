/*
 * Builds a read-only summary screen of a patient's enrollment data. getSummaryData asks
 * PatientEnrollmentUtil to load the summary, and on success populateData reads the
 * PatEnrollmentSummaryModel singleton. It fills fixed rows found by id through mAQuery and
 * inflates item layouts into container LinearLayouts that onViewCreated binds. Each section
 * (demographics, consents, insurances, histories, family income, documents, payments) is shown or
 * set gone based on the model's validity checks. Consent and document rows open previews when
 * tapped, and back presses go to the enrollment wizard when one exists.
 */
package fragments.PatientEnrollment.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.PatientEnrollment.CovidConsents.models.TotalFamilyIncomeCountModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrDocumentItemModel;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryConsent;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryDemographics;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryFamilyHistory;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryHistory;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryHospitalHistory;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryInsurance;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryInsuranceData;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryPayments;
import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel.PatEnrConsentData;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeData;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyMemberData;
import fragments.PatientEnrollment.models.PatEnrollmentHistoryMetaModel.MedFamHistoryModel;
import fragments.PatientEnrollment.models.PatEnrollmentSummaryModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceUtil;

public class PatEnrollmentSummaryFragment extends CCMWizardBaseFragment {
    private static final String TAG = "TempDynamicFormFragment::: ";
    /**
     * Containers bound in onViewCreated. The add*Item methods append inflated rows to every one of
     * these except mLlProfile, and getSummaryData clears them before each repopulation so rows are
     * not duplicated. mLlProfile is only bound; the profile section uses fixed rows addressed by
     * id.
     */
    LinearLayout mLlProfile, mLlConsent, mLlDocument, mLlInsurances, mLlHospitalHistory, mLlFamilyIncome;

    public PatEnrollmentSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; everything the screen shows comes from the enrollment singletons once
     * getSummaryData runs.
     */
    public static PatEnrollmentSummaryFragment newInstance() {
        return new PatEnrollmentSummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Public entry point for refreshing the summary. It only posts the load to mUiHandler, so the
     * fetch and view updates run on the handler's thread and not inside the caller's stack.
     */
    public void setAdapterOnSelected() {
        mUiHandler.post(this::getSummaryData);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads the summary through PatientEnrollmentUtil and, in its callback, either rebuilds the
     * screen or shows the service message from the singleton's response. The work is posted to
     * mUiHandler a second time, so reaching here from setAdapterOnSelected means two handler hops
     * before the load starts.
     */
    private void getSummaryData() {
        mUiHandler.post(() -> {
            PatientEnrollmentUtil.getInstance().loadPatEnrollmentSummary(getAct(), true, true, success -> {
                // On success every dynamic container is emptied before populateData. populateData
                // only appends rows, so calling this method again without the clears would list
                // each consent, document, insurance, hospitalization and income item twice.
                if (success) {
                    if (mLlConsent != null)
                        mLlConsent.removeAllViews();
                    if (mLlDocument != null)
                        mLlDocument.removeAllViews();
                    if (mLlInsurances != null)
                        mLlInsurances.removeAllViews();
                    if (mLlHospitalHistory != null)
                        mLlHospitalHistory.removeAllViews();
                    if (mLlFamilyIncome != null)
                        mLlFamilyIncome.removeAllViews();
                    populateData();
                } else {
                    // Failure path: the message comes from the same singleton response the load
                    // writes into, mapped through ServiceUtil.getServiceMsg before it is shown.
                    showToast(ServiceUtil.getServiceMsg(PatEnrollmentSummaryModel.getInstance().response.message));
                }
            });
        });

    }

    /**
     * Walks the summary singleton one section at a time. Each section's outer layout is shown only
     * when the model's validity check passes, otherwise it is set gone, so a section never keeps
     * stale visibility from an earlier load. Fixed rows are filled through setItemVal, which hides
     * any row whose value is not valid. List sections add one inflated view per item into the
     * matching container field.
     */
    private void populateData() {
        if (PatEnrollmentSummaryModel.getInstance().isDemographicsValid()) {
            showView(mAQuery, R.id.ll_patient_profile);
            SummaryDemographics mPatEnrollmentDemographicsData = PatEnrollmentSummaryModel.getInstance().response.data.demographics;

            ((AQuery) mAQuery.id(R.id.tv_pat_title)).text(mPatEnrollmentDemographicsData.getFullName());
            // The subtitle joins capitalised sex, the display-formatted date of birth and the age
            // in brackets. The age is computed from dob assuming the "yyyy-MM-dd" pattern, so dob
            // must arrive in that format for the bracketed age to be right.
            String strDob = Util.appendStrSpace(Util.appendStrCommaSpace(TextUtils.makeFirstLetterCapital(mPatEnrollmentDemographicsData.sex)) +
                    DateTimeUtil.getDisplayDateF(mPatEnrollmentDemographicsData.dob)) + " (" +
                    DateTimeUtil.getAgeFromDob(mPatEnrollmentDemographicsData.dob, "yyyy-MM-dd") + ")";
            ((AQuery) mAQuery.id(R.id.tv_pat_dob)).text(strDob);
            // The address is built from NONE, and each part is appended through
            // Util.appendStrCommaSpace only when it passes its validity check, so a missing street
            // or street2 is skipped and the remaining parts are still joined.
            String addressStr = NONE;

            if (TextUtils.isValidValues(mPatEnrollmentDemographicsData.street)) {
                addressStr = Util.appendStrCommaSpace(addressStr) + mPatEnrollmentDemographicsData.street;
            }
            if (TextUtils.isValidValues(mPatEnrollmentDemographicsData.street2)) {
                addressStr = Util.appendStrCommaSpace(addressStr) + mPatEnrollmentDemographicsData.street2;
            }
            // City, state and the masked postal code are appended only when city, state and
            // countryCode all pass the check. postalCode itself is not part of the check, and
            // countryCode gates this block but is never shown.
            if (TextUtils.isValidValues(mPatEnrollmentDemographicsData.city, mPatEnrollmentDemographicsData.state, mPatEnrollmentDemographicsData.countryCode)) {
                addressStr = Util.appendStrCommaSpace(addressStr) + mPatEnrollmentDemographicsData.city;
                addressStr = Util.appendStrSpace(Util.appendStrCommaSpace(addressStr) + mPatEnrollmentDemographicsData.state) + PhoneNumberMaskUtil.getZipCodeMaskedText(mPatEnrollmentDemographicsData.postalCode);
            }

            // A missing email falls back to NONE, and setItemVal then decides from that value
            // whether the email row is shown.
            String email = isTextValid(mPatEnrollmentDemographicsData.email) ? mPatEnrollmentDemographicsData.email : NONE;
            setItemVal(R.id.ll_address, getStr(R.string.address), addressStr);
            setItemVal(R.id.ll_email, getStr(R.string.email), email);

            // When AddPatEnrollmentDataModel reports a valid pid, NONE is passed in place of the
            // stored ssn, so the SSN row depends on NONE rather than on the demographics data.
            if (AddPatEnrollmentDataModel.getInstance().isValidPid()) {
                setItemVal(R.id.ll_ssn, getStr(R.string.ssn), NONE);
            } else {
                setItemVal(R.id.ll_ssn, getStr(R.string.ssn), mPatEnrollmentDemographicsData.ssn);
            }

            setItemVal(R.id.ll_race, getStr(R.string.race), mPatEnrollmentDemographicsData.getRacesStr());
            setItemVal(R.id.ll_ethnicity, getStr(R.string.ethnicity), mPatEnrollmentDemographicsData.getEthnicitiesStr());
            setItemVal(R.id.ll_preferred_language, getStr(R.string.preferred_language), mPatEnrollmentDemographicsData.languageTitle);

            // Veteran and food-stamp rows are filled only when socialDemographics exists.
            // Otherwise these two rows keep whatever visibility the layout or an earlier load gave
            // them. Each flag string goes through getBoolFromStr, so anything that does not parse
            // as true shows "No".
            if (mPatEnrollmentDemographicsData.socialDemographics != null) {
                setItemVal(R.id.ll_veteran, "Are you veteran?", TextUtils.getBoolFromStr(mPatEnrollmentDemographicsData.socialDemographics.isVeteran) ? "Yes" : "No");
                setItemVal(R.id.ll_food_stamps, "Is patient receiving food stamps?", TextUtils.getBoolFromStr(mPatEnrollmentDemographicsData.socialDemographics.receivingFoodStamps) ? "Yes" : "No");

            }

            // Home and mobile numbers get a prefix ("H: ", "M: ") and the 10-digit mask. Each view
            // is set visible or gone independently, so one phone can show while the other is
            // hidden.
            if (TextUtils.isValidValues(mPatEnrollmentDemographicsData.phoneHome)) {
                ((AQuery) (mAQuery.id(R.id.tv_phome_home)).visible()).text("H: " + PhoneNumberMaskUtil.getMaskedText10Digit(mPatEnrollmentDemographicsData.phoneHome));
            } else {
                ((AQuery) (mAQuery.id(R.id.tv_phome_home))).gone();
            }

            if (TextUtils.isValidValues(mPatEnrollmentDemographicsData.phoneCell)) {
                ((AQuery) (mAQuery.id(R.id.tv_phome_mobile)).visible()).text("M: " + PhoneNumberMaskUtil.getMaskedText10Digit(mPatEnrollmentDemographicsData.phoneCell));
            } else {
                ((AQuery) (mAQuery.id(R.id.tv_phome_mobile))).gone();
            }
            // The work number starts as NONE and is replaced only when phoneWork is valid. The
            // extension is appended only in that case, for example a masked number followed by the
            // ext label and "204". The view's visibility is then decided from the final string.
            String workNumber = NONE;
            if (TextUtils.isValidValues(mPatEnrollmentDemographicsData.phoneWork)) {
                workNumber = PhoneNumberMaskUtil.getMaskedText10Digit(mPatEnrollmentDemographicsData.phoneWork);
                if (TextUtils.isValidValues(mPatEnrollmentDemographicsData.phoneWorkExt)) {
                    workNumber += SPACE + getStr(R.string.ext_col) + SPACE + mPatEnrollmentDemographicsData.phoneWorkExt;
                }
            }
            if (TextUtils.isValidValues(workNumber)) {
                ((AQuery) (mAQuery.id(R.id.tv_phome_work)).visible()).text("W: " + workNumber);
            } else {
                ((AQuery) (mAQuery.id(R.id.tv_phome_work))).gone();
            }
        } else {
            goneView(mAQuery, R.id.ll_patient_profile);
        }

        // The consents block becomes visible as soon as the summary-level check passes. Individual
        // consent rows are added only if the consent list inside it is also valid, so the header
        // can appear with no rows under it.
        if (PatEnrollmentSummaryModel.getInstance().isConsentListValid()) {
            SummaryConsent mSummaryConsent = PatEnrollmentSummaryModel.getInstance().response.data.consents;
            showView(mAQuery, R.id.ll_consents);

            if (mSummaryConsent.isValidConsentList()) {
                for (PatEnrConsentData mPatEnrConsentData : mSummaryConsent.consents) {
                    addConsentItem(mPatEnrConsentData);
                }
            }
        } else {
            goneView(mAQuery, R.id.ll_consents);
        }

        // Insurances show only when the model is valid, the "insurances" component is present, and
        // the patient is self-pay or has at least one insurance entry. A payload with selfPay
        // false and an empty list hides the section.
        if (PatEnrollmentSummaryModel.getInstance().isInsuranceValid() && PatEnrollmentSummaryModel.getInstance().hasComponent("insurances")
                && (TextUtils.getBoolFromStr(PatEnrollmentSummaryModel.getInstance().response.data.insurances.selfPay) ||
                ListUtil.isValidList(PatEnrollmentSummaryModel.getInstance().response.data.insurances.insurances))) {

            showView(mAQuery, R.id.ll_insurances);

            SummaryInsuranceData mSummaryInsuranceData = PatEnrollmentSummaryModel.getInstance().response.data.insurances;
            ((AQuery) (mAQuery.id(R.id.tv_self_pay))).text(getStr(TextUtils.getBoolFromStr(mSummaryInsuranceData.selfPay) ? R.string.yes : R.string.no));
            if (TextUtils.getBoolFromStr(mSummaryInsuranceData.selfPay)) {
                showView(mAQuery, R.id.ll_self_pay);
            } else {
                goneView(mAQuery, R.id.ll_self_pay);
            }

            if (ListUtil.isValidList(mSummaryInsuranceData.insurances)) {
                // showTopLine is false for the first item and true after it, so the divider line
                // is hidden on the first card only. With three insurances the line is gone on the
                // first and visible on the second and third.
                boolean showTopLine = false;
                for (SummaryInsurance model : mSummaryInsuranceData.insurances) {
                    addInsuranceItem(model, showTopLine);
                    showTopLine = true;
                }
            }
        } else {
            goneView(mAQuery, R.id.ll_insurances);
        }

        // History needs both the summary-level check and the histories object's own isDataValid.
        // Each sub-block (medical, family, surgical, social, hospitalization) is then shown or set
        // gone on its own.
        if (PatEnrollmentSummaryModel.getInstance().isHistoryValid() && PatEnrollmentSummaryModel.getInstance().response.data.histories.isDataValid()) {
            SummaryHistory mSummaryHistory = PatEnrollmentSummaryModel.getInstance().response.data.histories;
            showView(mAQuery, R.id.ll_history);
            // medical History
            if (ListUtil.isValidList(mSummaryHistory.medicalHistory)) {
                showView(mAQuery, R.id.ll_medical_history);
                String medicalStr = NONE;
                // Medical titles are joined with " / ": once medicalStr holds a valid value, each
                // later title is appended after the separator. For example "Asthma" followed by
                // "Diabetes" becomes "Asthma / Diabetes".
                for (MedFamHistoryModel modelMed : mSummaryHistory.medicalHistory) {
                    if (TextUtils.isValidValues(medicalStr)) {
                        medicalStr += " / " + modelMed.title;
                    } else {
                        medicalStr = modelMed.title;

                    }
                }
                ((AQuery) (mAQuery.id(R.id.tv_medical_history_val))).text(medicalStr);
            } else {
                goneView(mAQuery, R.id.ll_medical_history);
            }

            // family History
            if (ListUtil.isValidList(mSummaryHistory.familyHistory)) {
                showView(mAQuery, R.id.ll_family_history);
                String familyStr = NONE;
                // Family entries build an HTML string, one line each with the title and the
                // relations string. If any entry's value equals "unremarkable" (case ignored), the
                // whole string is replaced by that entry's title alone and the loop stops,
                // discarding lines already built. For example, [Cancer: Mother, Unremarkable]
                // shows only the second title. The result is rendered through TextUtils.fromHtml.
                for (SummaryFamilyHistory newModel : mSummaryHistory.familyHistory) {
                    if (TextUtils.areTwoStrEqIgnore(newModel.value, "unremarkable")) {
                        familyStr = TextUtils.getDifferentColorTextWithoutNA(newModel.title, NONE);
                        break;
                    } else {
                        familyStr = Util.appendNewHtmlLine(familyStr) + TextUtils.getDifferentColorTextWithBoldAndColon(newModel.title, newModel.getRelationsStr());
                    }
                }

                ((AQuery) (mAQuery.id(R.id.tv_family_history_val))).text(TextUtils.fromHtml(familyStr));
            } else {
                goneView(mAQuery, R.id.ll_family_history);
            }

            // Surgical history
            if (TextUtils.isTextValid(mSummaryHistory.surgicalHistory)) {
                showView(mAQuery, R.id.ll_surgical_history);
                ((AQuery) (mAQuery.id(R.id.tv_surgical_history_val))).text(mSummaryHistory.surgicalHistory);
            } else {
                goneView(mAQuery, R.id.ll_surgical_history);
            }

            // Social History
            if (mSummaryHistory.socialHistory != null && mSummaryHistory.socialHistory.isValidData()) {
                showView(mAQuery, R.id.ll_social_history);
                // alcohol
                if (mSummaryHistory.socialHistory.alcohol != null && mSummaryHistory.socialHistory.alcohol.isValidData()) {
                    ((AQuery) (mAQuery.id(R.id.tv_alcohol_val))).text(mSummaryHistory.socialHistory.alcohol.getHtmlStr());
                    showView(mAQuery, R.id.ll_social_history_alcohol);
                } else {
                    goneView(mAQuery, R.id.ll_social_history_alcohol);
                }
                // drug
                if (mSummaryHistory.socialHistory.drugs != null && mSummaryHistory.socialHistory.drugs.isValidData()) {
                    ((AQuery) (mAQuery.id(R.id.tv_drug_val))).text(mSummaryHistory.socialHistory.drugs.getHtmlStr());
                    showView(mAQuery, R.id.ll_social_history_drug);
                } else {
                    goneView(mAQuery, R.id.ll_social_history_drug);
                }
                // tobacco
                if (mSummaryHistory.socialHistory.tobacco != null && mSummaryHistory.socialHistory.tobacco.isValidData()) {
                    ((AQuery) (mAQuery.id(R.id.tv_tobacco_val))).text(mSummaryHistory.socialHistory.tobacco.getHtmlStr());
                    showView(mAQuery, R.id.ll_social_history_tobacco);
                } else {
                    goneView(mAQuery, R.id.ll_social_history_tobacco);
                }

            } else {
                goneView(mAQuery, R.id.ll_social_history);
            }

            // Hospitalization History
            if (ListUtil.isValidList(mSummaryHistory.hospitalizationHistory)) {
                showView(mAQuery, R.id.ll_hospitalization_history);
                boolean showTopLine = false;
                // Items failing isValidData are skipped, and showTopLine flips only after an item
                // is actually added. The first valid item therefore never gets a divider, even
                // when invalid items come before it. The sub-block stays visible even if every
                // item is skipped.
                for (SummaryHospitalHistory mItem : mSummaryHistory.hospitalizationHistory) {
                    if (mItem.isValidData()) {
                        addHospitalizationItem(mItem, showTopLine);
                        showTopLine = true;
                    }
                }
            } else {
                goneView(mAQuery, R.id.ll_hospitalization_history);
            }
        } else {
            goneView(mAQuery, R.id.ll_history);
        }

        // Family Income
        if (PatEnrollmentSummaryModel.getInstance().isFamilyIncomeValid()) {
            showView(mAQuery, R.id.ll_family_income);

            // The income list and, below, the family list are both read from the summary response.
            // Income rows are linked to family members by tempId.
            ArrayList<PatEnrollmentFamilyIncomeData> mFamilyIncomeList = PatEnrollmentSummaryModel.getInstance().response.data.getIncome();

            // Set Total Income:Start
            setTotalIncome(TotalFamilyIncomeCountModel.getInstance().isValidIncome() ? TotalFamilyIncomeCountModel.getInstance().getTotalIncome() : "0");
            // Get updated value of Total Income
            if (ListUtil.isValidList(mFamilyIncomeList)) {
                PatientEnrollmentUtil.getInstance().getCalculatedTotalIncome(getAct(), PatEnrollmentFamilyIncomeListModel.getInstance().getJsonObjectFromIncomeList(
                        mFamilyIncomeList), false, success -> {
                    if (success && TotalFamilyIncomeCountModel.getInstance().isValidIncome()) {
                        setTotalIncome(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
                    } else {
                        setTotalIncome("0");
                    }
                });
            } else {
                setTotalIncome("0");
            }
            // Set Total Income:End

            if (ListUtil.isValidList(mFamilyIncomeList)) {
                // count numbers the income sources from 1. addFamilyIncomeItem returns the next
                // number even for a null item, so a null entry still uses up a number in the shown
                // titles.
                int count = 1;
                for (PatEnrollmentFamilyIncomeData mIncomeData : mFamilyIncomeList) {
                    PatEnrollmentFamilyMemberData mPatEnrollmentFamilyMemberData = null;
                    if (PatEnrollmentSummaryModel.getInstance().isFamilyMembersValid()) {
                        // The first family member whose tempId equals the income row's tempId is
                        // attached. If none matches, or the family list is not valid, null is
                        // passed, and the row falls back to self and NONE values.
                        mPatEnrollmentFamilyMemberData = PatEnrollmentSummaryModel.getInstance().response.data.family
                                .stream()
                                .filter(oo -> TextUtils.areTwoStringEqual(oo.tempId, mIncomeData.tempId))
                                .findFirst().orElse(null);
                    }

                    count = addFamilyIncomeItem(mIncomeData, mPatEnrollmentFamilyMemberData, count);
                }
            }
        } else {
            goneView(mAQuery, R.id.ll_family_income);
        }

        if (PatEnrollmentSummaryModel.getInstance().isDocumentsValid()) {
            ArrayList<PatEnrDocumentItemModel> listDocuments = PatEnrollmentSummaryModel.getInstance().response.data.documents;

            showView(mAQuery, R.id.ll_documents);

            // Same divider rule as the insurance cards: every document after the first gets the
            // top line.
            boolean showTopLine = false;
            for (PatEnrDocumentItemModel model : listDocuments) {
                addDocumentItem(model, showTopLine);
                showTopLine = true;
            }
        } else {
            goneView(mAQuery, R.id.ll_documents);
        }

        if (PatEnrollmentSummaryModel.getInstance().isPaymentsValid()) {
            showView(mAQuery, R.id.ll_copay);

            SummaryPayments mSummaryPayments = PatEnrollmentSummaryModel.getInstance().response.data.payments;

            // Payment date and amount are formatted for display. The amount and comments rows are
            // end-aligned on tablets only, and setItemViewGravityEnd works on the views whether or
            // not setItemVal hid the row.
            setItemVal(R.id.ll_copay_payment_date, getStr(R.string.payment_date), DateTimeUtil.getDisplayDateF(mSummaryPayments.date));
            setItemVal(R.id.ll_copay_amount, getStr(R.string.amount), Util.getCurrencyFormat(mSummaryPayments.amount));
            setItemViewGravityEnd(R.id.ll_copay_amount);
            setItemViewGravityEnd(R.id.ll_copay_comments);

            setItemVal(R.id.ll_copay_payment_method, getStr(R.string.payment_method), mSummaryPayments.methodTitle);
            setItemVal(R.id.ll_copay_comments, getStr(R.string.comments), mSummaryPayments.comments);
        } else {
            goneView(mAQuery, R.id.ll_copay);
        }
    }

    /**
     * Shows the total-family-income row with the value currency-formatted, or sets the row gone
     * when the string fails TextUtils.isValidValues. It is called with "0" in the fallback paths,
     * so whether that zero appears depends on that check.
     */
    private void setTotalIncome(String totalIncome) {
        if (TextUtils.isValidValues(totalIncome)) {
            ((AQuery) mAQuery.id(R.id.ll_total_family_income)).visible();
            ((AQuery) mAQuery.id(R.id.tv_total_income_val)).text(Util.getCurrencyFormat(totalIncome));
        } else {
            ((AQuery) mAQuery.id(R.id.ll_total_family_income)).gone();
        }
    }

    private String wrapNormalTextInHtml(String text) {
        return "<font color='#707070'> " + text + " </font> ";
    }

    private String wrapHeaderTextInHtml(String text) {
        return "<font color='#000000' " + HTML_FONT_SIZE_HEAD + ">" + text + " </font> ";
    }

    /**
     * HTML font-size attribute inserted into heading font tags, for example by getHtmlLine.
     */
    public static final String HTML_FONT_SIZE_HEAD = "size='6'";

    /**
     * Returns null without creating a view when text is not valid and showAnyway is false.
     * Otherwise it builds a wrap-content TextView with small start, top and bottom margins and
     * black text. It appends the view to mLlParent only when a parent is given, and returns the
     * view either way, so callers can pass null and attach it themselves.
     */
    public TextView addInfoViewNew(String text, boolean showAnyway, LinearLayout mLlParent) {
        if (!TextUtils.isValidValues(text) && !showAnyway) {
            return null;
        }

        TextView tvAdded = new TextView(getAct());

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_3), 0, getDimension(R.dimen.spacing_5));

        // Specifying the layout height and width
        tvAdded.setLayoutParams(textViewParams);

        tvAdded.setTextSize(2.1311652E09F);
        tvAdded.setTextColor(getColor(com.zaltero.sdk.R.color.black));

        tvAdded.setText(text);

        if (mLlParent != null) {
            mLlParent.addView(tvAdded);
        }
        return tvAdded;
    }

    /**
     * Inflates one consent card with name and description into mLlConsent. Tapping the card
     * replaces the current fragment with a PDF preview keyed by consentUuid; a card without a
     * valid uuid only shows the "Invalid file" toast. A null consent adds nothing.
     */
    public void addConsentItem(PatEnrConsentData mPatEnrConsentData) {
        if (mPatEnrConsentData != null) {
            LinearLayout ll = (LinearLayout) LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_consent_summary_item, null);
            ListItemUtil.getTV(ll, R.id.tv_title).setText(mPatEnrConsentData.name);
            ListItemUtil.getTV(ll, R.id.tv_description).setText(mPatEnrConsentData.description);

            ll.setOnClickListener(v -> {
                if (TextUtils.isValidValues(mPatEnrConsentData.consentUuid)) {
                    BaseActivity.replaceFragmentByTag(getAct(), ZalteRoPdfPreviewFragment.newInstance("direction_pat_self_enr", mPatEnrConsentData.consentUuid, "", "Consent"));
                } else {
                    showToast("Invalid file");
                }
            });

            mLlConsent.addView(ll);
        }
    }

    /**
     * Inflated with attachToRoot false because the fragment framework attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pat_enrollment_summary, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // mAQuery is bound to this fragment's root view, and every R.id lookup in this class
        // goes through it. Anything that populates views must run after this method.
        mAQuery = new AQuery(getAct(), v);
        mLlProfile = getLinearLayout(R.id.ll_patient_profile, mAQuery);
        mLlConsent = getLinearLayout(R.id.ll_patient_consent, mAQuery);
        mLlDocument = getLinearLayout(R.id.ll_patient_documents, mAQuery);

        mLlInsurances = getLinearLayout(R.id.ll_patient_insurance_parent, mAQuery);
        mLlHospitalHistory = getLinearLayout(R.id.ll_hospitalization_history_parent, mAQuery);
        mLlFamilyIncome = getLinearLayout(R.id.ll_pat_fam_income, mAQuery);
    }

    /**
     * Appends a new HTML line to oldText followed by a black heading using the HTML_FONT_SIZE_HEAD
     * size, a colon, and the value in grey. For example, hedding "Plan" and value "Gold" add a
     * line reading "Plan: Gold" in those two colours.
     */
    public static String getHtmlLine(String oldText, String hedding, String value) {
        return Util.appendNewHtmlLine(oldText) +
                "<font color='#000000'" + HTML_FONT_SIZE_HEAD + " > " + hedding + ": " + "</font> " +
                "<font color='#707070'> " + value + " </font> ";
    }

    private LinearLayout getBoxLayout() {
        LinearLayout parent = (LinearLayout) LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_summary_item_bg, null);
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getDimension(R.dimen.spacing_5), 0, getDimension(R.dimen.spacing_5));
        parent.setLayoutParams(params);
        return parent;
    }

    /**
     * Looks up the row layout by id through mAQuery and delegates to the LinearLayout overload, so
     * the id must belong to this fragment's root view.
     */
    private TextView setItemVal(int parentId, String title, String value) {
        LinearLayout childLL = (LinearLayout) mAQuery.id(parentId).getView();
        return setItemVal(childLL, title, value);
    }

    /**
     * Fills a title/value row: when value passes isValidValues, both texts are set and the row's
     * views are shown; otherwise the row's views are hidden and the title is left untouched. The
     * value TextView is returned in both cases so callers can style it.
     */
    private TextView setItemVal(LinearLayout childLL, String title, String value) {
        TextView tv = ListItemUtil.getTV(childLL, R.id.tv_value);
        if (TextUtils.isValidValues(value)) {
            ListItemUtil.getTV(childLL, R.id.tv_title).setText(title);
            tv.setText(value);
            showViews(childLL);
        } else {
            goneViews(childLL);
        }
        return tv;
    }

    private void setItemViewGravityEnd(int parentId) {
        LinearLayout childLL = (LinearLayout) mAQuery.id(parentId).getView();
        setItemViewGravityEnd(childLL);
    }

    /**
     * Only tablets get end gravity on the value and title texts; on other devices the layout's own
     * gravity is kept.
     */
    private void setItemViewGravityEnd(LinearLayout childLL) {
        if (isDeviceTablet()) {
            ListItemUtil.getTV(childLL, R.id.tv_value).setGravity(Gravity.END);
            ListItemUtil.getTV(childLL, R.id.tv_title).setGravity(Gravity.END);
        }
    }

    /**
     * Inflates one hospitalization card into mLlHospitalHistory. Admission date, discharge date,
     * place and reason each have their own row, hidden when the text is not valid, and the dates
     * are converted to display format. The top divider follows showTopLine from the caller. A null
     * item adds nothing.
     */
    public void addHospitalizationItem(SummaryHospitalHistory item, boolean showTopLine) {
        if (item != null) {
            LinearLayout llHoliday = (LinearLayout) LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_hospital_summary_item, null);

            if (showTopLine) {
                llHoliday.findViewById(R.id.ll_line).setVisibility(View.VISIBLE);
            } else {
                llHoliday.findViewById(R.id.ll_line).setVisibility(View.GONE);
            }

            // Addmission Date
            if (TextUtils.isTextValid(item.admissionDate)) {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_admission_date).setVisibility(View.VISIBLE);
                ListItemUtil.getTV(llHoliday, R.id.tv_admission_date).setText(DateTimeUtil.getDisplayDateF(item.admissionDate));
            } else {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_admission_date).setVisibility(View.GONE);
            }

            // discharge Date
            if (TextUtils.isTextValid(item.dischargeDate)) {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_discharge_date).setVisibility(View.VISIBLE);
                ListItemUtil.getTV(llHoliday, R.id.tv_discharge_date).setText(DateTimeUtil.getDisplayDateF(item.dischargeDate));
            } else {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_discharge_date).setVisibility(View.GONE);
            }

            // Where
            if (TextUtils.isTextValid(item.where)) {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_where).setVisibility(View.VISIBLE);
                ListItemUtil.getTV(llHoliday, R.id.tv_where).setText(item.where);
            } else {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_where).setVisibility(View.GONE);
            }

            // Reason
            if (TextUtils.isTextValid(item.reason)) {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_reason).setVisibility(View.VISIBLE);
                ListItemUtil.getTV(llHoliday, R.id.tv_reason).setText(item.reason);
            } else {
                ListItemUtil.getLinearLayout(llHoliday, R.id.ll_reason).setVisibility(View.GONE);
            }

            mLlHospitalHistory.addView(llHoliday);
        }
    }

    /**
     * Inflates one insurance card into mLlInsurances. Effective date and policy number are always
     * set, while the group number row hides when empty. The subscriber relationship decides
     * whether the subscriber name and address rows appear.
     */
    public void addInsuranceItem(SummaryInsurance item, boolean showTopLine) {
        if (item != null) {
            LinearLayout ll = (LinearLayout) LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_insurance_summary_item, null);

            if (showTopLine) {
                ll.findViewById(R.id.ll_line).setVisibility(View.VISIBLE);
            } else {
                ll.findViewById(R.id.ll_line).setVisibility(View.GONE);
            }

            // Title
            String title = item.planName + SPACE + Util.putSmallBracketAround(item.priority);
            ListItemUtil.getTV(ll, R.id.tv_title).setText(title);

            // Effective Date
            ListItemUtil.getTV(ll, R.id.tv_effective_date).setText(DateTimeUtil.getDisplayDateF(item.date));

            // Policy Num
            ListItemUtil.getTV(ll, R.id.tv_policy_num).setText(item.policyNumber);

            // Group number
            if (TextUtils.isTextValid(item.groupNumber)) {
                ListItemUtil.getLinearLayout(ll, R.id.ll_group_number).setVisibility(View.VISIBLE);
                ListItemUtil.getTV(ll, R.id.tv_group_number).setText(item.groupNumber);
            } else {
                ListItemUtil.getLinearLayout(ll, R.id.ll_group_number).setVisibility(View.GONE);
            }

            // Subscriber
            boolean isSubscriberSelf = false;
            // A relationship of "Self" (case ignored) is shown as the patient-self string and
            // hides the subscriber name and address, since they would repeat the patient. A
            // missing relationship hides the relation row but leaves isSubscriberSelf false, so
            // name and address are still shown.
            if (TextUtils.isTextValid(item.subscriberRelationshipTitle)) {
                ListItemUtil.getLinearLayout(ll, R.id.ll_subscriber).setVisibility(View.VISIBLE);
                String subsRelationStr = item.subscriberRelationshipTitle;
                if (TextUtils.areTwoStrEqIgnore(item.subscriberRelationshipTitle, "Self")) {
                    subsRelationStr = getStr(R.string.patient_self);
                    isSubscriberSelf = true;
                }
                ListItemUtil.getTV(ll, R.id.tv_subscriber).setText(subsRelationStr);
            } else {
                ListItemUtil.getLinearLayout(ll, R.id.ll_subscriber).setVisibility(View.GONE);
            }

            if (isSubscriberSelf) {
                ListItemUtil.getLinearLayout(ll, R.id.ll_subscriber_name).setVisibility(View.GONE);
                ListItemUtil.getLinearLayout(ll, R.id.ll_subscriber_address).setVisibility(View.GONE);
            } else {
                ListItemUtil.getLinearLayout(ll, R.id.ll_subscriber_name).setVisibility(View.VISIBLE);
                ListItemUtil.getLinearLayout(ll, R.id.ll_subscriber_address).setVisibility(View.VISIBLE);

                ListItemUtil.getTV(ll, R.id.tv_subscriber_name).setText(item.getSubscriberFullName());
                ListItemUtil.getTV(ll, R.id.tv_subscriber_address).setText(item.getSubscriberAddress());
            }

            mLlInsurances.addView(ll);
        }
    }

    /**
     * Inflates one document card into mLlDocument. The icon is loaded by uuid with a placeholder
     * until it arrives. Description and date hide when empty, and the date is display-formatted.
     * Tapping the card hands title, mimeType and uuid to DocumentsUtil.invokePreviewDocs.
     */
    public void addDocumentItem(PatEnrDocumentItemModel doc, boolean showTopLine) {
        if (doc != null) {
            LinearLayout ll = (LinearLayout) LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_document_summary_item, null);

            ListItemUtil.getTV(ll, R.id.tv_title).setText(doc.title);
            ImageView imgIcon = ListItemUtil.getImgV(ll, R.id.imgDocType);
            downloadImageFromUuidIntoImgV(doc.uuid, imgIcon, R.drawable.ic_image_placeholder);

            if (showTopLine) {
                ll.findViewById(R.id.ll_line).setVisibility(View.VISIBLE);
            } else {
                ll.findViewById(R.id.ll_line).setVisibility(View.GONE);
            }

            // description
            if (TextUtils.isTextValid(doc.description)) {
                ListItemUtil.getTV(ll, R.id.tv_description).setText(doc.description);
                ListItemUtil.getTV(ll, R.id.tv_description).setVisibility(View.VISIBLE);
            } else {
                ListItemUtil.getTV(ll, R.id.tv_description).setVisibility(View.GONE);
            }
            // date
            if (TextUtils.isTextValid(doc.date)) {
                ListItemUtil.getTV(ll, R.id.tv_date).setText(DateTimeUtil.getDisplayDateF(doc.date));
                ListItemUtil.getTV(ll, R.id.tv_date).setVisibility(View.VISIBLE);
            } else {
                ListItemUtil.getTV(ll, R.id.tv_date).setVisibility(View.GONE);
            }

            ll.setOnClickListener(v -> {
                DocumentsUtil.invokePreviewDocs(getAct(), NONE, doc.title, doc.mimeType, doc.uuid);
            });

            mLlDocument.addView(ll);
        }
    }

    /**
     * Inflates one income card and returns count + 1, whether or not the item was null, so the
     * caller can keep numbering. The divider shows only when count is above 1. The title is the
     * source-of-income label followed by count, for example "... 2" for the second card.
     */
    public int addFamilyIncomeItem(PatEnrollmentFamilyIncomeData mIncomeItem, PatEnrollmentFamilyMemberData mPatEnrollmentFamilyMemberData, int count) {
        if (mIncomeItem != null) {
            LinearLayout ll = (LinearLayout) LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_fam_income_summary_item, null);

            if (count > 1) {
                ll.findViewById(R.id.ll_line).setVisibility(View.VISIBLE);
            } else {
                ll.findViewById(R.id.ll_line).setVisibility(View.GONE);
            }

            // Title
            ListItemUtil.getTV(ll, R.id.tv_title).setText(getStr(R.string.source_of_income) + SPACE + count);
            // Income
            String income = Util.getCurrencyFormat(mIncomeItem.income) + SPACE + "/" + mIncomeItem.period;
            ListItemUtil.getTV(ll, R.id.tv_income).setText(income);
            // Effective Date
            String effectiveDate = mIncomeItem.getEffectiveFrom() + " - " + (TextUtils.isValidValues(mIncomeItem.getEffectiveTo()) ? mIncomeItem.getEffectiveTo() : getStr(R.string.to_date));
            setItemVal((LinearLayout) ll.findViewById(R.id.ll_effective_date), getStr(R.string.effective_date), effectiveDate);

            // Employer name
            setItemVal((LinearLayout) ll.findViewById(R.id.ll_employer_name), getStr(R.string.employer_name), mIncomeItem.employer);

            // Defaults used when the row belongs to the patient, or when no family member matched:
            // the relation reads as patient-self, and NONE is passed for name and address so
            // setItemVal decides those rows from NONE.
            String patRelation = getStr(R.string.patient_self);
            String familyMemberFullName = NONE;
            String familyMemberAddress = NONE;

            // A pFamilyId of "self" (case ignored) keeps the defaults. For any other id, a matched
            // member supplies name and address. The relation becomes patient-self if the member is
            // self, otherwise the selected relation's toString. If no relation is selected, the
            // patient-self default remains.
            if (!TextUtils.areTwoStrEqIgnore(mIncomeItem.pFamilyId, "self")) {
                if (mPatEnrollmentFamilyMemberData != null) {
                    if (mPatEnrollmentFamilyMemberData.isSelf()) {
                        patRelation = getStr(R.string.patient_self);
                    } else {
                        InsUtilModel.Data mData = mPatEnrollmentFamilyMemberData.getSelectedRelation();
                        if (mData != null) {
                            patRelation = mData.toString();
                        }
                    }
                    familyMemberFullName = mPatEnrollmentFamilyMemberData.fullName();
                    familyMemberAddress = mPatEnrollmentFamilyMemberData.fullAddress();
                }
            }

            setItemVal((LinearLayout) ll.findViewById(R.id.ll_relation_with_pat), getStr(R.string.relation_with_patient), patRelation);
            setItemVal((LinearLayout) ll.findViewById(R.id.ll_family_member_name), getStr(R.string.family_member_name), familyMemberFullName);
            setItemVal((LinearLayout) ll.findViewById(R.id.ll_family_member_address), getStr(R.string.family_member_address), familyMemberAddress);
            setItemViewGravityEnd((LinearLayout) ll.findViewById(R.id.ll_family_member_address));
            setItemViewGravityEnd((LinearLayout) ll.findViewById(R.id.ll_relation_with_pat));

            mLlFamilyIncome.addView(ll);
        }
        return count + 1;
    }

    private void handleSaveClick() {
    }

    /**
     * When an enrollment wizard instance exists, back presses go to it so the wizard controls step
     * navigation. Without one, the base fragment's handling runs.
     */
    @Override
    public void onCustomBackPress() {
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null) {
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        } else {
            super.onCustomBackPress();
        }
    }
}
