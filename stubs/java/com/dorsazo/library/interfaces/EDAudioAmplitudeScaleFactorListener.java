// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// told when an audio amplitude scale factor is refused.
package com.dorsazo.library.interfaces;

public interface EDAudioAmplitudeScaleFactorListener {
    void onInvalidScaleFactor();
}
