package cn.obsavan.page;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;

import l1.c_2;

/**
 * Binds views from source onto ExtendStudio fields and routes every button tap to its click
 * method.
 */
public final class ExtendStudio_ViewBinding implements Unbinder {
    public ExtendStudio_ViewBinding(final ExtendStudio target, View source) {
        // The quoted strings name the field or method for each lookup, so keep them matched when
        // renaming.
        target.studioDrawer = c_2.a(c_2.b(source, R.id.studioDrawer, "field 'studioDrawer'"), R.id.studioDrawer, "field 'studioDrawer'", DrawerLayout.class);
        target.listFile = c_2.a(c_2.b(source, R.id.listFile, "field 'listFile'"), R.id.listFile, "field 'listFile'", TreeFileList.class);
        target.contentFrame = c_2.a(c_2.b(source, R.id.contentFrame, "field 'contentFrame'"), R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
        target.ttPath = c_2.a(c_2.b(source, R.id.ttPath, "field 'ttPath'"), R.id.ttPath, "field 'ttPath'", TextView.class);
        // The field ttName binds to R.id.ttTitle, so the field and id names differ.
        target.ttName = c_2.a(c_2.b(source, R.id.ttTitle, "field 'ttName'"), R.id.ttTitle, "field 'ttName'", TextView.class);
        // headXian is stored as a plain View with no cast.
        target.headXian = c_2.b(source, R.id.headxian, "field 'headXian'");
        // The same view is stored in the field and also given the listener.
        View view = c_2.b(source, R.id.btnJianEditMode, "field 'btnJianEditMode' and method 'click'");
        target.btnJianEditMode = c_2.a(view, R.id.btnJianEditMode, "field 'btnJianEditMode'", ImageView.class);
        view.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                // All six buttons share target.click, which must tell them apart by the view
                // passed in.
                target.click(v);
            }
        });
        // The remaining buttons get only a listener and no field.
        View btnFileLocaltion = c_2.b(source, R.id.btnFileLocaltion, "method 'click'");
        btnFileLocaltion.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.click(v);
            }
        });
        View btnMenu = c_2.b(source, R.id.btnMenu, "method 'click'");
        btnMenu.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.click(v);
            }
        });
        View btnRun = c_2.b(source, R.id.btnRun, "method 'click'");
        btnRun.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.click(v);
            }
        });
        View btnSave = c_2.b(source, R.id.btnSave, "method 'click'");
        btnSave.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.click(v);
            }
        });
        View btnMore = c_2.b(source, R.id.btnMore, "method 'click'");
        btnMore.setOnClickListener(new l1.b_2() {
            @Override
            public void a(View v) {
                target.click(v);
            }
        });
    }
}
