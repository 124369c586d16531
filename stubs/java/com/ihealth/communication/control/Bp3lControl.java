// Stand-in for com.ihealth.communication.control.Bp3lControl (iHealth BP3L blood pressure monitor). The devices
// manager never hands one out, as no device is reachable in this build; there is no device for these commands to
// reach.
package com.ihealth.communication.control;

public class Bp3lControl {

    private Bp3lControl() {
    }

    public void startMeasure() {
    }

    public void disconnect() {
    }
}
