/*
 * Callback that receives the CrossItemData of a tapped list row.
 */
package fragments.CCM.goal;

public interface RadiologyItemClickListener {
    void onItemClick(CrossItemData crossItemData);
}
