/*
 * Scribe record directions, each with a key. OFFLINE and QUEUE share one key, PROCESSED has "1"
 * and PRO_NOTE has "2", and equals compares by identity.
 */
package fragments.scribe.utils;

import java.io.Serializable;

public enum  ScribeDirectionEnum implements Serializable {

    OFFLINE(""), QUEUE(""), PROCESSED("1"), PRO_NOTE("2");

    String key;

    ScribeDirectionEnum(String key) {

        this.key = key;
    }

    public String getKey() {

        return key;
    }

    public boolean equals(ScribeDirectionEnum direction) {

        return this == direction;
    }
}
