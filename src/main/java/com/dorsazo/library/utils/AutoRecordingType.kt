/*
 * Enumerates two recording kinds as constants: typeECG and typePCG.
 */
package com.dorsazo.library.utils

enum class AutoRecordingType {
    typeECG,
    typePCG
}
