/*
 * Holds a care-team role as an id and a display title, and is Serializable.
 */
package fragments.Case.model;

import java.io.Serializable;

public class CareTeamRole implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String title;

}
