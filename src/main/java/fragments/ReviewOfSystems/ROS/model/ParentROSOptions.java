/*
 * Declares an empty model class with no fields or methods.
 */
package fragments.ReviewOfSystems.ROS.model;

public class ParentROSOptions {
}
