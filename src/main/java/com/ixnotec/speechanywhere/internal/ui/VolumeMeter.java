/*
 * Draws a ten-segment volume bar as one table row whose cells each stack four equally sized
 * images, gray at the bottom with green, yellow and red overlays above it. The constructor builds
 * all forty images and gives each a resource id, and must finish before setLevelAndQuality is
 * called. setLevelAndQuality hides every overlay, turns the level into a count of segments lit
 * from the left, and shows that many overlays in the colour picked by the audio quality. The gray
 * image of a segment shows through wherever no overlay is visible.
 */
package com.ixnotec.speechanywhere.internal.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixnotec.speechanywhere.internal.SDKResources;
import com.ixnotec.speechanywhere.internal.core.AudioQuality;

/**
 * Volume meter for use inside the overlay view.
 */
public class VolumeMeter extends TableLayout {
	
	// array of volume segments
	ImageView[] grayVolumesegments;
	/**
	 * Parallel to grayVolumesegments: index u of every array refers to the same cell, stacked in
	 * the same RelativeLayout.
	 */
	ImageView[] greenVolumesegments;
	ImageView[] yellowVolumesegments;
	ImageView[] redVolumesegments;
	

	/**
	 * Each segment's width and height are the gray bitmap's intrinsic size times
	 * buttonScaleFactor, truncated to int; for example 13 by 40 pixels at 1.25 gives 16.25 and 50,
	 * so 16 by 50. marginPixels is handed unchanged to wrapInDoubleRelativeLayout for every layer.
	 */
	public VolumeMeter(Context context, double buttonScaleFactor, int marginPixels) {
		
		super(context);
		
		this.setStretchAllColumns(false);
		this.setLayoutParams(
				new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT));

		TableRow tableRow = new TableRow(context);
	    tableRow.setVerticalGravity(Gravity.CENTER);
	    tableRow.setHorizontalGravity(Gravity.CENTER);

		// The size of ten must match the loops over 0 to 9 here and in setLevelAndQuality, and the
		// ten ids in assignIDs, or those accesses go out of bounds.
		grayVolumesegments = new ImageView[10];
		greenVolumesegments = new ImageView[10];
		yellowVolumesegments = new ImageView[10];
		redVolumesegments = new ImageView[10];

		// create the volume meter using the ImageView volumesegments
		for (int u=0; u<=9; u++) {
			// Create a Relative layout so we can stack the ImageViews
		    RelativeLayout rl = new RelativeLayout(context);

			// get the Drawable for the segment
			
			BitmapDrawable bmDraw = (BitmapDrawable) context.getResources().
					getDrawable(SDKResources.getInstance(context).drawable.com_ixnotec_speechanywhere_volumesegment, context.getTheme());

			// create different colors which will be drawn on top of things
			
			BitmapDrawable bmDrawGreen = (BitmapDrawable) context.getResources().
					getDrawable(SDKResources.getInstance(context).drawable.com_ixnotec_speechanywhere_volumesegment_green, context.getTheme());

			// The overlay bitmaps are loaded the same way as the gray one; their own sizes are not
			// used, since every layer is boxed to the gray bitmap's scaled size.
			BitmapDrawable bmDrawYellow = (BitmapDrawable) context.getResources().
					getDrawable(SDKResources.getInstance(context).drawable.com_ixnotec_speechanywhere_volumesegment_yellow, context.getTheme());

			BitmapDrawable bmDrawRed = (BitmapDrawable) context.getResources().
					getDrawable(SDKResources.getInstance(context).drawable.com_ixnotec_speechanywhere_volumesegment_red, context.getTheme());

			// also size them according to the scaling factor

			int scaledWidth = (int) (bmDraw.getIntrinsicWidth() * buttonScaleFactor);
			// Taken from the gray bitmap only, so all four layers share one box and each overlay
			// covers its gray segment exactly.
			int scaleedHeight = (int) (bmDraw.getIntrinsicHeight() * buttonScaleFactor);
			
			// Now draw each segment across. First the gray segments
			grayVolumesegments[u] = new ImageView(context);
			grayVolumesegments[u].setImageDrawable(bmDraw);

			// we also must set the padding if we have multiple on top of each other
			
			grayVolumesegments[u].setPadding(1,0,1,0);
			// Layers are added to rl in the order gray, green, yellow, red; in a RelativeLayout
			// later children draw above earlier ones, which is why gray is added first.
			rl.addView(SpeechKeyboardContentView.wrapInDoubleRelativeLayout(
					context, 
					grayVolumesegments[u], 
					scaledWidth, scaleedHeight, 
					scaledWidth, marginPixels));
			
			// the green segments
			greenVolumesegments[u] = new ImageView(context);
			greenVolumesegments[u].setImageDrawable(bmDrawGreen);
			greenVolumesegments[u].setPadding(1,0,1,0);
			rl.addView(SpeechKeyboardContentView.wrapInDoubleRelativeLayout(
					context, 
					greenVolumesegments[u], 
					scaledWidth, scaleedHeight, 
					scaledWidth, marginPixels));
			
			// the yellow segments
			yellowVolumesegments[u] = new ImageView(context);
			yellowVolumesegments[u].setImageDrawable(bmDrawYellow);
			yellowVolumesegments[u].setPadding(1,0,1,0);
			rl.addView(SpeechKeyboardContentView.wrapInDoubleRelativeLayout(
					context, 
					yellowVolumesegments[u], 
					scaledWidth, scaleedHeight, 
					scaledWidth, marginPixels));

			// the red segments
			redVolumesegments[u] = new ImageView(context);
			redVolumesegments[u].setImageDrawable(bmDrawRed);
			redVolumesegments[u].setPadding(1,0,1,0);
			rl.addView(SpeechKeyboardContentView.wrapInDoubleRelativeLayout(
					context, 
					redVolumesegments[u], 
					scaledWidth, scaleedHeight, 
					scaledWidth, marginPixels));
			
			// finally draw them one on top of each other
		    tableRow.addView(rl, u);

		}	/* END for u */
		
