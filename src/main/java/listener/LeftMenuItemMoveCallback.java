package listener;

/**
 * Drag to reorder for the left menu's sort list: the same behaviour as RecyclerItemMoveCallback.
 */
public class LeftMenuItemMoveCallback extends RecyclerItemMoveCallback {

    public LeftMenuItemMoveCallback(ItemTouchHelperContract adapter) {
        super(adapter);
    }

    public interface ItemTouchHelperContract extends RecyclerItemMoveCallback.ItemTouchHelperContract {
    }
}
