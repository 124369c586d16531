package util.utilities;

/*
 * This file shows part of the Urls class: the URL builders for care givers, patients,
 * insurance, listings, chat, OB visits, self enrollment, wellness and device APIs.
 * It uses these members, declared in other parts of the class:
 *   private static String getUsersUrl()
 *   private static String demographicsUrl()
 *   private static String getBaseUrl()
 */
public class Urls {
	
	public static String getCareGiverBaseUrl() {
		// This base ends with "/", so the paths appended to it start without one. Paths appended
		// straight to getBaseUrl() start with "/".
		return getBaseUrl() + "/caregivers/";
	}
	public static String getApprovedCareGiverUrl() {
		// Each builder returns a template for String.format, with one %s per argument, filled in
		// order. Nothing here encodes values, so a token or keyword holding "&", "=" or spaces
		// must be encoded before formatting, or it changes the query.
		return getCareGiverBaseUrl() + "approve.json?token=%s";
	}
	public static String getRejectCareGiverUrl() {
		return getCareGiverBaseUrl() + "reject.json?token=%s";
	}
	public static String getCancelCaregInviteUrl() {
		// The suffix has no leading slash, so the separator must come from getUsersUrl().
		return getUsersUrl() + "cancel_patient_portal_invite.json?token=%s";
	}
	public static String getLinkedPatientToMacUrl() {
		// The arguments are token, then device MAC address.
		return getPatientBaseUrl() + "patient_by_ihealth_device.json?token=%s&device_mac=%s";
	}
	public static String getUpdateDeviceLinkToPatientUrl() {
		return getPatientBaseUrl() + "link_ihealth_device.json?token=%s";
	}
	public static String getPatientBaseUrl() {
		// This base ends with "/". The patient paths built on it append without a leading slash.
		return getBaseUrl() + "/patients/";
	}
	public static String getImmunizationPrefUrl() {
        return getPatientBaseUrl() + "preferences_immunzation.json?token=%s&pid=%s";
    }
	public static String getInsurancePlan() {
		// The keyword goes into the query as given. response=detailed is fixed.
		return getBaseUrl() + "/insurance_plans/lookup.json?token=%s&response=detailed&keyword=%s";
	}
	public static String getInsuranceAddress() {
		return getBaseUrl() + "/insurance_plans/lookup_address.json?token=%s&plan_id=%s";
	}
	public static String savePlanName() {
		return getBaseUrl() + "/insurance_plans/save.json?token=%s";
	}
	public static String getInsurancePriority() {
		// Every listing lookup sends cache=true and takes only the token.
		return getBaseUrl() + "/utilities/listing/claim_insurance_types.json?token=%s&cache=true";
	}
	public static String getRelationships() {
		return getBaseUrl() + "/utilities/listing/claim_relationships.json?token=%s&cache=true";
	}
	public static String getInsCopayTypes() {
		return getBaseUrl() + "/utilities/listing/copay_types.json?token=%s&cache=true";
	}
	public static String getInsDeductibleTypes() {
		return getBaseUrl() + "/utilities/listing/deductible_types.json?token=%s&cache=true";
	}
	public static String getInsMSPTypes() {
		return getBaseUrl() + "/utilities/listing/msp_types.json?token=%s&cache=true";
	}
	public static String getInsPlanTypes() {
		return getBaseUrl() + "/utilities/listing/plan_types.json?token=%s&cache=true";
	}
	public static String getTitleList() {
        return getBaseUrl() + "/utilities/listing/titles.json?token=%s&cache=true";
    }
	public static String getGenderList() {
		return getBaseUrl() + "/utilities/listing/sex.json?token=%s&cache=true";
	}
	public static String addPlanAddress() {
		// The suffixes built on demographicsUrl() have no leading slash, so the separator must
		// come from that method.
		return demographicsUrl() + "insurance_companies/add-address.json?token=%s&cache=true";
	}
	public static String saveInsurance() {
		return demographicsUrl() + "save_insurance.json?token=%s&cache=true";
	}
	public static String demographicListing() {
		// This is the same endpoint as getListing() but without cache=true.
		return demographicsUrl() + "listing.json?token=%s";
	}
	public static String getNorrilinConfig() {
		return demographicsUrl() + "get_insurance_card_scan_configs.json?token=%s&cache=true";
	}
    public static String getListing() {
		// This is the same endpoint as demographicListing() but with cache=true.
		return demographicsUrl() + "listing.json?token=%s&cache=true";
	}
    public static String getSuffixList() {
        return getBaseUrl() + "/utilities/listing/suffix.json?token=%s&cache=true";
    }
    public static String getPractiseLocations() {
        return getBaseUrl() + "/practices/locations.json?token=%s&response=list";
    }
    public static String getRefSourceList() {
        return getBaseUrl() + "/utilities/listing/refsource.json?token=%s&cache=true";
    }
    public static String getMaritalList() {
        return getBaseUrl() + "/utilities/listing/marital.json?token=%s&cache=true";
    }
    public static String getGenderIdentityList() {
        return getBaseUrl() + "/utilities/listing/gender_identity.json?token=%s&cache=true";
    }
    public static String getCountryList() {
        return getBaseUrl() + "/utilities/listing/country.json?token=%s&cache=true";
    }
    public static String getSexualOrientList() {
        return getBaseUrl() + "/utilities/listing/sexual_orientation.json?token=%s&cache=true";
    }
    public static String getLanguageList() {
        return getBaseUrl() + "/utilities/listing/language.json?token=%s&cache=true";
    }
    public static String getFamilyRelationList() {
        return getBaseUrl() + "/patients/family_relations.json?token=%s&cache=true";
    }
    public static String getEthnicityList() {
        return getBaseUrl() + "/utilities/listing/ethnicity.json?token=%s&cache=true";
    }
    public static String getRaceList() {
        return getBaseUrl() + "/utilities/listing/race.json?token=%s&cache=true";
    }
    
