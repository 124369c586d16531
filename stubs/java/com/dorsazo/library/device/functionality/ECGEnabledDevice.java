// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// marks a device that streams ECG as well as sound.
package com.dorsazo.library.device.functionality;

public interface ECGEnabledDevice {
}
