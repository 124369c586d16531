/*
 * Pairs each Core2 filter mode from EDLibCore with an integer code: Wide is 0, Cardiac 1 and
 * Pulmonary 2, while NA uses -1.
 */
package com.dorsazo.ekoconnect.data.entities.filtermode

import com.dorsazo.library.EDLibCore

enum class Core2FilterMode(
    val internalName: EDLibCore.EDCore2FilterMode,
    val numericValue: Int
) {

    Cardiac(EDLibCore.EDCore2FilterMode.EDFilterModeCore2Cardiac, 1),

    Pulmonary(EDLibCore.EDCore2FilterMode.EDFilterModeCore2Pulmonary, 2),

    Wide(EDLibCore.EDCore2FilterMode.EDFilterModeCore2Wide, 0),

    NA(EDLibCore.EDCore2FilterMode.EDFilterModeCore2NotReportedOrApplicable, -1);
}
