/*
 * Draws its image cropped to a circle. onMeasure squares the view to its smaller side and stores
 * half of that as radius. onDraw then paints a circle of that radius filled by a BitmapShader made
 * from the drawable. Drawables that are not bitmaps are first rendered into a bitmap, and any
 * exception while drawing swaps in pic_error.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import cn.obsavan.jusou.R

class CircleImageView(context: Context?, attrs: AttributeSet?) : AppCompatImageView(context!!, attrs) {
    private var paint: Paint? = null
    private var scale = 0f
    private var radius = 0
    override fun onDraw(canvas: Canvas) {
        try {
            val drawable = drawable ?: return
            paint = Paint()
            var bigmap: Bitmap? = null
            if (drawable is BitmapDrawable)
                bigmap = drawable.bitmap
            else {
                val width = drawable.intrinsicWidth
                val height = drawable.intrinsicHeight
                if (width != 0 && height != 0) {
                    val newmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888)
                    // This local canvas shadows the onDraw parameter only inside this block and
                    // draws onto the new bitmap.
                    val canvas = Canvas(newmap)
                    drawable.setBounds(0, 0, width, height)
                    drawable.draw(canvas)
                    bigmap = newmap
                }
            }
            if (bigmap == null) {
                return
            }
            val shader = BitmapShader(bigmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP)
            // The bitmap is scaled so its shorter side equals the diameter. For example, radius 40
            // and a 200x400 bitmap give 80/200 = 0.4, which makes it 80x160. With no translation,
            // the circle shows its top-left 80x80.
            scale = radius * 2.0f / Math.min(bigmap.height,
                    bigmap.width)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            shader.setLocalMatrix(matrix)
            paint!!.shader = shader
            canvas.drawCircle(radius.toFloat(), radius.toFloat(), radius.toFloat(),
                    paint!!)
        } catch (e: Exception) {
            e.printStackTrace()
            setImageResource(R.mipmap.pic_error)
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, a 120x80 measure becomes 80x80 with radius 40. Radius stays 0 until a
        // measure pass has run.
        val te = Math.min(measuredWidth, measuredHeight)
        radius = te / 2
        setMeasuredDimension(te, te)
    }
}
