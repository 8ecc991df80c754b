package qrcode

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.Result

/** Reads a QR or bar code from a binarized image; null when none is found. */
class QrCodeReader private constructor() {
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8"))
    }

    @Synchronized
    fun decode(bitmap: BinaryBitmap): Result? = try {
        reader.decodeWithState(bitmap)
    } catch (e: ReaderException) {
        null
    } finally {
        reader.reset()
    }

    companion object {
        @get:JvmName("lazyInstance")
        private val instance by lazy { QrCodeReader() }

        @JvmStatic
        fun getInstance(): QrCodeReader = instance
    }
}
