package qrcode

import android.graphics.Bitmap
import com.google.zxing.LuminanceSource

/** A bitmap's grey levels, row by row, for ZXing to binarize. */
class BitmapLuminanceSource(bitmap: Bitmap) : LuminanceSource(bitmap.width, bitmap.height) {
    private val luminances = ByteArray(width * height)

    init {
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val p = pixels[i]
            val r = p shr 16 and 0xff
            val g = p shr 8 and 0xff
            val b = p and 0xff
            luminances[i] = ((r + 2 * g + b) / 4).toByte()
        }
    }

    override fun getRow(y: Int, row: ByteArray?): ByteArray {
        val out = if (row == null || row.size < width) ByteArray(width) else row
        System.arraycopy(luminances, y * width, out, 0, width)
        return out
    }

    override fun getMatrix(): ByteArray = luminances
}
