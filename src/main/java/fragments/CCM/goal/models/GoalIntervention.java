/*
 * Serializable intervention choice carrying a title, an id, a type, checked and remove flags, and
 * an untyped payload in itemData.
 */
package fragments.CCM.goal.models;

import java.io.Serializable;

public class GoalIntervention implements Serializable{

    private static final long serialVersionUID = 1L;
    public String title;
    public String id;
    public boolean isChecked;
    public Object itemData;
    public String type;
    public boolean remove;

}
