// Stand-in for the speech SDK core's AudioQuality: the quality of the microphone signal as the core reports it.
package com.ixnotec.speechanywhere.internal.core;

public enum AudioQuality {
    OK, tooSoft, tooLoud, tooNoisy
}
