/*
 * Pairs an activity result code with its returned intent, unparsed.
 */
package fragments.PatientEnrollment.utils.norrilinActivityContracts;

import android.content.Intent;

public class CustomNorrilinIntent {
    public int resultCode;
    public Intent data;
}
