package image.decode

import android.graphics.ImageDecoder

internal object SubsampleDecoderListener :
    ImageDecoder.OnHeaderDecodedListener {

    /**
     * A sample size of 2 halves each side, so 4000x3000 decodes to 2000x1500.
     */
    override fun onHeaderDecoded(
        decoder: ImageDecoder,
        info: ImageDecoder.ImageInfo,
        source: ImageDecoder.Source
    ) {
        // Decode at half resolution into a mutable bitmap.
        decoder.setTargetSampleSize(2)
        decoder.setMutableRequired(true)
    }
}
