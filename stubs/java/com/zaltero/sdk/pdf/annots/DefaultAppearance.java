// Stand-in for the renamed PDF SDK (com.zaltero.sdk). The text appearance of a free-text annotation.
package com.zaltero.sdk.pdf.annots;

public class DefaultAppearance {

    private float text_size;

    public float getText_size() {
        return text_size;
    }

    public void setText_size(float text_size) {
        this.text_size = text_size;
    }
}
