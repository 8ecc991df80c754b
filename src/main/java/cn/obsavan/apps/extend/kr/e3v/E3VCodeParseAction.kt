/*
 * Lexes str with E3Lexer and buffers every token. It reports the text of hidden-channel tokens
 * through App.joinArgs under "cc". It then parses with E3Parser, reports syntax errors to the
 * given listener, and walks the tree with the list's KrE3VVisitor.
 */
package cn.obsavan.apps.extend.kr.e3v

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.exception.ReturnException
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.BufferedTokenStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.Token
import app.parse.E3Lexer
import app.parse.E3Parser

class E3VCodeParseAction : Function0<Unit> {

    var str: String
    var par: KrE3VErrorListener
    var listView: KrE3VList


    constructor(str:String,par:KrE3VErrorListener,listView:KrE3VList){
        this.str = str
        this.par = par
        this.listView = listView
    }

    override fun invoke() {


        //词法分析器对象
        val lexer = E3Lexer(ANTLRInputStream(str!!))
        // Only the parser gets par, so lexer errors do not reach the on-screen listener.
        val tokenStream: BufferedTokenStream = CommonTokenStream(lexer)

        // fill() reads the whole input up front, so tokens and the hidden-token lookup cover
        // everything. The parser then reuses this buffered stream.
        tokenStream.fill()
        val tokens: List<Token> = tokenStream.tokens
        for (token in tokens) {
            // 通道 2 的 token 不处理
            if (token.channel != 2) {
                // Returns null when none precede the token. With hidden h1, h2 before default
                // token T, h2 yields [h1] and T yields [h1, h2], so h1 is joined twice.
                val hiddenTokens = tokenStream.getHiddenTokensToLeft(token.tokenIndex)
                if(hiddenTokens != null && hiddenTokens.isNotEmpty()){
                    for (leftToken in hiddenTokens) {
                        App.joinArgs("cc", leftToken.text)
                    }
                }
            }
        }


        //语法解析器对象
        val parser = E3Parser(tokenStream)
        //设置自定义异常监听
        parser.addErrorListener(par)


        // A ReturnException ends the walk early without an error. Other exceptions propagate to
        // the caller.
        try {
            //开始解析，构造解析树
            val tree = parser.program()
            //启动遍历
            listView.KrE3VVisitor().visitChildren(tree)
        } catch (e: ReturnException) {
            e.any
        }

    }
}
