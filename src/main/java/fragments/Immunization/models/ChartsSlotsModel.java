/*
 * A chart slot with a display title and a slug; toString shows the title.
 */
package fragments.Immunization.models;

import java.io.Serializable;

public class ChartsSlotsModel implements Serializable {

    public String title;
    public String slug;

    @Override
    public String toString() {
        return "" + this.title;
    }
}
