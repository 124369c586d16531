/*
 * Callback that hands a clicked left navigation row's ViewHolder to its receiver.
 */
package util.utilities.navDrawer;

public interface OnNavItemClickListener {
    void passNevItemClick(LeftNavigationItemAdapter.ViewHolder holder);
}
