// Stand-in for at.grabner.circleprogress.TextMode: what CircleProgressView writes in its centre.
package at.grabner.circleprogress;

public enum TextMode {
    /** The ring writes no value in its centre; the caller shows its own text over it. */
    TEXT
}
