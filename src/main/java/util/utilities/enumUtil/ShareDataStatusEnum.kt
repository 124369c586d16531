/*
 * Three status constants, declared in order PROCESSING, PROCESSED, SHARED.
 */
package util.utilities.enumUtil

enum class ShareDataStatusEnum {
    PROCESSING,
    PROCESSED,
    SHARED
}