    //chat
    public static String getPostMessageNotificationUrl() {
        return getBaseUrl() + "/telemeds/send_chat_notification.json?token=%s";
    }
    
    public static String getMarkChatReadUrl() {
        return getBaseUrl() + "/telemeds/mark_chat_read.json?token=%s";
    }
    public static String getMarkChatDeliveredUrl() {
        return getBaseUrl() + "/telemeds/mark_chat_delivered.json?token=%s";
    }
    public static String getChatMessagesInfoUrl() {
        // The arguments are token, then conversation jid.
        return getBaseUrl() + "/telemeds/get_chats_by_conversation.json?token=%s&conversation_jid=%s";
    }
	public static String getReadChatCountUrl() {
        return getBaseUrl() + "/telemeds/get_chats.json?token=%s&jid=%s";
    }
	public static String getUserFromJidUrl() {
        return getBaseUrl() + "/users/get_by_jid.json?token=%s&jid=%s";
    }
	public static String getUserListFromJidUrl() {
        // Only the token is a placeholder, so the list of jids is not part of this query.
        return getBaseUrl() + "/users/get_by_jids.json?token=%s";
    }

    /* Group Scoping, Check in & Checkout*/
    public static String getLocGroupsUrl() {
        return getBaseUrl() + "/nursing_home/locations.json?token=%s";
    }
    public static String getLocGroupCheckInUrl() {
        return getBaseUrl() + "/nursing_home/checkin.json?token=%s";
    }
    public static String getLocGroupCheckOutUrl() {
        return getBaseUrl() + "/nursing_home/checkout.json?token=%s";
    }

    public static String getSnoozeNotificationListUrl() {
        // The arguments are token, then chat jid.
        return getBaseUrl() + "/chat_snooze_settings/index.json?token=%s&chat_jid=%s";
    }public static String getAddSnoozeNotificationUrl() {
        return getBaseUrl() + "/chat_snooze_settings/add.json?token=%s";
    }
    
    public static String getEndSnoozeNotificationUrl() {
        return getBaseUrl() + "/chat_snooze_settings/end_snooze.json?token=%s";
    }

    public static String getChatLocationSettingAclUrl() {
        return getBaseUrl() + "/nursing_home/practices.json.json?token=%s";
    }

