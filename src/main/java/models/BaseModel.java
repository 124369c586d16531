/*
 * Base class whose clone deep-copies any Serializable argument by a SerializationUtils
 * serialize-and-read round trip.
 */
package models;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class BaseModel implements Serializable {

    public <T extends Serializable> T clone(T object) {
        return SerializationUtils.clone(object);
    }
}
