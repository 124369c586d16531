/*
 * Receives the chosen provider and clicks on the remove icon.
 */
package util.utilities.providerSearchUtil;

public interface ProviderSearchResponseCallback {
    public void onProviderSearchCallback(ProviderSearchModel providerSearchModel);
    public void onCrossClick();
}
