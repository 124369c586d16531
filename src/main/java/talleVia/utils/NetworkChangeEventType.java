/*
 * Package-private enum of six constants naming network change event kinds.
 */
package talleVia.utils;

enum NetworkChangeEventType {
    ON_AVAILABLE,
    ON_CHANGED,
    ON_LINK_PROPERTY_CHANGED,
    ON_LOSING,
    ON_LOST,
    ON_NETWORK_CHANGED
}
