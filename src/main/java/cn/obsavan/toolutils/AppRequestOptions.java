/*
 * Subclass of d_2 from Glide's request package. Nearly every override calls the superclass version
 * and casts the result back to AppRequestOptions, so a chain of option calls keeps this type. If a
 * superclass method returned some other type, the cast would throw ClassCastException.
 * GlideRequests converts every options object it receives to this type.
 */
package cn.obsavan.toolutils;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.i_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.a_2;
import com.bumptech.glide.request.d_2;

import n3.b_2;
import n3.c_2;
import n3.g_2;

public final class AppRequestOptions extends d_2 {

    /**
     * Public typed entry to super.a; GlideRequests.i calls it on a new AppRequestOptions, passing
     * options that are not already of this type.
     */
    public AppRequestOptions applyOptions(com.bumptech.glide.request.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public a_2 a(com.bumptech.glide.request.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public a_2 c() {
        return (AppRequestOptions) super.c();
    }

    /**
     * clone goes through e_4 rather than Object.clone, so cloning takes the same path as e_4.
     */
    @Override
    public Object clone() {
        return (AppRequestOptions) super.e_4();
    }

    @Override
    public a_2 d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public a_2 e_4() {
        return (AppRequestOptions) super.e_4();
    }

    @Override
    public a_2 f(Class cls) {
        return (AppRequestOptions) super.f(cls);
    }

    @Override
    public a_2 h(i_2 strategy) {
        return (AppRequestOptions) super.h(strategy);
    }

    @Override
    public a_2 i( DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.i(downsampleStrategy);
    }

    @Override
    public a_2 j(int value) {
        return (AppRequestOptions) super.j(value);
    }

    @Override
    public a_2 k() {
        return (AppRequestOptions) super.k();
    }

    /**
     * Unlike the other overrides, m does not call super: it sets the inherited field t to true and
     * returns this.
     */
    @Override
    public a_2 m() {
        this.t = true;
        return this;
    }

    @Override
    public a_2 n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public a_2 o() {
        return (AppRequestOptions) super.o();
    }

    @Override
    public a_2 p() {
        return (AppRequestOptions) super.p();
    }

    @Override
    public a_2 r(int width, int height) {
        return (AppRequestOptions) super.r(width, height);
    }

    @Override
    public a_2 s( Drawable drawable) {
        return (AppRequestOptions) super.s(drawable);
    }

    @Override
    public a_2 t( Priority priority) {
        return (AppRequestOptions) super.t(priority);
    }

    @Override
    public a_2 v( c_2 option,  Object value) {
        return (AppRequestOptions) super.v(option, value);
    }

    @Override
    public a_2 w( b_2 key) {
        return (AppRequestOptions) super.w(key);
    }

    @Override
    public a_2 x(boolean z) {
        return (AppRequestOptions) super.x(z);
    }

    @Override
    public a_2 A(g_2 transformation) {
        // A goes to B with true as the second argument, not to super.A.
        return (AppRequestOptions) B(transformation, true);
    }

    @Override
    public a_2 C(boolean z) {
        return (AppRequestOptions) super.C(z);
    }
}
