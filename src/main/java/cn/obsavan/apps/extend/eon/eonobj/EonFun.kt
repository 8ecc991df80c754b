/*
 * Holds a function call or definition and prints it as name(args) or name(args){code}. The string
 * constructor parses the text with ConfigLexer and JavaEscapeParser, then passes the parse result
 * and this object to EonTreeVisitor.fillFunction. getPar reads one argument as text quoted by
 * EONObj.quoteValue.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.ConfigLexer
import app.lexer.EonValue
import app.lexer.JavaEscapeParser
import cn.obsavan.apps.extend.eon.EonTreeVisitor
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream

class EonFun() : EonValue {
    var notes = ""
    var name = ""
    var canshu = EONArray()
    var code = null as String?

    constructor(str: String) : this() {
        // A parse failure is printed and swallowed, so the object keeps its defaults or partly
        // filled fields.
        try{
            val lexer2 = ConfigLexer(ANTLRInputStream(str))
            val tokens2 = CommonTokenStream(lexer2)
            val parser2 = JavaEscapeParser(tokens2)

            val eonTreeVisitor = EonTreeVisitor(null)
            eonTreeVisitor.fillFunction(this, parser2.parseFunc())

            name = this.name
            canshu = this.canshu
            code = this.code
        }catch(e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * A non-empty name takes precedence over pos, and no match returns an empty string.
     */
    fun getPar(pos:Int,name:String=""):String{
        if(name.isNotEmpty()){
            for (it in canshu.datas){
                if(it is EonK2V && it.name == name){
                    return EONObj.quoteValue(it)
                }
            }
        }
        else {
            var it: Any? = canshu[pos]
            if(it is EonK2V)it=it.value
            if(it!=null)return EONObj.quoteValue(it)
        }

        return ""
    }

    override fun toString(): String {
        // Drops the first and last characters of the array's printed text before placing it in the
        // parentheses.
        val pstr = canshu.toString().substring(1,canshu.toString().length-1)
        val sb = StringBuilder()
        if(code!=null){
            sb.append(name).append('(').append(pstr).append("){").append(code).append('}')
        }else{
            sb.append(name).append('(').append(pstr).append(')')
        }
        val sbout = sb.toString()

        // the notes are written as a block comment in front of the function
        if(notes.isNotEmpty())return "/*".plus(notes).plus("*/").plus(sbout)

        return sbout
    }
}
