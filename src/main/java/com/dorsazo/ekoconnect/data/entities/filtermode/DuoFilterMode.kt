/*
 * Pairs each Duo filter mode from EDLibCore with an integer code. The codes step by 16, from
 * Diaphragm at 0 to Extended at 48, and NA uses -1.
 */
package com.dorsazo.ekoconnect.data.entities.filtermode

import com.dorsazo.library.EDLibCore

enum class DuoFilterMode(
    val internalName: EDLibCore.EDDuoFilterMode,
    val numericValue: Int
) {
    NA(EDLibCore.EDDuoFilterMode.EDFilterModeDuoNotReportedOrApplicable, -1),
    Diaphragm(EDLibCore.EDDuoFilterMode.EDFilterModeDuoDiaphragm, 0),
    Bell(EDLibCore.EDDuoFilterMode.EDFilterModeDuoBell, 16),
    Midrange(EDLibCore.EDDuoFilterMode.EDFilterModeDuoMidrange, 32),
    Extended(EDLibCore.EDDuoFilterMode.EDFilterModeDuoExtended, 48)
}
