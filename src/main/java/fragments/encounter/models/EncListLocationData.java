/*
 * Plain serializable holder of a location's id, name and address parts; EncounterData reads only
 * its name, for display.
 */
package fragments.encounter.models;

import java.io.Serializable;

public class EncListLocationData implements Serializable {

    public String id;

    public String name;

    public String zip;

    public String state;

    public String city;

    public String address1;

    public String address2;

}
