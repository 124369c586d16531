/*
 * Adds no methods; it is a separate type carrying the UICallConnectionCallBack connection events.
 */
package communication.uiinterface;

public interface UICallReceivingCallBack extends UICallConnectionCallBack {
}
