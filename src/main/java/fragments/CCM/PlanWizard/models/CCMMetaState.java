/*
 * Id and title pair for a state entry. Its string form is the id formatted by
 * TextUtils.getFormatText, not the title.
 */
package fragments.CCM.PlanWizard.models;

import util.utilities.TextUtils;

public class CCMMetaState {
    public String id;
    public String title;

    @Override
    public String toString() {
        return TextUtils.getFormatText(id);
    }

    public CCMMetaState(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
