/*
 * Keeps one eagerly created shared instance. Its response callback hands a GeneralModel to
 * GeneralModel's own shared instance through setList.
 */
package util.utilities.auditlog;

import androidx.fragment.app.FragmentActivity;

import models.GeneralModel;

public class AuditLogUtil {
    private static final AuditLogUtil ourInstance = new AuditLogUtil();

    public static AuditLogUtil getInstance() {
        return ourInstance;
    }

    private AuditLogUtil() {
    }

    public void setItemClick(FragmentActivity act, String action) {
    }

    public void auditLogCallBack(Object caller, Object responseObj) {
        // A responseObj that is not a GeneralModel throws ClassCastException here, while null
        // passes the cast unchanged.
        GeneralModel.getInstance().setList((GeneralModel) responseObj);
    }

}
