package util.utilities.LocationSearchUtil;

/**
 * A location picked in the location search: its id, name and the location text the server gave.
 */
public class LocationModel {
    public String id;
    public String name;
    public String location;

    public LocationModel() {
    }

    public LocationModel(String id, String name, String location) {
        this.id = id;
        this.name = name;
        this.location = location;
    }

    public String getId() {
        return id;
    }
}
