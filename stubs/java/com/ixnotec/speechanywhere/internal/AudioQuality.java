// Stand-in for the speech SDK's public AudioQuality: the quality of the microphone signal given to session listeners.
package com.ixnotec.speechanywhere.internal;

public enum AudioQuality {
    OK, tooSoft, tooLoud, tooNoisy
}
