/*
 * Enumerates the animation kinds an indicator may use, including NONE.
 */
package util.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {

    NONE,
    COLOR,
    SCALE,
    WORM,
    SLIDE,
    FILL,
    THIN_WORM,
    DROP,
    SWAP,
    SCALE_DOWN
}
