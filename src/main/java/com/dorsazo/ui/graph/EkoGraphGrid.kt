/*
 * Draws the grid behind the graph: a background fill, thin lines at every small box and thick
 * lines at every fifth one. The colours are chosen from the current night mode on each draw. Box
 * size comes from the width alone, so boxes are square and the number of rows follows from the
 * height. Thin lines are drawn before thick ones so the thick lines lie on top.
 */
package com.dorsazo.ui.graph

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.floor

class EkoGraphGrid: View
{
    // Number of big boxes across the width; each one holds SMALL_BOXES_PER_BIG_BOX small boxes.
    var columns = 16
    // These are start values only; checkDarkTheme overwrites all three colours before each draw.
    private var gridThinColor = Color.rgb(247, 248, 249)
    private var gridThickColor = Color.rgb(231, 234, 237)
    private var gridBgColor = Color.WHITE
    private val lineWidth: Float = context.resources.getDimension(R.dimen.plot_line_weight)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    // Both pencils share one stroke width and differ only in colour; selectLinePainter builds a
    // new Paint for every line drawn.
    private fun gridPencil(): Paint
    {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = gridThickColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth
        return paint
    }

    private fun gridPencilSmall(): Paint
    {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = gridThinColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth
        return paint
    }

    // A night value other than NO, UNDEFINED or YES throws IllegalStateException, and the
    // exception escapes onDraw.
    private fun checkDarkTheme()
    {
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode)
        {
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED ->
            {
                gridBgColor = Color.WHITE
                gridThinColor = Color.rgb(230, 231, 232)
                gridThickColor = Color.rgb(210, 211, 212)
            }

            Configuration.UI_MODE_NIGHT_YES ->
            {
                gridBgColor = Color.BLACK
                gridThinColor = Color.rgb(80, 80, 80)
                gridThickColor = Color.rgb(120, 120, 120)
            }

            else ->
            {
                throw IllegalStateException("The Grid doesn't know for sure if light or dark theme should be applied")
            }
        }
    }

    private fun selectLinePainter(index: Int): Paint
    {
        // Indexes 0, 5, 10 and so on get the thick colour; all other indexes get the thin one.
        return if (index % SMALL_BOXES_PER_BIG_BOX == 0) gridPencil() else gridPencilSmall()
    }

    private fun addLines(canvas: Canvas)
    {
        // Example: a width of 800 with 16 columns gives 800 / 80 = 10 px per small box, and a
        // height of 455 then gives rows = 45.
        val spacing = width.toFloat() / (columns * SMALL_BOXES_PER_BIG_BOX)
        val rows = floor(height / spacing).toInt()
        // The first pass draws only thin lines, skipping multiples of five.
        for (x in 0..columns * SMALL_BOXES_PER_BIG_BOX step 1) {
            if (x % SMALL_BOXES_PER_BIG_BOX != 0) {
                canvas.drawLine(x * spacing, 0f, x * spacing, height.toFloat(), selectLinePainter(x))
            }
        }
        for (y in 0..rows * SMALL_BOXES_PER_BIG_BOX step 1) {
            if (y % SMALL_BOXES_PER_BIG_BOX != 0) {
                canvas.drawLine(0f, y * spacing, width.toFloat(), y * spacing, selectLinePainter(y))
            }
        }

        // The second pass draws thick lines at every fifth small-box index so they cover the thin
        // ones; with 16 columns and 10 px spacing they fall at x = 0, 50, 100 ... 800.
        for (x in 0..columns step 1) {
            val i = x * SMALL_BOXES_PER_BIG_BOX
            if (i % SMALL_BOXES_PER_BIG_BOX == 0) {
                canvas.drawLine(i * spacing, 0f, i * spacing, height.toFloat(), selectLinePainter(i))
            }
        }
        for (y in 0..rows step 1) {
            val i = y * SMALL_BOXES_PER_BIG_BOX
            if (i % SMALL_BOXES_PER_BIG_BOX == 0) {
                canvas.drawLine(0f, i * spacing, width.toFloat(), i * spacing, selectLinePainter(i))
            }
        }
    }

    override fun onDraw(canvas: Canvas?)
    {
        super.onDraw(canvas)
        // Colours are re-read on every draw, so a theme change shows at the next redraw.
        checkDarkTheme()
        canvas?.drawColor(gridBgColor)
        addLines(canvas!!)
    }

    companion object
    {
        // Sets how many small boxes make up a big box, and so which lines are thick.
        const val SMALL_BOXES_PER_BIG_BOX = 5
    }
}