		// Runs only after the loop, because it indexes all forty images and would hit null entries
		// earlier.
		assignIDs(context);

		// The row is attached once, after all ten cells are in it, making it the table's only row.
		this.addView(tableRow);
		
	} /* END constructor */
	
		
	
	/**
	 * Lights segments from the left as a bar; for energy 57 and quality OK, 57/10 = 5, so green
	 * overlays 0 to 4 show and segments 5 to 9 stay gray.
	 */
	public void setLevelAndQuality(int relativeEnergy, AudioQuality audioQuality) {

		// set everything to gray
		for (int u=0; u<=9; u++) {
			// The reset is needed because the code below only ever makes overlays visible; without
			// it a falling level or a quality change would leave earlier overlays lit.
			grayVolumesegments[u].setVisibility(View.VISIBLE);
			greenVolumesegments[u].setVisibility(View.INVISIBLE);
			yellowVolumesegments[u].setVisibility(View.INVISIBLE);
			redVolumesegments[u].setVisibility(View.INVISIBLE);
		}

		// Capping at 100 keeps the count at most 10, so the highest index reached is 9; an input
		// of 130 becomes 100 and lights all ten segments.
		if (relativeEnergy>100) 
			relativeEnergy = 100;
		
		// Integer division drops the remainder, so 9 lights nothing and 99 lights nine. A negative
		// level gives zero or less, the loops below do not run, and the bar stays all gray.
		int numberOfSegments = relativeEnergy/10;

		// Only one of these branches matches a given quality; a value none of them tests leaves
		// the whole bar gray.
		if (audioQuality == AudioQuality.OK) {
			for (int t=0; t<=(numberOfSegments-1); t++)
				greenVolumesegments[t].setVisibility(View.VISIBLE);
		} 

		// Same count of segments as the OK case, drawn with the yellow layer instead of green.
		if (audioQuality == AudioQuality.tooSoft) {
			for (int t=0; t<=(numberOfSegments-1); t++) {
				yellowVolumesegments[t].setVisibility(View.VISIBLE);
			}
		}

		// tooLoud and tooNoisy share the red layer, so the bar alone does not tell these two
		// qualities apart.
		if (audioQuality == AudioQuality.tooLoud || audioQuality == AudioQuality.tooNoisy) {
			for (int t=0; t<=(numberOfSegments-1); t++) {
				redVolumesegments[t].setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Gives each of the forty images its own id from SDKResources, one per segment index and
	 * colour, so each can be found by id once the meter is in a view hierarchy.
	 */
	private void assignIDs(Context context) {
        grayVolumesegments[0].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_0_grey);
        grayVolumesegments[1].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_1_grey);
        grayVolumesegments[2].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_2_grey);
        grayVolumesegments[3].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_3_grey);
        grayVolumesegments[4].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_4_grey);
        grayVolumesegments[5].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_5_grey);
        grayVolumesegments[6].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_6_grey);
        grayVolumesegments[7].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_7_grey);
        grayVolumesegments[8].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_8_grey);
        grayVolumesegments[9].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_9_grey);
        greenVolumesegments[0].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_0_green);
        greenVolumesegments[1].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_1_green);
        greenVolumesegments[2].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_2_green);
        greenVolumesegments[3].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_3_green);
        greenVolumesegments[4].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_4_green);
        greenVolumesegments[5].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_5_green);
        greenVolumesegments[6].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_6_green);
        greenVolumesegments[7].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_7_green);
        greenVolumesegments[8].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_8_green);
        greenVolumesegments[9].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_9_green);
        yellowVolumesegments[0].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_0_yellow);
        yellowVolumesegments[1].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_1_yellow);
        yellowVolumesegments[2].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_2_yellow);
        yellowVolumesegments[3].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_3_yellow);
        yellowVolumesegments[4].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_4_yellow);
        yellowVolumesegments[5].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_5_yellow);
        yellowVolumesegments[6].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_6_yellow);
        yellowVolumesegments[7].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_7_yellow);
        yellowVolumesegments[8].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_8_yellow);
        yellowVolumesegments[9].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_9_yellow);
        redVolumesegments[0].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_0_red);
        redVolumesegments[1].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_1_red);
        redVolumesegments[2].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_2_red);
        redVolumesegments[3].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_3_red);
        redVolumesegments[4].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_4_red);
        redVolumesegments[5].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_5_red);
        redVolumesegments[6].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_6_red);
        redVolumesegments[7].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_7_red);
        redVolumesegments[8].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_8_red);
        redVolumesegments[9].setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_volumemeter_9_red);
	}




}
