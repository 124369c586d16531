package com.dorsazo.ui.graph

/**
 * Signal kinds that getY scales differently, audio versus ECG.
 */
enum class EkoSignalType {
    ECG,
    PCG,
}
