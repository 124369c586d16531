/*
 * Callback with one method, onOkClick, that receives a message string.
 */
package fragments.AWV.Histories;

public interface DialogOkClickListener {
   void  onOkClick(String msg);
}
