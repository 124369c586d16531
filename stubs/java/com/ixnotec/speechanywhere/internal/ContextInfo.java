// Stand-in for the speech SDK's ContextInfo: the controller view an implementation works for.
package com.ixnotec.speechanywhere.internal;

public class ContextInfo {

    public final VuiController Parent;

    ContextInfo(VuiController parent) {
        Parent = parent;
    }
}