    public static String getAddMemberInRoomApiUrl() {
        return getBaseUrl() + "/telemeds/add_user_to_chat_group.json?token=%s";
    }

    public static String getRemoveMemberInRoomApiUrl() {
        return getBaseUrl() + "/telemeds/remove_user_from_chat_group.json?token=%s";
    }

    //Patient Portal Messages
    public static String getPatientAllMessagesUrl() {
        // The arguments are token, then sort value.
        return getBaseUrl() + "/messages/all_patient_messages.json?token=%s&sort=%s";
    }

    public static String getPatientFetchMessagesUrl() {
        return getBaseUrl() + "/messages/fetch_patient_messages.json?token=%s&pid=%s";
    }

    public static String getProviderSendMessagesUrl() {
        return getBaseUrl() + "/messages/create.json?token=%s";
    }

    public static String getLinkToPatientChartUrl() {
        return getBaseUrl() + "/messages/link_to_pateint_chart.json?token=%s";
    }

    public static String getProviderFavouriteMessagesUrl() {
        return getBaseUrl() + "/messages/mark_as_favourite.json?token=%s";
    }

    //OB Visit Urls
    public static String getGynaeApptDates(){
        // This takes four arguments in this order: token, case id, provider id, location id.
        return getBaseUrl() + "/cases/get_ob_appointments_date_by_caseid.json?token=%s&case_id=%s&provider_id=%s&location_id=%s";
    }
    public static String getObDashboard(){
        return getBaseUrl() + "/ob_visit/get_dashboard_data.json?token=%s&pid=%s";
    }
    public static String getOBTimeline(){
        return getBaseUrl() + "/ob_visit/get_dashboard_timeline.json?token=%s&pid=%s";
    }
    public static String getObVisitMeta(){
        return getBaseUrl() + "/ob_visit/get_ob_visit_meta.json?token=%s";
    }
    public static String saveObVisit(){
        return getBaseUrl() + "/ob_visit/save_ob_visit.json?token=%s";
    }
    public static String saveObApt(){
        return getBaseUrl() + "/appointments/add_ob_gyn_appointments.json?token=%s";
    }

    public static String obRemindLater() {
        // This takes three arguments: token, case id, remind-later value.
        return getBaseUrl() + "/ob_visit/update_case_remind_later.json?token=%s&case_id=%s&remind_later=%s";
    }

    public static String getPatientVisits(){
        return getBaseUrl() + "/ob_visit/get_patient_visits_by_pid.json?token=%s&pid=%s";
    }

    public static String getObVisitList(){
        return getBaseUrl() + "/ob_visit/get_ob_visit_data.json?token=%s&encounter_id=%s";
    }

    public static String getPatLastEncLoc(){
        return getBaseUrl()+"/cases/get_last_encounter_location.json?token=%s&pid=%s";
    }

    public static String delPrenatalExam() {
        // Only token, pid and id are placeholders. Page is fixed at 1 and the other filters are
        // sent empty, so a literal % added here would also need to be written %%.
        return getBaseUrl()+"/ob_visit/delete_ob_visit_data.json?token=%s&pid=%s&page=1&open_date=&reason=&case_type=&rendering_provider=&referring_provider=&status=&id=%s";
    }

    public static String getVezoDisclosureTextUrl() {
        // The type is fixed, so this returns only that one set of terms.
        return getBaseUrl()+"/users/all_tnc.json?token=%s&type=garvavo_provider";
    }

    public static String getACOGReportUrl() {
        return getBaseUrl()+"/reports/acog_report.json?token=%s&pid=%s";
    }

    public static String getPhraseList() {
        return getBaseUrl()+"/smart_phrase/index.json?token=%s";
    }

    public static String getPhraseDelete() {
        return getBaseUrl()+"/smart_phrase/delete.json?token=%s";
    }

    public static String getSmartPhraseAdd() {
        return getBaseUrl()+"/smart_phrase/add.json?token=%s";
    }

    //Dynamic History & Screening

    public static String getDynamicHistoryListUrl() {
        return getBaseUrl() + "/dynamic_history/index.json?token=%s&pid=%s";
    }

