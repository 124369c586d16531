/*
 * Serializable holder pairing a chart bitmap with its title, file path and an untyped extra
 * object.
 */
package fragments.charts.models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ChartPrintModel implements Serializable {

	public Bitmap bmp;
	public String title;
	public String filePath;
	public Object object;
}
