/*
 * Plain name and phone pair, used in the gynecologist lists of both models.
 */
package fragments.AWV.Histories.OBGynHistory.models;

public class Gynecologist {
    public String name;
    public String phone;

    public Gynecologist(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

}
