/*
 * Pairs a menu option's title with a color name such as "red" or "default".
 */
package fragments.Demographic.models;

public class DemographicsOptionData {

    DemographicsOptionData(String title, String colorRes) {
        this.title = title;
        this.bgColor = colorRes;
    }

    public String title;
    public String bgColor;
}
