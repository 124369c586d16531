/*
 * Builds log tag strings from an object's runtime class or from a Class. getTag adds a trailing
 * space.
 */
package util.utilities;

public class TagUtil {

    public static String getTag(Object class_obj) {
        return class_obj.getClass().getSimpleName() + " ";
    }

    public static String getCTag(Class<?> classObj) {
        return classObj.getSimpleName() + "";
    }
}
