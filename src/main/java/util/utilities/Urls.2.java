package util.utilities;

// Builder methods that return endpoint URL templates for appointments, care teams, orders, labs,
// encounters, to-dos, chronic disease management, billing, and CCM/RPM.
public class Urls {
    /**
     * The template's only placeholder is the token. Any other fields are sent outside the query
     * string.
     */
    public static String getTriageUpdateStatusUrl() {
        return getAppointBaseUrl() + "triage_update_status.json?token=%s";
    }

    /**
     * Fill the placeholders in this order: token, appointment_id, status.
     */
    public static String getTriageStatusUrl() {
        return getAppointBaseUrl() + "triage_get_status.json?token=%s&appointment_id=%s&status=%s";
    }


    /**
     * Two values: token, pid.
     */
    public static String appointmentInsurancesUrl() {
        return getAppointBaseUrl() + "insurance_list.json?token=%s&pid=%s";
    }

    public static String callTimePostUrl() {
        // Ends at "token=" with no placeholder, so the token is appended by concatenation rather
        // than by String.format.
        return getAppointBaseUrl() + "save_call_activity.json?token=";
    }

    public static String getPatientAppointmentsUrl() {
        // Takes five values in order: token, pid, page, start_time, end_time.
        return getAppointBaseUrl() + "index.json?token=%s&pid=%s&page=%s&start_time=%s&end_time=%s";
    }

    public static String getPatAppointmentsUrl() {
        // Built on getBaseUrl rather than getAppointBaseUrl, so this reads the careplan endpoint
        // even though the name mentions appointments. patient_chart and type are fixed, leaving
        // token, pid, page and past_only to fill.
        return getBaseUrl() + "/ccm/careplan.json?token=%s&pid=%s&page=%s&patient_chart=1&past_only=%s&type=appointments";
    }

    public static String appointmentAvailabilityUrl() {
        // Five values in order: token, provider_id, datetime, duration, pc_eid.
        return getAppointBaseUrl() + "check_availbility.json?token=%s&provider_id=%s&datetime=%s&duration=%s&pc_eid=%s";
    }

    public static String getTriageListUrl() {
        // Five values: token, user_id, start_time, location_id, filter. from_mobile is fixed.
        return getAppointBaseUrl() + "triage.json?token=%s&user_id=%s&start_time=%s&location_id=%s&filter=%s&from_mobile=1";
    }

    public static String getTriageListTestUrl() {
        // Unlike getTriageListUrl, this takes encounter_type and exam_room between location_id and
        // filter. That makes filter the seventh argument instead of the fifth.
        return getAppointBaseUrl() + "triage.json?token=%s&user_id=%s&start_time=%s&location_id=%s&encounter_type=%s&exam_room=%s&filter=%s&from_mobile=1";
    }

    public static String getValidSlotUrl() {
        return getAppointBaseUrl() + "has_booking_at_time.json?token=%s";
    }

    /**
     * Only the path depends on locWise. Both variants share one query, so callers pass token,
     * start_time, end_time in the same order either way.
     */
    public static String getLocationWiseAppointUrl(boolean locWise) {
        return getAppointBaseUrl() +
                (locWise ? "get_locations_wise_appointment.json" : "get_providers_wise_appointment.json") +
                "?token=%s&start_time=%s&end_time=%s&include_encounter_info=1&for_mobile=1";
    }

    public static String getAssignAppointUrl() {
        return getAppointBaseUrl() + "assign_appointment_to_provider.json?token=%s";
    }

    public static String getPrintAppointUrl() {
        // The token is the last placeholder here: date, providers, location_id, token.
        return getAppointBaseUrl() + "print_scheduler.json?date=%s&providers=%s&location_id=%s&set_header=true&multi_view=0&token=%s";
    }

    public static String getPrintOckMedAppointUrl() {
        // Same as getPrintAppointUrl with end_date inserted second, giving five arguments: date,
        // end_date, providers, location_id, token.
        return getAppointBaseUrl() + "print_scheduler.json?date=%s&end_date=%s&providers=%s&location_id=%s&set_header=true&multi_view=0&token=%s";
    }

    public static String getRescheduleAppointUrl() {
        return getAppointBaseUrl() + "reshedule_appointments.json?token=%s";
    }

