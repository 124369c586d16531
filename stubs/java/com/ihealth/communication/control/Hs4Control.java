// Stand-in for com.ihealth.communication.control.Hs4Control (iHealth HS4 scale). The devices manager never hands one
// out, as no device is reachable in this build; there is no device for these commands to reach.
package com.ihealth.communication.control;

public class Hs4Control {

    private Hs4Control() {
    }

    public void measureOnline(int unit, int userId) {
    }

    public void disconnect() {
    }
}
