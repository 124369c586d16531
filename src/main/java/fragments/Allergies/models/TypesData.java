/*
 * One key/value option; toString gives the value, so pickers display it.
 */
package fragments.Allergies.models;

import java.io.Serializable;

import util.utilities.TextUtils;

public class TypesData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String key;
	
	public String value;
	
	@Override
	public String toString() {
		return TextUtils.getValidText(value);
	}
	
}