    public static String getBulkDelAppointUrl() {
        return getAppointBaseUrl() + "delete_bulk_appointments.json?token=%s";
    }

    public static String getBulkCancelAppointUrl() {
        return getAppointBaseUrl() + "cancel_bulk_appointments.json?token=%s";
    }

    public static String getPatOakMedAppointUrl() {
        // Four values: token, pid, start_time, end_time.
        return getAppointBaseUrl() + "bo_get_patient_appointments.json?token=%s&pid=%s&start_time=%s&end_time=%s";
    }

    public static String getPatOakMedSaveUrl() {
        return getAppointBaseUrl() + "bo_save_patient_appointment.json?token=%s";
    }

    public static String getOakMedDetailUrl() {
        // Three values: token, pid, appointment_id.
        return getAppointBaseUrl() + "get_patient_appointent_detail.json?token=%s&pid=%s&appointment_id=%s";
    }

    public static String getSchedulerState() {
        // Only the token is filled. for_mobile is fixed.
        return getAppointBaseUrl() + "get_scheduler_state.json?token=%s&for_mobile=1";
    }

    public static String getAppointmentHistoryUrl() {
        // Two values: token, appointment_id.
        return getAppointBaseUrl() + "triage_appointment_history.json?token=%s&appointment_id=%s";
    }

    /**
     * The trailing slash is why the appointment templates above append their file names without a
     * leading slash.
     */
    private static String getAppointBaseUrl() {
        return getBaseUrl() + "/appointments/";
    }

    public static String careTeamUrl() {
        // Four values: token, practice_id, pid, case_id.
        return getBaseUrl() + "/careteam.json?token=%s&practice_id=%s&pid=%s&case_id=%s";
    }

    public static String careTeamPendingRequestUrl() {
        return getBaseUrl() + "/careteam/get_pending_careteam.json?token=%s";
    }


    public static String getGlobalCareTeam() {
        return getBaseUrl() + "/careteam/careteam_global.json?token=%s";
    }


    public static String addCareTeamUrl() {
        return getBaseUrl() + "/careteam/add.json?token=%s";
    }


    public static String careTeamActivateUrl() {
        return getBaseUrl() + "/careteam/activate.json?token=%s";
    }

    public static String careTeamDeactivateUrl() {
        return getBaseUrl() + "/careteam/deactivate.json?token=%s";
    }


    public static String careTeamDeleteUrl() {
        return getBaseUrl() + "/careteam/delete.json?token=%s";
    }


    public static String addPatientNewUrl() {
        // Returns the same template as addCareTeamUrl.
        return getBaseUrl() + "/careteam/add.json?token=%s";
    }


    public static String makePrimaryStatusUrl() {
        // Ends at "?", so callers append the whole query string, token included.
        return getBaseUrl() + "/careteam/make_primary.json?";
    }

    public static String activityFeedUrl() {
        // Ends at "?". Callers supply the full query.
        return getBaseUrl() + "/activity_feed.json?";
    }


    public static String activityFeedShareUrl() {
        // Ends at "?". Callers supply the full query.
        return getBaseUrl() + "/ActivityFeed/manageFeed.json?";
    }


    public static String patientCardsUrl() {
        // Ends at "?". Callers supply the full query.
        return getBaseUrl() + "/cards/index.json?";
    }


    public static String patientOrdersUrl() {
        // Ends with a path separator. Callers append the rest of the path and query.
        return getBaseUrl() + "/orders/patient_orders/";
    }


    public static String patientChartOrdersUrl() {
        return getBaseUrl() + "/orders/patient_chart/";
    }

    public static String addOrderUrl() {
        // The token is concatenated after "token=" rather than formatted.
        return getBaseUrl() + "/orders/add.json?token=";
    }


    public static String patientOrdersTransactionUrl() {
        // No placeholders: the schedule id is concatenated after "schedule_id=".
        return getBaseUrl() + "/orders/view.json?schedule_id=";
    }


    public static String orderUrl() {
        // No placeholders: the category is concatenated after "category=".
        return getBaseUrl() + "/orders/template_list.json?category=";
    }


    public static String orderSearchUrl() {
        // Two values: category, then keyword. orderUrl instead expects the category appended
        // directly.
        return getBaseUrl() + "/orders/template_list.json?category=%s&keyword=%s";
    }


