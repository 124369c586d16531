/*
 * Three constants naming a source: ERX, PRO_NOTE and ALLERGY.
 */
package util.utilities.enumUtil

enum class InteractSourceEnum {
    ERX,
    PRO_NOTE,
    ALLERGY
}
