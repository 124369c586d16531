/*
 * Empty interface that declares no methods and carries no constants.
 */
package interfaces;

public interface RetrofitAPI {
}
