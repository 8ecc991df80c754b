/*
 * Serves as one shared callback object whose behavior is picked by the type code given to the
 * constructor, with preset instances kept as static constants. Its main job is c(Bundle), which
 * rebuilds a value from a Bundle by switching on type and reading entries under fixed keys. The
 * other interface methods ignore their arguments, except two: invoke hands the listener it
 * receives an unexpected-error ExoPlaybackException wrapping an ExoTimeoutException, and accept
 * calls b() on its argument.
 */
package cn.obsavan.ativitity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.f;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.q_2;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.BundleableUtil;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.w;
import com.google.common.primitives.Ints;

import e6.f0_2;
import e6.g0_2;

import adapter.ListAdapter;
import java.util.ArrayList;

import w6.n_2;

import z5.g_2;

public final class BundleCreator implements ListAdapter.OnItemLongClickListener, f.a_2, ListenerSet.Event, Consumer, g_2.a_2 {
    public static final BundleCreator defaultCreator = new BundleCreator(0);
    public static final BundleCreator eightCreator = new BundleCreator(8);
    public static final BundleCreator intTripleCreator = new BundleCreator(1);
    public static final BundleCreator mediaItemCreator = new BundleCreator(3);
    public static final BundleCreator playlistCreator = new BundleCreator(7);
    public static final BundleCreator sixCreator = new BundleCreator(6);
    public static final BundleCreator twoCreator = new BundleCreator(2);
    /**
     * Chooses the branch taken in c(Bundle). Types without a case of their own, including the
     * presets 0, 2, 6 and 8, all fall to the default branch.
     */
    public final int type;

    public BundleCreator(int type) {
        this.type = type;
    }

    @Override
    public f c(Bundle bundle) {
        switch (this.type) {
            case 1:
                // Each of the three ints defaults to 0 when its key is absent, so an empty Bundle
                // yields all zeros.
                return new i_2(bundle.getInt(i_2.a(0), 0), bundle.getInt(i_2.a(1), 0), bundle.getInt(i_2.a(2), 0));
            case 3:
                q_2.i_2.a_2 requestBuilder = new q_2.i_2.a_2();
                // Missing keys leave the matching builder field null rather than failing.
                requestBuilder.a = (Uri) bundle.getParcelable(q_2.i_2.a(0));
                requestBuilder.b = bundle.getString(q_2.i_2.a(1));
                requestBuilder.c = bundle.getBundle(q_2.i_2.a(2));
                return new q_2.i_2(requestBuilder, null);
            case 4:
                w.b_2 defaultFlags = w.b_2.b;
                // Integer.toString(0, 36) is just the key "0". A missing list returns the shared
                // w.b_2.b instead of a new object.
                ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList(Integer.toString(0, 36));
                if (integerArrayList == null) {
                    return w.b_2.b;
                }
                FlagSet.Builder builder = new FlagSet.Builder();
                // Each stored int is added as one flag, so a list of [3, 5] gives a FlagSet
                // holding 3 and 5.
                for (int i = 0; i < integerArrayList.size(); i++) {
                    builder.add(integerArrayList.get(i).intValue());
                }
                return new w.b_2(builder.build(), null);
            case 7:
                g0_2 defaultGroups = g0_2.d;
                ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
                // No list here means a new g0_2 built with no arguments, not the shared g0_2.d.
                if (parcelableArrayList == null) {
                    return new g0_2();
                }
                return new g0_2((f0_2[]) BundleableUtil.fromBundleList(f0_2.f, parcelableArrayList).toArray(new f0_2[0]));
            default:
                // Both the nested group Bundle and the int array are required. checkNotNull throws
                // if either key is missing, so a bad Bundle fails here rather than later.
                Bundle groupBundle = (Bundle) Assertions.checkNotNull(bundle.getBundle(n_2.a(0)));
                f0_2 group = (f0_2) ((z4.f0_2) f0_2.f).c(groupBundle);
                return new n_2(group, Ints.a((int[]) Assertions.checkNotNull(bundle.getIntArray(n_2.a(1)))));
        }
    }

    @Override
    public boolean a(ListAdapter adapter, View view, int position) {
        int ignored = BookmarkEditorActivity.DEFAULT_FOLDER;
        return false;
    }

    @Override
    public void invoke(Object obj) {
        int ignored = k_2.g0;
        ((w.d_2) obj).onPlayerError(ExoPlaybackException.createForUnexpected(new ExoTimeoutException(1), 1003));
    }

    @Override
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.drm.c_2.a_2) obj).b();
    }

    @Override
    public boolean d(int first, int second, int third, int fourth, int fifth) {
        g_2.a_2 ignored = g_2.b;
        return false;
    }
}
