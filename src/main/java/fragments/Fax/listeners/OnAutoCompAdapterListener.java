/*
 * Callback through which an AutoCompleteAdapterUtil instance is handed to the implementer.
 */
package fragments.Fax.listeners;

import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;

public interface OnAutoCompAdapterListener {
    public void setAutoAdapter(AutoCompleteAdapterUtil autoAdapter);
}
