/*
 * Declares no methods, so a class that implements it gains the type but no required behavior.
 */
package communication.interfaces;

public interface VideoReceiveCallBack {
}
