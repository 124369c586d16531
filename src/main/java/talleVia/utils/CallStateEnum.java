/*
 * Names three call states: Idle, Connecting and Connected.
 */
package talleVia.utils;

public enum CallStateEnum {
    Idle, Connecting, Connected;
}
