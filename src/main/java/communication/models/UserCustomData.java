package communication.models;

/**
 * The custom data a chat user carries (JSON).
 */
public class UserCustomData {
}
