/*
 * Callback receiving one boolean through resetDataModel, returning nothing.
 */
package interfaces;

public interface DrawerClickListener {
    void resetDataModel(boolean isAppInVisibleMode);
}
