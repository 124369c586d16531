/*
 * Grouped list section holding a title, a date, a badge count and child appointments. clone is a
 * shallow copy, so the child list is shared.
 */
package fragments.Calendar.oakmed.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OakMedAppointSection implements Cloneable, Serializable
{
	public String groupTitle;

	public String date;

	public int badgeCount;

	public ArrayList<OakMedAppointment> childItemData;

	@Override
	public OakMedAppointSection clone()
	{
		try
		{
			return (OakMedAppointSection) super.clone();
		}

		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
