/*
 * Configures Glide for the whole app: images are cached on disk under cacheDir/image, and network
 * URLs are fetched through an OkHttp client instead of the default loader.
 */
package cn.obsavan.toolutils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.OkHttpClient
import java.io.InputStream
import java.util.concurrent.TimeUnit

@GlideModule
class MyGlide: AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 100 * 1024 * 1024 caps the cache at 104857600 bytes (100 MiB); the Long conversion makes
        // the product the Long the factory takes.
        builder.setDiskCache(DiskLruCacheFactory(context.cacheDir.absolutePath + "/image", 100 * 1024 * 1024.toLong()))
    }

    override fun registerComponents(
        context: Context, glide: Glide,
        registry: Registry
    ) {
        val client: OkHttpClient = try {
            val b = OkHttpClient.Builder()
            b.connectTimeout(20, TimeUnit.SECONDS)
            b.readTimeout(20, TimeUnit.SECONDS)
            b.build()
        } catch (e: Exception) {
            // Any failure while building the client is rethrown unchecked, so Glide setup fails
            // before the loader is replaced.
            throw RuntimeException(e)
        }
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }
}
