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

import l1.c_2;

/**
 * Binds HomePage views, sending long presses to onLongClick and taps to onClick.
 */
public final class HomePage_ViewBinding implements Unbinder {
    public HomePage_ViewBinding(final HomePage target, View source) {
        // Long presses from five views reach one onLongClick, which must tell them apart by the
        // view passed.
        View view = c_2.b(source, R.id.frameSearchdiv, "field 'frameSearchdiv' and method 'onLongClick'");
        target.frameSearchdiv = c_2.a(view, R.id.frameSearchdiv, "field 'frameSearchdiv'", MaterialCardView.class);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The handler's result is dropped. Returning true consumes the long press, so no
                // click follows it.
                target.onLongClick(v);
                return true;
            }
        });
        target.imageBack = c_2.a(c_2.b(source, R.id.imageBack, "field 'imageBack'"), R.id.imageBack, "field 'imageBack'", ImageView.class);
        View view2 = c_2.b(source, R.id.logoText, "field 'logoText' and method 'onLongClick'");
        target.logoText = c_2.a(view2, R.id.logoText, "field 'logoText'", TextView.class);
        view2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        View view3 = c_2.b(source, R.id.logoImg, "field 'logoImg' and method 'onLongClick'");
        target.logoImg = c_2.a(view3, R.id.logoImg, "field 'logoImg'", ImageView.class);
        view3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        View view4 = c_2.b(source, R.id.btnStyleSetup, "field 'btnStyleSetup' and method 'onClick'");
        // Stored as a plain View without a type cast.
        target.btnStyleSetup = view4;
        // Taps from btnStyleSetup, btnComplete, btnScan and btnInputback share onClick and are
        // told apart by the view.
        view4.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.onClick(v);
            }
        });
        View view5 = c_2.b(source, R.id.btnComplete, "field 'btnComplete' and method 'onClick'");
        target.btnComplete = view5;
        view5.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.onClick(v);
            }
        });
        // Field names and ids differ here: layoutSetView uses R.id.layoutSetupView and drawer uses
        // R.id.homeDrawer.
        target.layoutSetView = c_2.a(c_2.b(source, R.id.layoutSetupView, "field 'layoutSetView'"), R.id.layoutSetupView, "field 'layoutSetView'", HomeLayoutSetupView.class);
        target.drawer = c_2.a(c_2.b(source, R.id.homeDrawer, "field 'drawer'"), R.id.homeDrawer, "field 'drawer'", DrawerLayout.class);
        View view6 = c_2.b(source, R.id.listView, "field 'listView' and method 'onLongClick'");
        target.listView = c_2.a(view6, R.id.listView, "field 'listView'", RecyclerView.class);
        view6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        // homeRelative is kept as a plain View and answers only long presses.
        View view7 = c_2.b(source, R.id.homeRelative, "field 'homeRelative' and method 'onLongClick'");
        target.homeRelative = view7;
        view7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                target.onLongClick(v);
                return true;
            }
        });
        View view8 = c_2.b(source, R.id.btnScan, "field 'btnScan' and method 'onClick'");
        target.btnScan = c_2.a(view8, R.id.btnScan, "field 'btnScan'", ImageView.class);
        view8.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.onClick(v);
            }
        });
        // btnInputback has no field and only forwards taps.
        View view9 = c_2.b(source, R.id.btnInputback, "method 'onClick'");
        view9.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.onClick(v);
            }
        });
    }
}
