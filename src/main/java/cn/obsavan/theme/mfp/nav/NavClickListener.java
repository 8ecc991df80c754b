/*
 * Single shared click listener; it ignores which view was clicked and passes
 * MfpNavView$3$1.INSTANCE to App.Companion.run.
 */
package cn.obsavan.theme.mfp.nav;

import android.view.View;

import cn.obsavan.apps.App;

public final class NavClickListener implements View.OnClickListener {
    public static final NavClickListener INSTANCE = new NavClickListener();

    @Override
    public final void onClick(View v) {
        // reading the field makes sure MfpNavView is initialized
        int marker = MfpNavView.initMarker;
        App.Companion.run(MfpNavView$3$1.INSTANCE);
    }
}
