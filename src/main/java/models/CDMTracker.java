/*
 * Describes one tracker with its measure, a frequency and a list of named min and max thresholds,
 * and is Serializable with serialVersionUID fixed at 1.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

public class CDMTracker implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String id;

    public String tracker_id;

    public String measure;

    public String description;

    public String created;

    public String pid;

    public String reminder_settings;

    public CDMFrequency frequency = new CDMFrequency();

    /**
     * Spelled threashold and has no SerializedName, so Gson reads the key threashold for this
     * list.
     */
    public ArrayList<Threshold> threashold = new ArrayList<>();

    public static class CDMFrequency
    {
        public String time;

        public String type;
    }

    public static class Threshold
    {
        public String title;

        /**
         * min and max are strings, so any numeric comparison must parse them first.
         */
        public String min;

        public String max;
    }
}
