/*
 * Holds a target object and a method name, and on invoke calls that method reflectively with two
 * arguments: the target itself and the response data. The method must be public and declare
 * exactly (Object, Object), or the lookup fails and the failure is only logged. After one invoke
 * both fields are cleared, so any later invoke finds a null caller and does nothing.
 */
package services;

import java.lang.reflect.Method;
import java.util.ArrayList;

import util.utilities.Logger;

public class CallBack {
    public Object caller;
    private String method;

    public CallBack(Object callie, String method) {
        caller = callie;
        this.method = method;
    }

    public void invoke(Object data) {
        ArrayList<Class> paramsType = new ArrayList<Class>(2);
        paramsType.add(Object.class);
        paramsType.add(Object.class);
        ArrayList<Object> paramList = new ArrayList<Object>(2);
        paramList.add(this.caller);
        paramList.add(data);

        try {
            Class[] paramsTypeArray = new Class[paramsType.size()];

            if (this.caller != null) {
                Method callBackMethod = this.caller.getClass().getMethod(this.method, paramsType.toArray(paramsTypeArray));

                Object[] paramsObjectArray = new Object[paramList.size()];
                callBackMethod.invoke(this.caller, paramList.toArray(paramsObjectArray));
                paramsType.clear();
                paramList.clear();
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
        destroyData();
    }

    private void destroyData() {
        this.caller = null;
        this.method = null;
    }

}
