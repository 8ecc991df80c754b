/*
 * Connects a HomePage to its inflated layout. The constructor finds each view by id in source,
 * casts it where the field needs a specific type, stores it on target and attaches listeners. Long
 * presses on the search card, logo text, logo image, list and home container all go to
 * target.onLongClick. Taps on the style-setup, complete, scan and input-back buttons go to
 * target.onClick. Each lookup uses findRequiredView, so a missing id throws during construction,
 * and any fields bound before it stay set.
 */
package cn.obsavan.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import cn.obsavan.jusou.R;
import cn.obsavan.page.home.HomeLayoutSetupView;

import com.google.android.material.card.MaterialCardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class HomePage_ViewBinding implements Unbinder {
    public HomePage_ViewBinding(final HomePage target, View source) {
        View view = Utils.findRequiredView(source, R.id.frameSearchdiv, "field 'frameSearchdiv' and method 'onLongClick'");
        target.frameSearchdiv = Utils.castView(view, R.id.frameSearchdiv, "field 'frameSearchdiv'", MaterialCardView.class);
        // Returns true whatever onLongClick does, consuming the press so no click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        // imageBack gets no listener; it is bound only so the page can reach it.
        target.imageBack = Utils.castView(Utils.findRequiredView(source, R.id.imageBack, "field 'imageBack'"), R.id.imageBack, "field 'imageBack'", ImageView.class);
        View view2 = Utils.findRequiredView(source, R.id.logoText, "field 'logoText' and method 'onLongClick'");
        target.logoText = Utils.castView(view2, R.id.logoText, "field 'logoText'", TextView.class);
        // Same routing as the search card: the long press is consumed and the pressed view is
        // passed on.
        view2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.logoImg, "field 'logoImg' and method 'onLongClick'");
        target.logoImg = Utils.castView(view3, R.id.logoImg, "field 'logoImg'", ImageView.class);
        view3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.btnStyleSetup, "field 'btnStyleSetup' and method 'onClick'");
        // Kept as a plain View with no cast, as are btnComplete and homeRelative.
        target.btnStyleSetup = view4;
        // Taps use DebouncingOnClickListener, which drops repeats that arrive before the last one
        // was handled. The long presses above are not debounced.
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'onClick'");
        target.btnComplete = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // layoutSetView and drawer are bound without listeners.
        target.layoutSetView = Utils.castView(Utils.findRequiredView(source, R.id.layoutSetView, "field 'layoutSetView'"), R.id.layoutSetView, "field 'layoutSetView'", HomeLayoutSetupView.class);
        target.drawer = Utils.castView(Utils.findRequiredView(source, R.id.drawer, "field 'drawer'"), R.id.drawer, "field 'drawer'", DrawerLayout.class);
        View view6 = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'onLongClick'");
        target.listView = Utils.castView(view6, R.id.listView, "field 'listView'", RecyclerView.class);
        // The listener sits on the RecyclerView as a whole, not on its items, so onLongClick
        // receives the list view itself.
        view6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        View view7 = Utils.findRequiredView(source, R.id.homeRelative, "field 'homeRelative' and method 'onLongClick'");
        target.homeRelative = view7;
        view7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        // btnScan is both stored and routed to onClick, like the two setup buttons.
        View view8 = Utils.findRequiredView(source, R.id.btnScan, "field 'btnScan' and method 'onClick'");
        target.btnScan = Utils.castView(view8, R.id.btnScan, "field 'btnScan'", ImageView.class);
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // btnInputback is looked up only for its listener and is never stored on target, so
        // onClick is its only link to the page.
        View view9 = Utils.findRequiredView(source, R.id.btnInputback, "method 'onClick'");
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /** The views belong to the page, which drops them with its own view. */
    @Override
    public void unbind() {
    }
}
