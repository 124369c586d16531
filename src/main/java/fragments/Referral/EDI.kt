/*
 * Two constants that choose which EDI text, 270 or 271, a dialog shows.
 */
package fragments.Referral

enum class EDI {
    EDI_270, EDI_271
}
