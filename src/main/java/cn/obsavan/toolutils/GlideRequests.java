/*
 * Subclass of g_2 from Glide's root package whose overrides hand back GlideRequest objects. Every
 * options object is converted to AppRequestOptions before it is passed on. f(Uri), loadAny and
 * loadString each take a request from c(), call one load method on it and return that same
 * request.
 */
package cn.obsavan.toolutils;

import a4.f;
import a4.k_2;
import a4.l_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.g_2;
import com.bumptech.glide.request.d_2;

public class GlideRequests extends g_2 {

    public GlideRequests(com.bumptech.glide.c_2 glide, f lifecycle, k_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, new l_2(), glide.h, context);
    }

    @Override
    public GlideRequest<Bitmap> b() {
        return (GlideRequest) super.b();
    }

    @Override
    public com.bumptech.glide.f c() {
        return (GlideRequest) super.c();
    }

    @Override
    public void i(d_2 options) {
        // Options of any other d_2 type are applied onto a new AppRequestOptions, so super.i only
        // ever receives that subclass.
        if (!(options instanceof AppRequestOptions))
            options = new AppRequestOptions().applyOptions(options);
        super.i(options);
    }

    @Override
    public com.bumptech.glide.f a(Class resourceClass) {
        // Each call builds a new GlideRequest from the fields a and b and this instance.
        return new GlideRequest<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public com.bumptech.glide.f d()
    {
        return (GlideRequest) a(y3.c_2.class).a(g_2.m);
    }

    @Override
    public com.bumptech.glide.f f(Uri uri) {
        com.bumptech.glide.f request = c();
        request.K(uri);
        return (GlideRequest) request;
    }

    public GlideRequest<Drawable> loadAny(Object arg) {
        com.bumptech.glide.f request = c();
        request.L(arg);
        return (GlideRequest<Drawable>) request;
    }

    public GlideRequest<Drawable> loadString(final String url) {
        com.bumptech.glide.f request = c();
        request.M(url);
        return (GlideRequest<Drawable>) request;
    }

}
