// Stand-in for the speech SDK core's AndroidNhidControl: the core's link to an NHID server. No such server is reached
// here: enabling keeps the server address and gives no token.
package com.ixnotec.speechanywhere.internal.core;

import com.ixnotec.speechanywhere.internal.Logger;

public class AndroidNhidControl {

    private String _server;

    public AndroidNhidControl(AndroidSdkCore core) {
    }

    /** There is no native peer. */
    public long getNative() {
        return 0;
    }

    /** Returns the token the server gave, "" when none. */
    public String enableNHID(String server) {
        _server = server;
        Logger.i("AndroidNhidControl", "NHID server " + _server + " not reached");
        return "";
    }
}
