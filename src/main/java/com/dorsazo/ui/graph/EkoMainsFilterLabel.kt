/*
 * Mains filter frequencies; fromInt maps unknown values such as 55 to sixty.
 */
package com.dorsazo.ui.graph

enum class EkoMainsFilterLabel(val freq: Int) {
    sixty(60),
    fifty(50),
    none(0);

    companion object {
        fun fromInt(num: Int) = EkoMainsFilterLabel.values().firstOrNull { it.freq == num } ?: sixty
    }
}
