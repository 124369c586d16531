// Stand-in for the speech SDK's SessionInternal: the session members beyond the public Session.
package com.ixnotec.speechanywhere.internal;

import com.ixnotec.speechanywhere.Session;

public abstract class SessionInternal extends Session {

    public abstract String enableNHID(String server);

    public abstract boolean isNHIDEnabled();

    public abstract void setCustomCss(String cssFilePath);

    public abstract void selectNextEmbeddedField();

    public abstract void selectPreviousEmbeddedField();

    public abstract void selectFirstEmbeddedField();

    public abstract void selectLastEmbeddedField();

    public abstract void acceptDefaults();

    public abstract void fieldComplete();
}
