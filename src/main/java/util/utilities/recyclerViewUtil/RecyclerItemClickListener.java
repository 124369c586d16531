/*
 * Callback invoked with the clicked list item, typed only as Object.
 */
package util.utilities.recyclerViewUtil;

public interface RecyclerItemClickListener {
  void onRecyclerItemClicked(Object object);
}
