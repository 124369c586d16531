/*
 * Lists three allergy attribute kinds: severity, allergen type and reaction.
 */
package fragments.Allergies;

public enum AllergyEnum {
    SEVERITY,ALLERGEN_TYPE,REACTION
}