    public static String orderTemplateUrl() {
        // No placeholders: the template id is concatenated after "template_id=".
        return getBaseUrl() + "/orders/get_template_data.json?template_id=";
    }


    public static String orderDataChangeUrl() {
        // Five values: token, frequency_id, calculation_number, calculation_type, starting.
        return getBaseUrl() + "/orders/get_schedule.json?token=%s&frequency_id=%s&calculation_number=%s&calculation_type=%s&starting=%s";
    }


    public static String addMultipleOrdersUrl() {
        return getBaseUrl() + "/orders/multiple_add.json?token=";
    }


    public static String viewOrderUrl() {
        // Mixes a path placeholder with a trailing "token=". Format the id first, then append the
        // token, so that any % in the token is never read as a format specifier.
        return getBaseUrl() + "/orders/view_order/%s.json?token=";
    }


    public static String executeOrderUrl() {
        // The %s fills the order id in the path. The query after "?" is appended by the caller.
        return getBaseUrl() + "/orders/execute_order/%s.json?";
    }


    public static String signOrderUrl() {
        // Format the order id into the path, then append the token after "token=".
        return getBaseUrl() + "/orders/sign_order/%s.json?token=";
    }


    public static String changeOrderStatusUrl() {
        // The %s fills the order id in the path. The query is appended after "?".
        return getBaseUrl() + "/orders/change_status/%s.json?";
    }


    public static String priorityUrl() {
        return getBaseUrl() + "/orders/get_priority_list.json?token=";
    }


    public static String frequencyUrl() {
        return getBaseUrl() + "/orders/get_frequency_list.json?token=";
    }

    public static String orderMedicationListUrl() {
        // Three values: token, pid, drug_rcopia_id.
        return getBaseUrl() + "/orders/get_medication_form_lists.json?token=%s&pid=%s&drug_rcopia_id=%s";
    }

    public static String getMedicineOptions() {
        // Returns the same template as orderMedicationListUrl.
        return getBaseUrl() + "/orders/get_medication_form_lists.json?token=%s&pid=%s&drug_rcopia_id=%s";
    }


