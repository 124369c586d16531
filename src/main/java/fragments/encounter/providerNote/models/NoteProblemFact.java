/*
 * Declares an empty model type with no fields or methods.
 */
package fragments.encounter.providerNote.models;

public class NoteProblemFact {
}
