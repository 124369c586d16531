/*
 * Groups processed-note items under a single group title.
 */
package fragments.NewNote.models;

import java.util.ArrayList;

public class ProcessNoteSection {

    public String groupTitle;
	public ArrayList<ProcessNoteCustomObject> childItemData;

}
