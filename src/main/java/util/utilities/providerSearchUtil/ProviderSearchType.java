/*
 * Kinds of provider search; REVIEWED_PROVIDER and TASK_CREATED_PRVIDER get no URL or suggestions.
 */
package util.utilities.providerSearchUtil;

public enum ProviderSearchType {
    RENDERING_PROVIDER,
    PRIMARY_PROVIDER,
    REFERRING_PROVIDER,
    REFERRING_PROVIDER_NEW,
    ATTENDING_NURSE,
    DEFAULT,
    REVIEWED_PROVIDER, TASK_CREATED_PRVIDER,
}
