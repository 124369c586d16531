/*
 * Names the states a measurement screen moves through, including strip and blood events.
 */
package fragments.deviceIntegration.iHealth.utils;

public enum ViewTypeEnum {

    NEW_STATE,
    START_MEASUREMENT,
    MEASUREMENT_COMPLETED,
    STOP_MEASUREMENT,
    NO_DEVICE_CONNECTION,
    ON_STRIP_INSERTED,
    ON_BLOOD_INSERTED,
    ON_STRIP_OUT

}
