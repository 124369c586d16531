/*
 * Plain data holder pairing a location id with its name and location text.
 */
package fragments.PatientsList.models;

public class PatientLocation {
    public String id;
    public String name;

    public String location;
}
