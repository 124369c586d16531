// Stand-in for com.ihealth.communication.control.Po3Control (iHealth PO3 pulse oximeter). The devices manager never
// hands one out, as no device is reachable in this build; there is no device for these commands to reach.
package com.ihealth.communication.control;

public class Po3Control {

    private Po3Control() {
    }

    public void startMeasure() {
    }

    public void disconnect() {
    }
}
