/*
 * Callback receiving the CrossItemData whose delete action was triggered.
 */
package fragments.CCM.goal;

public interface CrossItemClickListener {

    void onDelete(CrossItemData model);

}
