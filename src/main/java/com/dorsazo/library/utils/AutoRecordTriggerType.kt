/*
 * Enumerates three trigger choices: hr, TF, or both as hrAndTF.
 */
package com.dorsazo.library.utils

enum class AutoRecordTriggerType {
    hr,
    TF,
    hrAndTF
}
