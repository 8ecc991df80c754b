/*
 * Declares a callback pair for each of 53 node types: an enter method and a matching exit method,
 * added to the visitTerminal, visitErrorNode, enterEveryRule and exitEveryRule methods inherited
 * from ANTLR's ParseTreeListener. Unlike the visitor, a listener returns nothing and does not
 * steer the descent. ParseTreeWalker sets the order, calling enterEveryRule and handing the
 * listener to the context before the children, and the reverse after them. Any state a listener
 * builds must live in its own fields between calls.
 */
package app.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;

// Listener interface for parse tree walks.
public interface GrammarListener extends ParseTreeListener {

    /**
     * The declaration order here is irregular and carries no meaning. Call order comes only from
     * the depth-first walk, so an outer node's enter call precedes all callbacks for its children
     * and its exit call follows them.
     */
    void enterAssign(E3Parser.Assign ctx);

    void exitAssign(E3Parser.Assign ctx);

    void enterCycle(E3Parser.Cycle ctx);

    void enterSet(E3Parser.Set ctx);

    void enterSwitch(E3Parser.Switch ctx);

    /**
     * Nested expressions produce nested calls, much like parentheses. A stack pushed in
     * enterExpression and popped in exitExpression stays balanced as long as the walk finishes.
     */
    void enterExpression(E3Parser.Expression ctx);

    void enterGroup(E3Parser.Group ctx);

    void enterIndex(E3Parser.Index ctx);

    void enterType(E3Parser.Type ctx);

    void enterLoop(E3Parser.Loop ctx);

    void enterText(E3Parser.Text ctx);

    void enterContinue(E3Parser.Continue ctx);

    void enterParameter(E3Parser.Parameter ctx);

    void enterPrint(E3Parser.Print ctx);

    void enterLiteral(E3Parser.Literal ctx);

    void enterGoto(E3Parser.Goto ctx);

    void enterBinary(E3Parser.Binary ctx);

    void exitContinue(E3Parser.Continue ctx);

    void exitType(E3Parser.Type ctx);

    void enterArray(E3Parser.Array ctx);

    void enterRecord(E3Parser.Record ctx);

    void enterHeap(E3Parser.Heap ctx);

    void enterStack(E3Parser.Stack ctx);

    void enterQueue(E3Parser.Queue ctx);

    void enterField(E3Parser.Field ctx);

    void exitLiteral(E3Parser.Literal ctx);

    void enterCall(E3Parser.Call ctx);

    void enterBreak(E3Parser.Break ctx);

    void enterPath(E3Parser.Path ctx);

    void enterMap(E3Parser.Map ctx);

    void exitRecord(E3Parser.Record ctx);

    void enterWhile(E3Parser.While ctx);

    void enterEdge(E3Parser.Edge ctx);

    void enterNumber(E3Parser.Number ctx);

    void enterYield(E3Parser.Yield ctx);

    void enterUntil(E3Parser.Until ctx);

    void exitGoto(E3Parser.Goto ctx);

    void exitBreak(E3Parser.Break ctx);

    void enterDeclaration(E3Parser.Declaration ctx);

    void enterLabel(E3Parser.Label ctx);

    void enterImport(E3Parser.Import ctx);

    void enterList(E3Parser.List ctx);

    void exitList(E3Parser.List ctx);

    void exitQueue(E3Parser.Queue ctx);

    void enterGraph(E3Parser.Graph ctx);

    void exitYield(E3Parser.Yield ctx);

    void exitGroup(E3Parser.Group ctx);

    void enterCatch(E3Parser.Catch ctx);

    void enterFinally(E3Parser.Finally ctx);

    void enterUnary(E3Parser.Unary ctx);

    void enterBlock(E3Parser.Block ctx);

    void exitSwitch(E3Parser.Switch ctx);

    void exitCatch(E3Parser.Catch ctx);

    void enterTry(E3Parser.Try ctx);

    void enterCondition(E3Parser.Condition ctx);

    void exitUnary(E3Parser.Unary ctx);

    void enterTree(E3Parser.Tree ctx);

    void enterCast(E3Parser.Cast ctx);

    void enterName(E3Parser.Name ctx);

    void enterNode(E3Parser.Node ctx);

    void exitWhile(E3Parser.While ctx);

    void exitStack(E3Parser.Stack ctx);

    /**
     * A concrete implementation has to define all 106 methods declared here plus the four
     * inherited ones, since none has a default body.
     */
    void enterScriptBlock(E3Parser.ScriptBlock ctx);

    void exitHeap(E3Parser.Heap ctx);

    void exitExpression(E3Parser.Expression ctx);

    void exitCycle(E3Parser.Cycle ctx);

    void exitPath(E3Parser.Path ctx);

    void enterIdentifier(E3Parser.Identifier ctx);

    void exitLabel(E3Parser.Label ctx);

    void exitBinary(E3Parser.Binary ctx);

    void exitCast(E3Parser.Cast ctx);

    void exitArray(E3Parser.Array ctx);

    void enterThrow(E3Parser.Throw ctx);

    void exitCondition(E3Parser.Condition ctx);

    void exitLoop(E3Parser.Loop ctx);

    void exitCall(E3Parser.Call ctx);

    void exitGraph(E3Parser.Graph ctx);

    void exitName(E3Parser.Name ctx);

    void exitMap(E3Parser.Map ctx);

    void exitUntil(E3Parser.Until ctx);

    void exitParameter(E3Parser.Parameter ctx);

    void exitIndex(E3Parser.Index ctx);

    void exitIdentifier(E3Parser.Identifier ctx);

    void exitImport(E3Parser.Import ctx);

    void enterDict(E3Parser.Dict ctx);

    void enterArgument(E3Parser.Argument ctx);

    void exitNumber(E3Parser.Number ctx);

    void exitTree(E3Parser.Tree ctx);

    void exitSet(E3Parser.Set ctx);

    void exitNode(E3Parser.Node ctx);

    void exitTry(E3Parser.Try ctx);

    void exitThrow(E3Parser.Throw ctx);

    void exitBlock(E3Parser.Block ctx);

    void enterTuple(E3Parser.Tuple ctx);

    void enterReturn(E3Parser.Return ctx);

    void exitTuple(E3Parser.Tuple ctx);

    void exitEdge(E3Parser.Edge ctx);

    void exitReturn(E3Parser.Return ctx);

    void exitFinally(E3Parser.Finally ctx);

    void exitDict(E3Parser.Dict ctx);

    void exitPrint(E3Parser.Print ctx);

    void exitScriptBlock(E3Parser.ScriptBlock ctx);

    void exitDeclaration(E3Parser.Declaration ctx);

    void exitArgument(E3Parser.Argument ctx);

    void exitField(E3Parser.Field ctx);

    /**
     * Each enter method has a matching exit method. Work started on enter should be finished or
     * undone in the paired exit, which runs after all of that node's children have been walked.
     */
    void exitText(E3Parser.Text ctx);

}
