/*
 * Wires the views of an inflated layout to MkVarElementToolsView: each id is looked up under
 * source, cast to its widget type and stored in a target field. Eight of the views also get a
 * click listener that forwards to target.onClick(v). btnBack, btnMore, btnEdit and btnPatent only
 * take clicks, and no field keeps them. All lookups run once, in the constructor, so the fields
 * are filled before it returns.
 */
package cn.obsavan.page.ivue.e2ElementEqTools;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.WebProgress;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class MkVarElementToolsView_ViewBinding implements Unbinder {
    /**
     * findRequiredView throws IllegalStateException with the quoted description when an id is
     * missing from source. castView throws the same exception when the view found is not of the
     * given class. So a layout that lacks any of these ids, or holds the wrong widget type, fails
     * here instead of leaving a null field.
     */
    public MkVarElementToolsView_ViewBinding(final MkVarElementToolsView target, View source) {
        target.mProgress = Utils.castView(Utils.findRequiredView(source, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'", WebProgress.class);
        View view = Utils.findRequiredView(source, R.id.btnSelect, "field 'btnSelect' and method 'onClick'");
        target.btnSelect = Utils.castView(view, R.id.btnSelect, "field 'btnSelect'", TextView.class);
        // DebouncingOnClickListener drops a repeat click that arrives before the library
        // re-enables clicks. All eight listeners call the same target.onClick, so the passed view
        // v is the only thing that tells which one was clicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The layout id is ttItem but the field it fills is ttItemName; the descriptions name
        // both, so a failure message points at the field.
        view = Utils.findRequiredView(source, R.id.ttItem, "field 'ttItemName' and method 'onClick'");
        target.ttItemName = Utils.castView(view, R.id.ttItem, "field 'ttItemName'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.frameWebview = Utils.castView(Utils.findRequiredView(source, R.id.frameWebview, "field 'frameWebview'"), R.id.frameWebview, "field 'frameWebview'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle' and method 'onClick'");
        target.ttTitle = Utils.castView(view, R.id.ttTitle, "field 'ttTitle'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ttSelectCode = Utils.castView(Utils.findRequiredView(source, R.id.ttSelectCode, "field 'ttSelectCode'"), R.id.ttSelectCode, "field 'ttSelectCode'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnType, "field 'btnType' and method 'onClick'");
        target.btnType = Utils.castView(view, R.id.btnType, "field 'btnType'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.listSelectElement = Utils.castView(Utils.findRequiredView(source, R.id.listSelectElement, "field 'listSelectElement'"), R.id.listSelectElement, "field 'listSelectElement'", CodeFormatListView.class);
        target.frameElement = Utils.castView(Utils.findRequiredView(source, R.id.frameElement, "field 'frameElement'"), R.id.frameElement, "field 'frameElement'", LinearLayout.class);
        // From here on the views are looked up only to attach the click forwarder; the local
        // variable is reused and no field keeps them.
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnMore, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnEdit, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPatent, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /** The views belong to the view, which drops them with itself. */
    @Override
    public void unbind() {
    }
}