    public static String newCropUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/new_crop/show_rx.json?token=%s&pid=%s";
    }


    public static String exclusiveLabUrl() {
        // Three values in path-then-query order: visit, pid, token.
        return getBaseUrl() + "/labs/by_visit/%s/pending.json?exclusive_only=true&pid=%s&token=%s";
    }


    public static String documentsUrl() {
        // Five values: token, pid, doc_type, category, by_date_order. flat_docs is fixed.
        return getBaseUrl() + "/documents.json?flat_docs=true&token=%s&pid=%s&doc_type=%s&category=%s&by_date_order=%s";
    }


    public static String getViewDocumentUrl() {
        // Two values: token, id.
        return getBaseUrl() + "/documents/view.json?token=%s&id=%s";
    }


    public static String labsUrl() {
        // Six values: token, pid, encounter, status, start_date, end_date.
        return getBaseUrl() + "/labs.json?token=%s&pid=%s&encounter=%s&status=%s&start_date=%s&end_date=%s";
    }


    public static String labCodeSearchUrl() {
        // Two placeholders (token, type) are followed by an open "keyword=". The keyword is
        // concatenated after formatting.
        return getBaseUrl() + "/labs/search_diagnose_codes.json?token=%s&type=%s&keyword=";
    }


    public static String addCodeToFavoritesUrl() {
        return getBaseUrl() + "/labs/add_favorite.json.json?";
    }


    public static String deleteCodeFromFavoritesUrl() {
        return getBaseUrl() + "/labs/delete_fav.json?";
    }


    public static String labCodeFavoriteListUrl() {
        return getBaseUrl() + "/labs/list_favorite.json?";
    }


    public static String checkSpecimenMismatchUrl() {
        return getBaseUrl() + "/labs/check_specimen_mismatch.json?";
    }


    public static String saveLabUrl() {
        return getBaseUrl() + "/labs/request.json?";
    }


    public static String readLabUrl() {
        return getBaseUrl() + "/labs/lab_read.json?token=%s&lab_id=%s";
    }


    public static String billingSearchUrl() {
        // Same shape as labCodeSearchUrl: format token and type, then append the keyword.
        return getBaseUrl() + "/labs/search_quest_diagnose_codes.json?token=%s&type=%s&keyword=";
    }


    public static String patientBillFeeSheetUrl() {
        // pid comes before token in this template.
        return getBaseUrl() + "/labs/fee_sheet_option.json?pid=%s&token=%s";
    }


    public static String labTrendCodesUrl() {
        return getBaseUrl() + "/labs/trend_codes.json?token=%s&pid=%s";
    }


    public static String labTrendsUrl() {
        // Same endpoint as labChartsUrl. This one filters by cat_id, labChartsUrl by code.
        return getBaseUrl() + "/labs/trend.json?token=%s&pid=%s&cat_id=%s&start_date=%s&end_date=%s";
    }


    public static String labChartsUrl() {
        // Five values: token, pid, code, start_date, end_date.
        return getBaseUrl() + "/labs/trend.json?token=%s&pid=%s&code=%s&start_date=%s&end_date=%s";
    }


    public static String labCategoriesUrl() {
        // Two values: token, category_id.
        return getBaseUrl() + "/labs/categories.json?token=%s&category_id=%s";
    }


    public static String getOrphanLabUrl() {
        // Visit and pid are fixed to 0 in the template. Only token and show_hidden are filled.
        return getBaseUrl() + "/labs/by_visit/0.json?token=%s&pid=0&show_hidden=%s";
    }


    public static String getAssignLabUrl() {
        return getBaseUrl() + "/labs/assign_lab.json?token=%s";
    }


    public static String getHideLabUrl() {
        return getBaseUrl() + "/labs/hide.json?token=%s";
    }


    public static String getReadLabUrl() {
        // Returns the same template as readLabUrl.
        return getBaseUrl() + "/labs/lab_read.json?token=%s&lab_id=%s";
    }


    public static String getLabSettingsUrl() {
        return getBaseUrl() + "/labs/settings.json?token=%s";
    }


    public static String getLabListingUrl() {
        // Four values: token, pid, encounter, has_result.
        return getBaseUrl() + "/labs/search_orders.json?token=%s&pid=%s&encounter=%s&has_result=%s";
    }


    public static String saveLabOrderUrl() {
        return getBaseUrl() + "/labs/new_order.json?token=%s";
    }


    public static String addFavLabRadUrl() {
        return getBaseUrl() + "/labs/add_fav_lab_rad.json?token=%s";
    }


    public static String getRecommendTestUrl() {
        // Three values: token, pid, encounter.
        return getBaseUrl() + "/labs/acog_recommendations.json?token=%s&pid=%s&encounter=%s";
    }


    public static String cancelLabOrder() {
        return getBaseUrl() + "/labs/cancel.json?token=%s&lab_order_id=%s";
    }


    public static String getOrderById() {
        return getBaseUrl() + "/labs/data.json?token=%s&lab_order_id=%s";
    }


    public static String getSearchLabObservationsUrl() {
        // Six values in order: token, lab_ppid, type, parent, pid, keyword. String.format inserts
        // the keyword verbatim, so characters such as & or # in it change the query unless encoded
        // first.
        return getBaseUrl() + "/labs/search_lab_observations.json?token=%s&lab_ppid=%s&type=%s&parent=%s&pid=%s&keyword=%s";
    }


    public static String saveLabResult() {
        return getBaseUrl() + "/labs/save_results.json.json?token=%s";
    }


    public static String deleteTestFromOrder() {
        return getBaseUrl() + "/labs/delete_test.json?token=%s";
    }


    public static String deleteLabOrder() {
        return getBaseUrl() + "/labs/delete_order.json.json?token=%s";
    }


    public static String signLabOrder() {
        return getBaseUrl() + "/labs/sign_order.json.json?token=%s&lab_order_id=%s";
    }


    public static String acknowledgeLabOrder() {
        return getBaseUrl() + "/labs/acknowledge.json.json?token=%s&lab_order_id=%s";
    }


    public static String getLabRequisitionUrl() {
        return getBaseUrl() + "/labs/requisition_report.json?token=%s&lab_order_id=%s";
    }


    public static String getLabResultUrl() {
        return getBaseUrl() + "/labs/print_result.json?token=%s&lab_order_id=%s";
    }


    public static String getUnAssociatedLabOrders() {
        return getBaseUrl() + "/labs/unassociated_orders.json?token=%s&pid=%s";
    }


    public static String saveResultCode() {
        return getBaseUrl() + "/labs/new_result_code.json?token=%s";
    }


    public static String labNotifyPatientUrl() {
        return getBaseUrl() + "/labs/notify_patients.json?token=%s";
    }


    public static String getENMCodesUrl() {
        // Ends with a slash. The two ENM templates below append their file names directly to it.
        return getBaseUrl() + "/encounter_enm_codes/";
    }


    public static String getEncounterENMCodesUrl() {
        // Four values: token, portal, pid, encounter_id.
        return getENMCodesUrl() + "index.json?token=%s&portal=%s&pid=%s&encounter_id=%s";
    }


    public static String saveEncounterENMCodesUrl() {
        return getENMCodesUrl() + "save_enm_codes.json?token=%s&portal=%s";
    }


    public static String getEncEnmListUrl() {
        // Three values: token, encounter_id, template.
        return getBaseUrl() + "/encounters/enm_codes_by_template.json?token=%s&encounter_id=%s&template=%s";
    }


    public static String getTodoListUrl() {
        return getBaseUrl() + "/todos/index.json?token=%s";
    }


    public static String addTodoListUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/todos/add.json?";
    }


    public static String updateTodoListUrl() {
        // Reuses the add endpoint. Supplying id distinguishes an update from addTodoListUrl, which
        // has no placeholder.
        return getBaseUrl() + "/todos/add.json?id=%s";
    }


    public static String editTodoListUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/todos/todo_status.json?";
    }


    public static String deleteTodoListUrl() {
        return getBaseUrl() + "/todos/delete/%s.json?token=%s";
    }


    public static String hnpIndexUrl() {
        // pid, encounter, then token last.
        return getBaseUrl() + "/history_and_physical/index.json?pid=%s&encounter=%s&token=%s";
    }


    public static String hnpAddUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/history_and_physical/add.json?";
    }


    public static String chronicDiseaseSearchUrl() {
        // keyword comes before token.
        return getBaseUrl() + "/cdm/index.json?keyword=%s&token=%s";
    }


    public static String chronicAddTrackerUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/add_cdm_pt_tracker.json?";
    }


    public static String chronicDeleteTrackerUrl() {
        // Two values: token, id.
        return getBaseUrl() + "/cdm/deleteTracker.json?token=%s&id=%s";
    }


    public static String chronicAddPatientCdmUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/add_cdm_patient.json?";
    }


    public static String chronicGetPatientEventListUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/cdm/list_events.json?token=%s&pid=%s";
    }


    public static String chronicAddPatientEventUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/add_event.json?";
    }


    public static String chronicDeletePatientEventUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/delete_event.json?";
    }


    public static String getCdmPatientRecordUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/cdm/get_cdm_patient_record.json?token=%s&pid=%s";
    }


    public static String billingDataUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/billing/bill_data.json?token=%s&pid=%s";
    }


    public static String patientBillSaveUrl() {
        return getBaseUrl() + "/billing/save_bill.json?token=%s";
    }


    public static String patientBillX12Url() {
        return getBaseUrl() + "/billing/get_x12.json?token=%s";
    }


    public static String patientClaimListUrl() {
        // Two values: token, encounter.
        return getBaseUrl() + "/billing/show_all_claims.json?token=%s&encounter=%s";
    }


    public static String patientBillingClaimListUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/billing/claims_by_encounter.json?token=%s&pid=%s";
    }


    public static String patientAddClaimUrl() {
        // Two values: token, encounter.
        return getBaseUrl() + "/billing/add_claims.json?token=%s&encounter=%s";
    }


    public static String getDentalAppointUrl() {
        // Only token and pid are placeholders. The other query values are fixed in the template.
        return getBaseUrl() + "/billing/get_non_esuper_bill_appointments.json?token=%s&appointment_type_id=2&detailed_response=1&pid=%s";
    }


    public static String ccmBillingMonthUrl() {
        // Four values: token, pid, type, encounter.
        return getBaseUrl() + "/billing/ccm_month_list.json?token=%s&pid=%s&type=%s&encounter=%s";
    }


    public static String ccmBillPreProcessUrl() {
        return getBaseUrl() + "/ccm/ccm_bill_pre_process.json?token=%s&pid=%s&encounter=%s";
    }


    public static String rpmBillPreProcessUrl() {
        // The caller chooses revoke here. rpmTypeBillingUrl fixes revoke to 1.
        return getBaseUrl() + "/ccm/rpm_bill_pre_process.json?token=%s&pid=%s&encounter=%s&revoke=%s";
    }


    public static String rpmMarkAcknowledge() {
        return getBaseUrl() + "/rpm/mark_acknowledged.json?token=%s";
    }


    public static String rpmActivatePending() {
        return getBaseUrl() + "/rpm/active_pending_rpm.json?token=%s";
    }


    public static String revokeRPM() {
        return getBaseUrl() + "/ccm/revoke_rpm.json?token=%s";
    }


    public static String ccmTypeBillingUrl() {
        // Three values: token, encounter, r.
        return getBaseUrl() + "/ccm/generate_super_bills.json?token=%s&encounter=%s&r=%s";
    }


    public static String rpmTypeBillingUrl() {
        // revoke=1 is fixed. Fill token, pid, encounter, r.
        return getBaseUrl() + "/ccm/generate_rpm_super_bills.json?token=%s&pid=%s&encounter=%s&r=%s&revoke=1";
    }


    public static String getCarePlanSignUrl() {
        return getBaseUrl() + "/ccm/mark_careplan_signed.json?token=%s";
    }

    public static String ccmTypeUpdateUrl() {
        return getBaseUrl() + "/encounters/update_ccm_goal.json?token=%s";
    }

    public static String psychoEncUserUrl() {
        return getBaseUrl() + "/encounters/get_psych_consent_patient.json?token=%s";
    }

    public static String ccmBillingUrl() {
        // Five values: token, pid, type, month, encounter.
        return getBaseUrl() + "/billing/ccm_billing_list.json?token=%s&pid=%s&type=%s&month=%s&encounter=%s";
    }

    public static String addCcmBillingUrl() {
        return getBaseUrl() + "/billing/add_ccm_billing.json?token=%s";
    }

    public static String reviewPendingTrackers() {
        return getBaseUrl() + "/trackers/review_trackers.json?token=%s";
    }

    public static String getChargeListUrl() {
        // Four values: token, response, pid, status.
        return getBaseUrl() + "/billing/search_charges_list.json?token=%s&response=%s&pid=%s&status=%s";
    }

    public static String getSaveChargeSheetUrl() {
        return getBaseUrl() + "/billing/save_charge_sheet.json?token=%s";
    }

    public static String getChargeTemplateUrl() {
        // Four values: token, active, type, provider.
        return getBaseUrl() + "/charge_templates/search_template_by_provider.json?token=%s&active=%s&type=%s&provider=%s";
    }

    public static String getLastUsedIctCptUrl() {
        // Six values in order: token, active, type, provider, pid, only_codes.
        return getBaseUrl() + "/billing/get_last_used_cpt_icd_codes.json?token=%s&active=%s&type=%s&provider=%s&pid=%s&only_codes=%s";
    }

    public static String getMostFreqIctCptUrl() {
        // The caller passes limit as a placeholder value, token first.
        return getBaseUrl() + "/billing/get_frequent_used_cpt_icd_codes.json?token=%s&provider_id=%s&limit=%s";
    }

    public static String getEBillCodesVisitUrl() {
        // Four values: token, location_id, code_type, pid.
        return getBaseUrl() + "/billing/get_last_used_codes.json?token=%s&location_id=%s&code_type=%s&pid=%s";
    }

    public static String getEBillCptLoadedUrl() {
        // Same endpoint as getEBillCodesVisitUrl with code_type and only_codes fixed. It takes
        // three values: token, location_id, pid.
        return getBaseUrl() + "/billing/get_last_used_codes.json?token=%s&location_id=%s&code_type=cpt&pid=%s&only_codes=1";
    }

    public static String getLastSignedUrl() {
        // Three values: token, provider_id, pid.
        return getBaseUrl() + "/billing/last_signed_bill.json?token=%s&provider_id=%s&pid=%s";
    }

    public static String getDeleteEBillUrl() {
        return getBaseUrl() + "/billing/delete_esuper_bill.json?token=%s";
    }

    public static String getSharePreviewSuperBillUrl() {
        return getBaseUrl() + "/billing/superbills_preview.json?token=%s";
    }


}
