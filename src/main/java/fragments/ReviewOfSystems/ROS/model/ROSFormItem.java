/*
 * An id and title pair whose toString yields the title alone.
 */
package fragments.ReviewOfSystems.ROS.model;

public class ROSFormItem {
    public String id;
    public String title;

    @Override
    public String toString() {
        return title;
    }
}
