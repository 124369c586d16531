/*
 * Fifteen constants: GHB, NADEAN, then the letters A through M.
 */
package util.utilities.enumUtil

enum class RxChEnum {
    GHB,
    NADEAN,
    A,
    B,
    C,
    D,
    E,
    F,
    G,
    H,
    I,
    J,
    K,
    L,
    M
}
