package util.autoimageslider.IndicatorView.animation.data;

/**
 * Marker interface for indicator animation value data.
 */
public interface Value {

}
