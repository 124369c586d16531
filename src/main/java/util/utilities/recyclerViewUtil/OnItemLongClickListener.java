/*
 * Callback for a long click, handing over the pressed item as an Object.
 */
package util.utilities.recyclerViewUtil;

public interface OnItemLongClickListener {
  public void passItemLongClick(Object object);
}
