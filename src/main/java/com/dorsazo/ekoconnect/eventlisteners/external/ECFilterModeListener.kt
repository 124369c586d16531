/*
 * Callback contract for filter mode and ANC updates.
 */
package com.dorsazo.ekoconnect.eventlisteners.external

import com.dorsazo.library.EDLibCore

interface ECFilterModeListener{
  /**
   * A bare null argument is ambiguous between these overloads.
   */
  fun deviceUpdatedFilterMode(filterMode: EDLibCore.EDCore2FilterMode?)
  fun deviceUpdatedFilterMode(filterMode: EDLibCore.EDDuoFilterMode?)
  fun deviceUpdatedANC(ancOnOrOff: Boolean)
}
