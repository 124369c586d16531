/*
 * Wraps one date's appointment list and derives filtered views of it. getDate keeps non-null
 * appointments that are not flagged deleted and that have an id or pass hasValidData.
 * getChangeDate and isEdited look only at rows whose transient isEdited flag is set, and they skip
 * deleted rows that have no id. getChangeDate also fills a missing date from the start time,
 * changing the rows in place.
 */
package fragments.Calendar.oakmed.models;

import java.util.ArrayList;
import java.util.Iterator;

import models.BaseModel;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class OakMedAppointModel extends BaseModel
{
	public String date;

	public ArrayList<OakMedAppointment> data;

	public ArrayList<OakMedAppointment> getDate()
	{
		ArrayList<OakMedAppointment> list = new ArrayList<>();
		for (OakMedAppointment appointment : data)
		{
			if (appointment != null)
			{
				// isDeleted "1" excludes a row here even when it has an id, unlike getChangeDate.
				if (!TextUtils.areTwoStringEqual(appointment.isDeleted, "1"))
				{
					if (TextUtils.isTextValid(appointment.id) || appointment.hasValidData())
					{
						list.add(appointment);
					}
				}
			}
		}

		return list;
	}

	@Override
	protected OakMedAppointModel clone()
	{
		return super.clone(this);
	}

	public ArrayList<OakMedAppointment> getChangeDate()
	{
		ArrayList<OakMedAppointment> list = new ArrayList<>();
		for (OakMedAppointment appointment : data)
		{
			if (appointment.isEdited)
			{
				// A row flagged deleted stays only if it has an id. For example, isDeleted "1"
				// with id "12" passes, while the same row without an id is dropped.
				if (!TextUtils.isValueOne(appointment.isDeleted) || TextUtils.isTextValid(appointment.id))
				{
					if (TextUtils.isTextValid(appointment.id) || appointment.hasValidData())
					{
						if (!TextUtils.isTextValid(appointment.date))
						{
							appointment.date = DateTimeUtil.
								getServerDateFromMilliSeconds(appointment.getDateMilli());
						}

						list.add(appointment);
					}
				}
			}
		}

		return list;
	}

	// The first edited appointment that is not a deleted unsaved one decides the result.
	public boolean isEdited()
	{
		Iterator<OakMedAppointment> iterator = data.iterator();
		while (iterator.hasNext())
		{
			OakMedAppointment appointment = iterator.next();
			if (appointment.isEdited)
			{
				if (!TextUtils.isValueOne(appointment.isDeleted) || TextUtils.isTextValid(appointment.id))
				{
					return appointment.hasValidData() || TextUtils.isTextValid(appointment.id);
				}
			}
		}

		return false;
	}
}
