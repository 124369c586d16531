/*
 * Holds the tab title strings used by the RPM summary pager, both as page names and, apart from
 * SUMMARY, as the list used to match notifications to tabs.
 */
package fragments.RemoteMonitoring.rpmSummary;

public class RPMTitles {
	public static final String SUMMARY = "RPM Summary";
	public static final String PROBLEMS = "Problems";
	public static final String CARE_STREAM = "Care Stream";
	public static final String ALLERGIES = "Allergies";
	public static final String DEVICES = "Devices";
	public static final String TRACKERS = "Trackers";
	public static final String SUPPORT = "Support";
	public static final String BILLING = "Billing";
	public static final String DOCUMENTS = "Documents";
}