    public static String getSpecialitiesListUrl() {
        return getBaseUrl() + "/utilities/listing/specialty.json?token=%s";
    }

    public static String getAddDynamicHistoryFormListUrl() {
        // This uses the same form_builder endpoint as screening. Only the fixed form_type value
        // differs.
        return getBaseUrl() + "/form_builder/index.json?token=%s&form_type=history";
    }

    public static String getAddDynamicHistoryUrl() {
        return getBaseUrl() + "/dynamic_history/add.json?token=%s&pid=%s";
    }

    public static String getDynamicFormsListUrl() {
        // The age is given in days, not years. For example, a two-year-old is passed as 730.
        return getBaseUrl() + "/form_builder/index.json?token=%s&patient_age_in_days=%s";
    }

    public static String getDynamicScreeningListUrl() {
        return getBaseUrl() + "/patient_forms/index.json?token=%s&pid=%s";
    }

    public static String getAddDynamicScreeningFormListUrl() {
        // This uses the same form_builder endpoint as history, with form_type fixed to screening.
        return getBaseUrl() + "/form_builder/index.json?token=%s&form_type=screening";
    }
    public static String getAddDynamicScreeningUrl() {
        return getBaseUrl() + "/patient_forms/add.json?token=%s";
    }
    public static String getShareDynamicScreeningUrl() {
        return getBaseUrl() + "/patient_forms/share_screening_form.json?token=%s";
    }

    //self care wizard
    private static String patientSelfEnrollmentUrl(){
        // This is the shared base for the self enrollment wizard and ends with "/". It is private,
        // so callers reach it only through the builders below.
        return getBaseUrl()+"/patient_self_enrollments/";
    }
    private static String patientFamilyIncomeUrl() {
        // This is the base for the family income paths and ends with "/". It is private, so it is
        // reached only through addFamilyIncome().
        return getBaseUrl()+"/family_income/";
    }

    public static String getEncAssignUrl(){
        return getBaseUrl() + "/encounters/assign_provider.json?token=%s";
    }

    //Patient Alert urls
    public static String getPatAlertUrl(){
        // The keyword is sent empty, so this lists without a text filter. The arguments are token,
        // then pid.
        return getBaseUrl() + "/patient_alert/listing.json?keyword=&token=%s&pid=%s";
    }

    public static String getPatAlertMetaUrl(){
        return getBaseUrl() + "/patient_alert_type/listing.json?token=%s";
    }

    public static String getAddPatAlertUrl(){
        return getBaseUrl() + "/patient_alert/add.json?token=%s";
    }

    public static String getDelPatAlertUrl(){
        return getBaseUrl() + "/patient_alert/delete.json?token=%s";
    }

    public static String getPatAlertTypeUrl(){
        return getBaseUrl() + "/patient_alert_type/add.json?token=%s";
    }


    public static String getAddSelfPatientEnrollment() {
        return patientSelfEnrollmentUrl() + "add.json?token=%s";
    }

    public static String getSelfPatientEnrollmentData() {
        // from_mobile=1 is fixed. The arguments are token, then uuid.
        return patientSelfEnrollmentUrl() + "patient_data.json?token=%s&uuid=%s&from_mobile=1";
    }

    public static String getAddSelfPatEnrollmentProfileUrl() {
        return patientSelfEnrollmentUrl() + "save_profile.json?token=%s";
    }

    public static String getAddSelfPatEnrollmentInsuranceUrl() {
        return patientSelfEnrollmentUrl() + "save_insurances.json?token=%s";
    }
    public static String getAddSelfPatEnrollmentHistoryUrl() {
        return patientSelfEnrollmentUrl() + "save_histories.json?token=%s";
    }
    public static String getAddSelfPatEnrollmentDocumentsUrl() {
        return patientSelfEnrollmentUrl() + "save_documents.json?token=%s";
    }
    public static String getAddSelfPatEnrollmentConsentsUrl() {
        return patientSelfEnrollmentUrl() + "save_consents.json?token=%s";
    }

