/*
 * Exposes the URL that a search item view loads from.
 */
package util.utilities.appDialog;

public interface SearchItemViewInterface {

    String getUrl();
}
