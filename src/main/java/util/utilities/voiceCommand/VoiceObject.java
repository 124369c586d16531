/*
 * Serializable holder for a voice command's module, action, patient and form data.
 */
package util.utilities.voiceCommand;

import java.io.Serializable;

public class VoiceObject implements Serializable {
    private static final long serialVersionUID = 1L;
    public String module;
    public String action;
    public String patient;
    public Object form_data;
}
