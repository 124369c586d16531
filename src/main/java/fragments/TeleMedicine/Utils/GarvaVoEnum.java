package fragments.TeleMedicine.Utils;

import java.io.Serializable;

public enum GarvaVoEnum implements Serializable {

    OFFLINE("Offline"),
    AVAILABLE("Available");

    String key;

    GarvaVoEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Overload taking a GarvaVoEnum. It compares by identity, which gives the same result as
     * Enum.equals.
     */
    public boolean equals(GarvaVoEnum dir) {
        return this == dir;
    }

}
