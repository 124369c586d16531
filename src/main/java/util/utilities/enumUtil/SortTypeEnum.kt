package util.utilities.enumUtil

/**
 * Sort types for lists
 */
enum class SortTypeEnum {
    /**
     * A new constant makes every exhaustive `when` over this enum handle it.
     */
    MED,
    PROBLEM
}
