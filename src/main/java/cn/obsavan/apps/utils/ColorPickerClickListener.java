package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.tasks.HostContext;

import top.defaults.colorpicker.ColorPickerView;

public final class ColorPickerClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    public ColorPickerClickListener(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DiaUtils$input_catalog$1$2.onButtonClick((HostContext) this.first, (Dialog) this.second, view);
                return;
            default:
                Widget$showColorTools$1.onButtonClick((TextView) this.first, (ColorPickerView) this.second, view);
                return;
        }
    }
}
