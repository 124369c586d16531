/*
 * Groups patient allergies under a title with a badge count. clone is shallow, so the copy shares
 * the same childItemData list.
 */
package fragments.Allergies.models;

import androidx.annotation.NonNull;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AllergySection implements Cloneable {

	public String groupTitle;

	public int badgeCount;

	public ArrayList<PatientAllergy> childItemData;

	@NonNull
	@Override
	public AllergySection clone() {
		try {
			return (AllergySection) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
