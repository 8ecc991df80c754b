package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import jian.syntax.ParamDef

class FunAddParamClickListener(
    private val cardView: JianCardDataView,
    private val funTextView: TextView
):(View) -> Unit {
    override fun invoke(p1: View) {
        // With 9 children (no parameter), no separator is added and the name is 参数0; with 10, a
        // separator comes first and the name is 参数1.
        var i = cardView.childCount -9
        if (i >0){
            // separator before the new parameter
            cardView.addView(cardView.createTextView(",", 0, "", 0, false),
                cardView.childCount -5)
            if ( i >1) i = (i + 1) / 2
        }
        val v =cardView.createTag(ParamDef("参数${i}",""),false);
        // Inserting at childCount-5 keeps the last five children (")", "[+]", ":", the return type
        // and the body) at the end.
        cardView.addView( v,
            cardView.childCount-5)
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
