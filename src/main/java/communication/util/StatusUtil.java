/*
 * Declares the StatusUtil type, which holds no fields or methods.
 */
package communication.util;

public class StatusUtil {
}
