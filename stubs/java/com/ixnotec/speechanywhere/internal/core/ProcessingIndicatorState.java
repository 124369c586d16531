// Stand-in for the speech SDK core's ProcessingIndicatorState: the indicator a text control shows.
package com.ixnotec.speechanywhere.internal.core;

public enum ProcessingIndicatorState {
    Off, Busy
}
