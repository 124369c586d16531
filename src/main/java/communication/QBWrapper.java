/*
 * Empty public class that declares no fields, constructors or methods.
 */
package communication;

public class QBWrapper {
}
