package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import jian.syntax.ParamDef

class FunAddParamClickListener(
    private val cardView: JianCardDataView,
    private val funTextView: TextView
):(View) -> Unit {
    override fun invoke(p1: View) {
        // With 11 children, no separator is added and the name is 参数0; with 12, a separator comes
        // first and the name is 参数1.
        var i = cardView.childCount -11
        if (i >0){
            // separator before the new parameter
            cardView.addView(cardView.createTextView(",", 0, "", 0, false),
                cardView.childCount -7)
            if ( i >1) i /= 2
        }
        val v =cardView.createTag(ParamDef("参数${i}",""),false);
        // Inserting at childCount-7 keeps the last seven children at the end.
        cardView.addView( v,
            cardView.childCount-7)
        // Each added parameter gets a menu to move or delete it.
        cardView.setClickHandler(v,
            FunInsertMenuClickListener(
                cardView,
                v,

                )
        )
        funTextView.requestLayout()
    }

}
