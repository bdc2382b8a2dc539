/*
 * Draws the shorter-side square of a bitmap as an anti-aliased circle, then adds a thin
 * translucent black outline on the same circle.
 */
package com.fentetec.mobile.sdk.internal.message

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

internal class RoundedBitmapTransform : BitmapTransformation() {


    /**
     * Keeps the circle and its 1px stroke, which reaches half a pixel outward, within the output
     * bounds.
     */
    private val inset = 1

    override fun transform(source: Bitmap): Bitmap {
        val min = source.width.coerceAtMost(source.height)
        val paint = Paint().apply {
            isAntiAlias = true
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val output = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888)
        val outputCanvas = Canvas(output)

        // The shader has no matrix, so the square shows the source's top-left region. Radii of min
        // exceed half the side, which makes the shape a circle: a 200x120 source gives a 120x120
        // output with the circle spanning 1..119.
        outputCanvas.drawRoundRect(RectF(inset.toFloat(), inset.toFloat(), (min - inset).toFloat(), (min - inset).toFloat()), min.toFloat(), min.toFloat(), paint)

        // Thin semi-transparent outline around the cropped image
        val outlinePaint = Paint().apply {
            color = Color.argb(100, 0, 0, 0)
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = 1.0f
        }

        outputCanvas.drawRoundRect(
            RectF(
                inset.toFloat(),
                inset.toFloat(),
                (min - inset).toFloat(),
                (min - inset).toFloat()
            ),
            min.toFloat(),
            min.toFloat(),
            outlinePaint
        )

        return output
    }
}
