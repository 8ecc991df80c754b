/*
 * Loads picUrl as a bitmap with Glide, saves it as a PNG under the app's external "tmp" folder and
 * opens the system share chooser for it. All work after loading runs inside the CustomTarget
 * callback, so nothing happens if the load fails or is cleared first.
 */
package cn.obsavan.apps.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.RequestBuilder
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import app.tasks.HostContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

@Suppress("SpellCheckingInspection")
class ShareImageAction(
    val picUrl:String
):((HostContext)->Unit){
    override fun invoke(r: HostContext) {
        val request: RequestBuilder<Bitmap> = Glide.with(r).asBitmap()
        request.load(picUrl)
        request.into(object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                ) {
                    try {
                        val outputStream = ByteArrayOutputStream()
                        resource.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        val inputStream: InputStream =
                            ByteArrayInputStream(outputStream.toByteArray())
                        // The fixed name "image" means each share overwrites the previous file. If
                        // getExternalFilesDir returns null, !! throws and the catch below reports
                        // it.
                        val path = r.getExternalFilesDir("tmp")!!.path+"/image"
                        FileIOUtils.writeFileFromIS(path, inputStream)
                        // Whether the file exists, not the write call's result, decides if sharing
                        // goes ahead; otherwise an error string is shown.
                        if(FileUtils.isFileExists(path)){
                            val file = File(path)
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "image/*"
                            val uri = UriUtils.file2Uri(file)
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            r.startActivity(Intent.createChooser(intent, ""))
                        }else{
                            App.echoResource(R.string.错误)
                        }
                    }catch (e:Exception){
                        // Any exception, including the missing-directory case, is logged and its
                        // text shown through DiaUtils.showText.
                        e.printStackTrace()
                        DiaUtils.showText(e.toString())
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }

}
