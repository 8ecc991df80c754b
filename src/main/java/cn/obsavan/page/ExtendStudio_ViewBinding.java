/*
 * Wires an ExtendStudio page to its inflated layout. The constructor finds each view by id in
 * source, casts it to the field's type and stores it on target, then hooks six buttons so their
 * clicks all reach target.click. Every lookup uses findRequiredView, so a layout missing any of
 * these ids throws during construction, with the quoted field or method name in the error. The
 * binding must be built after the layout is inflated and before target uses any of these fields.
 */
package cn.obsavan.page;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class ExtendStudio_ViewBinding implements Unbinder {
    public ExtendStudio_ViewBinding(final ExtendStudio target, View source) {
        target.studioDrawer = Utils.castView(Utils.findRequiredView(source, R.id.studioDrawer, "field 'studioDrawer'"), R.id.studioDrawer, "field 'studioDrawer'", DrawerLayout.class);
        target.listFile = Utils.castView(Utils.findRequiredView(source, R.id.listFile, "field 'listFile'"), R.id.listFile, "field 'listFile'", TreeFileList.class);
        target.contentFrame = Utils.castView(Utils.findRequiredView(source, R.id.contentFrame, "field 'contentFrame'"), R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
        target.ttPath = Utils.castView(Utils.findRequiredView(source, R.id.ttPath, "field 'ttPath'"), R.id.ttPath, "field 'ttPath'", TextView.class);
        // The ttName field is bound to the view with id ttTitle, not to an id named after the
        // field.
        target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttName'"), R.id.ttTitle, "field 'ttName'", TextView.class);
        // Stored as a plain View, so no cast is done and any view type is accepted.
        target.headXian = Utils.findRequiredView(source, R.id.headxian, "field 'headXian'");
        View view = Utils.findRequiredView(source, R.id.btnJianEditMode, "field 'btnJianEditMode' and method 'click'");
        target.btnJianEditMode = Utils.castView(view, R.id.btnJianEditMode, "field 'btnJianEditMode'", ImageView.class);
        // DebouncingOnClickListener drops repeat clicks that arrive before the previous one has
        // been handled, so a fast double tap calls click once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        // The remaining five buttons are looked up only for their listeners and are not stored on
        // target. click receives the tapped view and must use it to tell them apart.
        View btnFileLocaltion = Utils.findRequiredView(source, R.id.btnFileLocaltion, "method 'click'");
        btnFileLocaltion.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        View btnMenu = Utils.findRequiredView(source, R.id.btnMenu, "method 'click'");
        btnMenu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        View btnRun = Utils.findRequiredView(source, R.id.btnRun, "method 'click'");
        btnRun.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        View btnSave = Utils.findRequiredView(source, R.id.btnSave, "method 'click'");
        btnSave.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        View btnMore = Utils.findRequiredView(source, R.id.btnMore, "method 'click'");
        btnMore.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
    }

    /** The views belong to the page, which drops them with its own view. */
    @Override
    public void unbind() {
    }

}
