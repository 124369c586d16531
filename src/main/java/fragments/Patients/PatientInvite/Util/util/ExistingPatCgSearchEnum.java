/*
 * Two search modes for the existing-user invite screen, each carrying the title text shown for it.
 */
package fragments.Patients.PatientInvite.Util.util;

public enum ExistingPatCgSearchEnum {
	INVITE_PATIENT("Invite Existing User"),
	INVITE_CAREGIVER("Search user");

	private String title;

	ExistingPatCgSearchEnum(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Overloads rather than overrides Object.equals: compares by reference and returns false for
	 * null.
	 */
	public boolean equals(ExistingPatCgSearchEnum direction) {
		return direction != null && this == direction;
	}
}
