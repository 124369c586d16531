package util.bootstrap_progress;

import android.graphics.Color;

/**
 * The colours of the fax progress bar: sending, connecting and failed.
 */
public enum DefaultBootstrapBrand {
    IN_PROGRESS("#428BCA"), CONNECTING("#F0AD4E"), FAILED("#D9534F");

    private final int mColor;

    DefaultBootstrapBrand(String color) {
        mColor = Color.parseColor(color);
    }

    public int getColor() {
        return mColor;
    }
}
