/*
 * A Glide target that, once a bitmap arrives, writes it as PNG to path and then shows it in
 * imageView. The bytes pass through an in-memory buffer into FileIOUtils, and the view update is
 * posted through App.runOnUi.
 */
package cn.obsavan.apps.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import cn.obsavan.apps.App
import com.blankj.utilcode.util.FileIOUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

class SaveBitmapTarget(
    private val path:String,
    val imageView: ImageView
):com.bumptech.glide.request.target.CustomTarget<Bitmap>(){
        override fun onResourceReady(
            resource: Bitmap,
            transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
        ) {
            val outputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality of 100 has no effect on the bytes.
            resource.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            val inputStream: InputStream =
                ByteArrayInputStream(outputStream.toByteArray())
            FileIOUtils.writeFileFromIS(path, inputStream)
            App.runOnUi { imageView.setImageBitmap(resource) }

        }

        override fun onLoadCleared(placeholder: Drawable?) {

        }

}
