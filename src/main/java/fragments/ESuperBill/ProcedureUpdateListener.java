/*
 * Callback that receives the result of a procedure edit.
 */
package fragments.ESuperBill;

import fragments.ESuperBill.model.CptCodeItemDataModel;

public interface ProcedureUpdateListener {
    void onProcedureUpdateListener(CptCodeItemDataModel cptDataModel);
}
