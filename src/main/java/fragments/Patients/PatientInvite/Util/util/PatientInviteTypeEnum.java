/*
 * Invite options shown in the chooser dialog, each with its title; fromString maps a title back to
 * its constant.
 */
package fragments.Patients.PatientInvite.Util.util;

import util.utilities.TextUtils;

public enum PatientInviteTypeEnum {
	INVITE_VIA_EMAIL("Invite via Email"),
	CREATE_USER("Create User"),
	INVITE_EXISTING_USER("Invite Existing User");

	private String title;

	PatientInviteTypeEnum(String title) {
		this.title = title;
	}

	public static PatientInviteTypeEnum fromString(String text) {
		for (PatientInviteTypeEnum pite : PatientInviteTypeEnum.values()) {
			if (TextUtils.areTwoStringEqual(pite.getTitle(), text)) {
				return pite;
			}
		}
		// Null when no title matches.
		return null;
	}

	public String getTitle() {
		return title;
	}
}
