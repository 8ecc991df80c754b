package cn.obsavan.toolutils

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.IOException

object ImageLoader {
    @SuppressLint("CheckResult")
    fun loadImage(view: ImageView, path: String) {
        view.setImageResource(android.R.color.black)
        val ctx = view.context
        var img: RequestBuilder<*>
        if (path.startsWith("img:")) {
            val st = path.substring(4)
            // getIdentifier returns 0 when no mipmap has this name.
            val id = ctx.resources.getIdentifier(st, "mipmap", ctx.packageName)
            if(id != 0){
                view.setImageResource(id)
                return
            }

            var exi = false
            var st1: String? = "png/${st}.png"
            run {
                ctx.assets.run {
                    try {
                        // For "img:a/b" the dir is "png/a" and st1 becomes "b.png", so subfolders
                        // of png are listed too.
                        var dir = StringUtils.substringBeforeLast(st1, "/")
                        if (dir == null) {
                            dir = ""
                        } else {
                            st1 = StringUtils.substringAfterLast(st1!!, "/")
                        }
                        // Only an exact match of a listed file name counts; a listing failure is
                        // printed and leaves exi false.
                        val ff1 = this.list(dir)!!
                        ff1.forEach {
                            val st2 = st1!!.trim()
                            if (it == st2) {
                                exi = true
                                return@run
                            }
                        }
                    }catch (e: IOException){
                        e.printStackTrace()
                    }
                }
            }
            if(exi){
                img = Glide.with(ctx)
                    .load("file:///android_asset/png/${st}.png")
            }else{
                img = Glide.with(ctx)
                    .asDrawable()
                    .load(path)
            }
        }else {
            val urlPath = if (path.startsWith("file://")) path else null
            var base64: Bitmap? = null
            // A decode failure is printed and leaves base64 null, so the raw path string is loaded
            // instead.
            if (path.startsWith("data:image/")) {
                try {
                    base64 = Base64.decode(StringUtils.substringAfterFirst(path, ";base64,"), Base64.DEFAULT).run {
                        BitmapFactory.decodeByteArray(this, 0, this.size)
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            img = Glide.with(ctx)
                .asDrawable()
                .load(urlPath ?: base64 ?: path)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
        }
        img.into(view)
    }

    fun setTintColor(imageView: View?, color: Int) {
        // The view must be a non-null ImageView or the cast throws.
        val imageView = imageView as ImageView
        val colorStateList = ColorStateList.valueOf(color)
        imageView.imageTintList = colorStateList
    }
}
