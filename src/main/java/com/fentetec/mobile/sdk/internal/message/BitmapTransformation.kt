/*
 * Declares a single transform step that maps a source Bitmap to a result.
 */
package com.fentetec.mobile.sdk.internal.message

import android.graphics.Bitmap

internal abstract class BitmapTransformation {
    abstract fun transform(source: Bitmap): Bitmap
}
