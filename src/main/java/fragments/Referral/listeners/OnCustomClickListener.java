/*
 * Row callbacks for click, long click and checkbox change, with untyped arguments.
 */
package fragments.Referral.listeners;

public interface OnCustomClickListener {
    void onItemClick(Object item);

    void onItemLongClick(Object item);

    void onItemChecked(Object id, boolean isChecked);
}
