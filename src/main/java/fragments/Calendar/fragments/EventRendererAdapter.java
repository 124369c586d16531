/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package fragments.Calendar.fragments;

public class EventRendererAdapter {
}
