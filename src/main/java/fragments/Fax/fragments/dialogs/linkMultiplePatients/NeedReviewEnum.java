/*
 * Enumerates three review states, DEFAULT, YES and NO, as a tri-state value.
 */
package fragments.Fax.fragments.dialogs.linkMultiplePatients;

public enum NeedReviewEnum {
    DEFAULT,
    YES,
    NO
}