    public static String getSelfPatEnrollmentHistoryMetaUrl() {
        return patientSelfEnrollmentUrl() + "meta.json?token=%s&uuid=%s";
    }

    public static String getSelfPatEnrollmentConsentListUrl() {
        // This takes three arguments: token, uuid, pid. no_preview=1 is fixed.
        return patientSelfEnrollmentUrl() + "consents.json?token=%s&uuid=%s&pid=%s&no_preview=1";
    }

    public static String getSelfPatEnrollmentRegistrationListUrl() {
        // The page size is fixed at 20, so a caller works out pages from it. For example, 45
        // pending registrations take 3 pages. The arguments are token, status, page.
        return patientSelfEnrollmentUrl() + "index.json?token=%s&status=%s&page=%s&limit=20";
    }

    public static String getSelfPatEnrollmentSubmissionUrl() {
        return patientSelfEnrollmentUrl() + "submit.json?token=%s";
    }

    public static String getSelfPatEnrollmentSummarUrl() {
        return patientSelfEnrollmentUrl() + "summary.json?token=%s&uuid=%s";
    }

    public static String getFattPaymentSaveUrl() {
        return getBaseUrl() + "/secure_payments/save.json?token=%s";
    }

    public static String getFattPaymentChargeUrl() {
        return getBaseUrl() + "/secure_payments/mobile_save.json?token=%s";
    }

    //Covid 19

    public static String getCovidCheckedInPatUrl() {
        // The encounter type is fixed. The arguments are token, location id, date.
        return getBaseUrl() + "/appointments/va_list_for_consent.json?token=%s&encounter_type=covid_vaccination&location_id=%s&date=%s";
    }
    public static String getCovidConsentQuestionsUrl() {
        return getBaseUrl() + "/appointments/va_cdc_consent_data.json?token=%s";
    }
    public static String getPdfFromQuestionsUrl() {
        return getBaseUrl() + "/econsent_template/get_consent_pdf.json?token=%s";
    }

    public static String getSettingsByKeyUrl() {
        // The arguments are token, then setting key.
        return getBaseUrl() + "/practices/settings_by_key.json?token=%s&key=%s";
    }

    public static String getPracticeConfigUrl() {
        return getBaseUrl() + "/practices/get_config.json?token=%s";
    }

    public static String getCountTotalIncomeUrl() {
        // This sits under the self enrollment base, not the family income base used by
        // addFamilyIncome().
        return patientSelfEnrollmentUrl() + "calculate_annual_income.json?token=%s";
    }

    public static String addFamilyIncome() {
        return patientFamilyIncomeUrl() + "add_income.json?token=%s";
    }
    public static String getSaveCopayPaymentUrl() {
        return getBaseUrl() + "/copay_advances/save_copay.json?token=%s";
    }
    public static String getFattmerchentConfigUrl() {
        return patientSelfEnrollmentUrl() + "payment_gateway_config.json?token=%s&uuid=%s";
    }
    public static String getPseEhrMetaUrl() {
        return patientSelfEnrollmentUrl() + "ehr_meta.json?token=%s";
    }
    public static String getSaveCopayPaymentForSummaryUrl() {
        return patientSelfEnrollmentUrl() + "save_payments.json?token=%s";
    }
    public static String getUpdateWizardLang() {
        return patientSelfEnrollmentUrl() + "update_language.json?token=%s";
    }
    public static String getPatEnrollmentAlreadyPending(){
        return patientSelfEnrollmentUrl() + "get_pending_request.json?token=%s&pid=%s";
    }



    public static String getLabTestUrl(boolean isFav){
        // isFav picks the path. With true the result ends
        // "/labs/provider_lab_rad_fav_list.json?token=%s&provider=%s&source_id=%s&type=%s"; with
        // false it ends "/labs/provider_most_recent_list.json?…". Either way it takes four
        // arguments: token, provider, source id, type.
        return getBaseUrl() +"/labs/"+( isFav ? "provider_lab_rad_fav_list": "provider_most_recent_list")+".json?token=%s&provider=%s&source_id=%s&type=%s";
    }
    public static String pccOrgListUrl() {
        return getBaseUrl() + "/point_click_care/list_organizations.json?token=%s";
    }

