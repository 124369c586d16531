/*
 * Four constants naming dose calculation methods, with ordinals in declaration order.
 */
package util.utilities.enumUtil

enum class DoseCalculatorEnum {
    BY_WEIGHT,
    BY_BSA,
    BY_YOUNG_RULE,
    BY_CLARK_RULE
}
