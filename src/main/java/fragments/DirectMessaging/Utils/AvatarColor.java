/*
 * Holds one avatar's pair of color strings, light and dark, as passed in.
 */
package fragments.DirectMessaging.Utils;

public class AvatarColor {

    public String lightColor, darkColor;

    public AvatarColor(String lc, String sc) {
        lightColor = lc;
        darkColor = sc;
    }

    public static AvatarColor getColor(String lc, String sc) {
        return new AvatarColor(lc, sc);
    }
}
