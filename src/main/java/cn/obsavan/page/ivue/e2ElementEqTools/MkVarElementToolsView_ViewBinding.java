package cn.obsavan.page.ivue.e2ElementEqTools;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.obsavan.jusou.R;
import cn.obsavan.page.ivue.WebProgress;

import l1.b_2;
import l1.c_2;

/**
 * Wires layout views into MkVarElementToolsView fields and sends clicks on eight of them to its
 * one onClick, which has to tell them apart by view id.
 */
public final class MkVarElementToolsView_ViewBinding implements Unbinder {
    public MkVarElementToolsView_ViewBinding(final MkVarElementToolsView target, View source) {
        target.mProgress = c_2.a(c_2.b(source, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'", WebProgress.class);
        // The same view reference is stored in the field and given the listener, so the click
        // handler is attached to the very view kept in btnSelect.
        View view = c_2.b(source, R.id.btnSelect, "field 'btnSelect' and method 'onClick'");
        target.btnSelect = c_2.a(view, R.id.btnSelect, "field 'btnSelect'", TextView.class);
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
        // The layout id is ttItem while the field is ttItemName; renaming either side must keep
        // this pairing.
        view = c_2.b(source, R.id.ttItem, "field 'ttItemName' and method 'onClick'");
        target.ttItemName = c_2.a(view, R.id.ttItem, "field 'ttItemName'", TextView.class);
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
        target.frameWebview = c_2.a(c_2.b(source, R.id.frameWebview, "field 'frameWebview'"), R.id.frameWebview, "field 'frameWebview'", FrameLayout.class);
        view = c_2.b(source, R.id.ttTitle, "field 'ttTitle' and method 'onClick'");
        target.ttTitle = c_2.a(view, R.id.ttTitle, "field 'ttTitle'", TextView.class);
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
        target.ttSelectCode = c_2.a(c_2.b(source, R.id.ttSelectCode, "field 'ttSelectCode'"), R.id.ttSelectCode, "field 'ttSelectCode'", TextView.class);
        view = c_2.b(source, R.id.btnType, "field 'btnType' and method 'onClick'");
        target.btnType = c_2.a(view, R.id.btnType, "field 'btnType'", TextView.class);
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
        target.listSelectElement = c_2.a(c_2.b(source, R.id.listSelectElement, "field 'listSelectElement'"), R.id.listSelectElement, "field 'listSelectElement'", CodeFormatListView.class);
        target.frameElement = c_2.a(c_2.b(source, R.id.frameElement, "field 'frameElement'"), R.id.frameElement, "field 'frameElement'", LinearLayout.class);
        // btnBack, btnMore, btnEdit and btnPatent get no field; they are looked up only to attach
        // the click handler, so onClick is their only hook.
        view = c_2.b(source, R.id.btnBack, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.btnMore, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.btnEdit, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.btnPatent, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            public void a(View v) {
                target.onClick(v);
            }
        });
    }
}
