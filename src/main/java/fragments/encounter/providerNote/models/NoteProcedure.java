/*
 * Declares an empty model type with no fields or methods of its own.
 */
package fragments.encounter.providerNote.models;

public class NoteProcedure {
}
