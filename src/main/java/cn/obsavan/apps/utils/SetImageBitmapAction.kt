package cn.obsavan.apps.utils

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Deferred setter: the bitmap is applied to imageView only when invoked.
 */
class SetImageBitmapAction(private val imageView: ImageView, private val resource: Bitmap) :
    () -> Unit {
    override fun invoke() {
        imageView.setImageBitmap(resource)
    }

}
