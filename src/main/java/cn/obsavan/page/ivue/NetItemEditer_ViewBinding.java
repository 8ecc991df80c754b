/*
 * Fills four fields of NetItemEditer from the inflated source view as soon as the binding is
 * constructed. ButterKnife's required lookups throw when an id is missing or its view has the
 * wrong type, and the quoted field name goes into that error. unbind clears nothing, so the fields
 * keep their views.
 */
package cn.obsavan.page.ivue;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.u.view.list.list_ed.EdListView;
import cn.obsavan.jusou.R;

/**
 * Wires the request editor's layout views into NetItemEditer's fields, as ButterKnife.bind looks
 * this class up by name.
 */
public final class NetItemEditer_ViewBinding implements Unbinder {
    public NetItemEditer_ViewBinding(NetItemEditer target, View source) {
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", EdListView.class);
        target.tdPnStart = Utils.findRequiredViewAsType(source, R.id.tdPnStart, "field 'tdPnStart'", EditText.class);
        target.tdPnraise = Utils.findRequiredViewAsType(source, R.id.tdPnraise, "field 'tdPnraise'", EditText.class);
        // framePn is looked up as a plain View, so its type is never checked.
        target.framePn = Utils.findRequiredView(source, R.id.framePn, "field 'framePn'");
    }

    @Override
    public void unbind() {
    }
}
