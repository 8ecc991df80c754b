package imageurl

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

/**
 * An image address for Glide whose disk and memory cache key is worked out by the caller from the
 * address, so the same picture is found again under another query string or host.
 */
class LazyUrl(
    url: String?,
    headers: Headers = Headers.DEFAULT,
    private val getCustomCacheKey: (String) -> String?
) : GlideUrl(url ?: "", headers) {
    override fun getCacheKey(): String = getCustomCacheKey(toStringUrl()) ?: toStringUrl()
}
