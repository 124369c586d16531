// Stand-in for the renamed ID-scan SDK's image model (com.norrilin.acuantimagepreparation): a captured document image
// with its quality figures. The stand-in camera never captures one.
package com.norrilin.acuantimagepreparation.model;

import android.graphics.Bitmap;

public class NorrilinImage {

    private final Bitmap image;
    private final int dpi;
    private final int sharpness;
    private final int glare;

    public NorrilinImage(Bitmap image, int dpi, int sharpness, int glare) {
        this.image = image;
        this.dpi = dpi;
        this.sharpness = sharpness;
        this.glare = glare;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getDpi() {
        return dpi;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getGlare() {
        return glare;
    }
}
