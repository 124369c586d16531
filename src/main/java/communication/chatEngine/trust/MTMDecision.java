/*
 * Holds one trust decision as one of four int codes; a new instance starts as DECISION_INVALID.
 */
package communication.chatEngine.trust;

class MTMDecision {

    public static final int DECISION_INVALID = 0;
    public static final int DECISION_ABORT = 1;
    public static final int DECISION_ONCE = 2;
    public static final int DECISION_ALWAYS = 3;
    int state;

    MTMDecision() {
        this.state = DECISION_INVALID;
    }

}