    public static String pccOrgsUrl() {
        return getBaseUrl() + "/point_click_care/organizations.json?token=%s";
    }

    public static String pccLogoutUrl() {
        return getBaseUrl() + "/point_click_care/logout.json?token=%s";
    }

    public static String pccFacilityListUrl() {
        return getBaseUrl() + "/point_click_care/list_facilities.json?token=%s";
    }

    public static String pccPostRequestUrl() {
        return getBaseUrl() + "/point_click_care/post_request.json?token=%s";
    }
    public static String getReferralShareToPP(){
        return getBaseUrl()+"/referrals/share_to_patient_portal.json?token=%s";
    }

    public static String getPatReferralPrintUrl(){
        // The id comes before the token in this template, unlike the others, so format arguments
        // go in the order id, then token.
        return getBaseUrl()+"/referrals/print_pdf.json?width=600&id=%s&token=%s";
    }

    public static String getSavePAtData() {
        return getBaseUrl() + "/patients/save_patient_data.json?token=%s";
    }

    public static String getImageOcrUrl() {
        return getBaseUrl() + "/utilities/image_ocr2.json?token=%s";
    }

    //---Wellness & Wellbeing---
    public static String getWellnessListUrl() {
        return getBaseUrl()+"/waw/get.json?token=%s&pid=%s";
    }
    public static String addWellnessUrl() {
        return getBaseUrl()+"/waw/add.json?token=%s";
    }
    public static String delWWellnessUrl() {
        return getBaseUrl() + "/waw/del.json?token=%s";
    }
    public static String wellnessSettingUrl() {
        return getBaseUrl() + "/waw/settings.json?token=%s";
    }

    //code Status & Adv Directives
    public static String codeStatusListUrl() {
        return getBaseUrl() + "/dynamic_alert/code_status_list.json?token=%s&pid=%s";
    }
    public static String addAdvDirectUrl() {
        return getBaseUrl() + "/dynamic_alert/add_code_status.json?token=%s&pid=%s";
    }
    public static String delAdvDirectUrl() {
        // This takes three arguments: token, pid, record id.
        return getBaseUrl() + "/dynamic_alert/delete_code_status.json?token=%s&pid=%s&id=%s";
    }
    public static String codeStatusSettingUrl() {
        return getBaseUrl() + "/dynamic_alert/code_status_settings.json?token=%s&pid=%s";
    }

    //Patient Color Groups
    public static String patClrGrpListUrl() {
        return getBaseUrl() + "/PatientColorGroup/index.json?token=%s";
    }
    public static String addPatClrGrpUrl() {
        return getBaseUrl() + "/PatientColorGroup/add_patient_color_groups.json?token=%s";
    }

    //human api
    public static String PatientBloodPressureApiUrl(){
        // These device reading URLs are complete and fixed. They do not use getBaseUrl() and have
        // no placeholders, so they need no formatting and do not follow a change of base.
        return "https://api.humanapi.co/v1/human/blood_pressure/readings?access_token=demo";
    }
    public static String patientGlucoseApiUrl(){
        return "https://api.humanapi.co/v1/human/blood_glucose/readings?access_token=demo";
    }
    public static String patientHeartRateApiUrl(){
        return "https://api.humanapi.co/v1/human/heart_rate/readings?access_token=demo";
    }
    public static String patientOxygenApiUrl(){
        return "https://api.humanapi.co/v1/human/blood_oxygen/readings?access_token=demo";
    }
    public static String patientSleepsApiUrl(){
        return "https://api.humanapi.co/v1/human/sleeps/readings?access_token=demo";
    }
    public static String patientWeightApiUrl(){
        return "https://api.humanapi.co/v1/human/weight/readings?access_token=demo";
    }

    // HockeyApp feedback API (v2); %s is the app id
    public static String sendFeedbackUrl() {
        // This is a full fixed URL outside getBaseUrl(). The only placeholder is in the path, and
        // there is no token parameter.
        return "https://rink.hockeyapp.net/api/2/apps/%s/feedback";
    }

}
