/*
 * Serializable key, value and type triple whose toString returns value.
 */
package fragments.encounter.models;

import java.io.Serializable;

public class EncFindBy implements Serializable {
    private static final long serialVersionUID = 1L;
    public String key;
    public String value;
    public String type;

    @Override
    public String toString() {
        return value;
    }
}
