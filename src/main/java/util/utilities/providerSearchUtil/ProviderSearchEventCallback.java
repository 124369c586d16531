/*
 * A ProviderSearchResponseCallback whose two callbacks do nothing, for subclasses to override
 * selectively.
 */
package util.utilities.providerSearchUtil;

public class ProviderSearchEventCallback implements ProviderSearchResponseCallback {
    @Override
    public void onProviderSearchCallback(ProviderSearchModel providerSearchModel) {

    }

    @Override
    public void onCrossClick() {

    }
}
