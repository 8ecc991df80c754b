package cn.obsavan.toolutils.view.FloatLabeledEdit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsavan.toolutils.ColorUtils;

/**
 * An edit field with its label above it: child 0 is the label this view makes, child 1 the edit
 * text given in the layout or added later. The label shows the hint; the flet* attributes style it.
 */
public class FloatLabeledEditText extends LinearLayout {

    private final TextView label;

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TypedArray a = context.obtainStyledAttributes(attrs, ColorUtils.fletAttrs);
        // fletAttrs is ordered: background, padding, bottom, left, right, top, text appearance.
        if (a.hasValue(0)) label.setBackground(a.getDrawable(0));
        int all = a.getDimensionPixelSize(1, 0);
        label.setPadding(a.getDimensionPixelSize(3, all), a.getDimensionPixelSize(5, all),
                a.getDimensionPixelSize(4, all), a.getDimensionPixelSize(2, all));
        int appearance = a.getResourceId(6, 0);
        if (appearance != 0) label.setTextAppearance(appearance);
        a.recycle();
        addView(label, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CharSequence getHint() {
        return label.getText();
    }

    public void setHint(CharSequence hint) {
        label.setText(hint);
    }
}
