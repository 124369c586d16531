/*
 * A plain Serializable holder for one lab value with its status, title, unit, time, range and
 * abnormal marker, all kept as text.
 */
package models.Labs;

import java.io.Serializable;

public class LabValue implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String value;
	public String status;
	public String title;
	public String unit;
	public String datetime;
	public String value_range;
	public String abnormal;
}
