/*
 * Wraps a single case list entry in a Serializable holder.
 */
package fragments.Case.model;

import java.io.Serializable;

public class CaseDirectionModel implements Serializable {

	
	public CaseListModel.CaseObject caseObj;

}
