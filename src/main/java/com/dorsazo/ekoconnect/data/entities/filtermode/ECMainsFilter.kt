/*
 * Wraps the two EDECGFilter mains filter types, FiftyHz and SixtyHz, as enum values.
 */
package com.dorsazo.ekoconnect.data.entities.filtermode

import com.dorsazo.library.EDECGFilter

enum class ECMainsFilter(val filterType: EDECGFilter.MainsFilterType) {
    FiftyHz(EDECGFilter.MainsFilterType.FiftyHz),
    SixtyHz(EDECGFilter.MainsFilterType.SixtyHz)
}
