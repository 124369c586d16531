/*
 * Plain holder for one vital reading: a numeric value with its unit, timestamp, code, range and
 * title, with accessors for value, unit and timestamp.
 */
package models;

public class VitalValues {

    public String code, range;
    public String unit, timestamp;
    public String title;
    /**
     * Kept as a double, so a reading such as 98.6 keeps its fraction.
     */
    public double value;

    public void setTimestamp(String mTimestamp){
        timestamp = mTimestamp;
    }

    public void setValue(double mValues){
        value = mValues;
    }

    public void setUnit(String mUnit){
        unit = mUnit;
    }

    public String getTimestamp(){
        return timestamp;
    }
    public double getValue(){
        return value;
    }
    public String getUnit(){
        return unit;
    }

}
