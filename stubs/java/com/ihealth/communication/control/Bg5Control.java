// Stand-in for com.ihealth.communication.control.Bg5Control (iHealth BG5 glucose meter). The devices manager never
// hands one out, as no device is reachable in this build; there is no device for these commands to reach.
package com.ihealth.communication.control;

public class Bg5Control {

    private Bg5Control() {
    }

    public void holdLink() {
    }

    public void setUnit(int unit) {
    }

    public void setTime() {
    }

    public void setBottleMessageWithInfo(int stripType, int measureType, String qrCode, int stripNum, String overDate) {
    }

    public void getBattery() {
    }

    public void startMeasure(int measureType) {
    }

    public void disconnect() {
    }
}
