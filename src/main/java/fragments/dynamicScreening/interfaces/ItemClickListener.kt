/*
 * Callback reporting a clicked list position with optional attached data.
 */
package fragments.dynamicScreening.interfaces

interface ItemClickListener    {

    fun onItemClicked(position: Int, data: Any? = null)

}
