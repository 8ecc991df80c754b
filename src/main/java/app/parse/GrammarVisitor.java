/*
 * Declares one visit method per node type, 53 in all, each taking that type's context object and
 * returning a caller-chosen T. It extends ANTLR's ParseTreeVisitor, whose visit, visitChildren,
 * visitTerminal and visitErrorNode complete the contract. BaseGrammarVisitor supplies pass-through
 * bodies, so a subclass need not write every method.
 */
package app.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

// Generic visitor interface mirroring the ANTLR parse tree rules.
// Implementations can return any value type <T>.
public interface GrammarVisitor<T> extends ParseTreeVisitor<T> {

    /**
     * The visitor itself drives the descent: a method reaches children only if it calls visit or
     * visitChildren on them, and it may return early or choose which children to visit.
     */
    T visitDeclaration(E3Parser.Declaration ctx);

    T visitBlock(E3Parser.Block ctx);

    T visitExpression(E3Parser.Expression ctx);

    T visitIdentifier(E3Parser.Identifier ctx);

    T visitLiteral(E3Parser.Literal ctx);

    T visitArgument(E3Parser.Argument ctx);

    T visitParameter(E3Parser.Parameter ctx);

    T visitCall(E3Parser.Call ctx);

    T visitIndex(E3Parser.Index ctx);

    T visitField(E3Parser.Field ctx);

    T visitLoop(E3Parser.Loop ctx);

    T visitCondition(E3Parser.Condition ctx);

    T visitReturn(E3Parser.Return ctx);

    T visitAssign(E3Parser.Assign ctx);

    T visitPrint(E3Parser.Print ctx);

    T visitUnary(E3Parser.Unary ctx);

    T visitBinary(E3Parser.Binary ctx);

    T visitGroup(E3Parser.Group ctx);

    T visitImport(E3Parser.Import ctx);

    T visitCast(E3Parser.Cast ctx);

    T visitSwitch(E3Parser.Switch ctx);

    T visitThrow(E3Parser.Throw ctx);

    T visitTry(E3Parser.Try ctx);

    T visitCatch(E3Parser.Catch ctx);

    T visitFinally(E3Parser.Finally ctx);

    T visitWhile(E3Parser.While ctx);

    T visitUntil(E3Parser.Until ctx);

    T visitYield(E3Parser.Yield ctx);

    T visitBreak(E3Parser.Break ctx);

    T visitContinue(E3Parser.Continue ctx);

    T visitGoto(E3Parser.Goto ctx);

    T visitLabel(E3Parser.Label ctx);

    T visitType(E3Parser.Type ctx);

    T visitName(E3Parser.Name ctx);

    T visitNumber(E3Parser.Number ctx);

    T visitText(E3Parser.Text ctx);

    T visitArray(E3Parser.Array ctx);

    T visitMap(E3Parser.Map ctx);

    T visitSet(E3Parser.Set ctx);

    T visitTuple(E3Parser.Tuple ctx);

    T visitRecord(E3Parser.Record ctx);

    T visitList(E3Parser.List ctx);

    T visitDict(E3Parser.Dict ctx);

    T visitQueue(E3Parser.Queue ctx);

    T visitStack(E3Parser.Stack ctx);

    T visitHeap(E3Parser.Heap ctx);

    T visitGraph(E3Parser.Graph ctx);

    T visitTree(E3Parser.Tree ctx);

    T visitNode(E3Parser.Node ctx);

    T visitScriptBlock(E3Parser.ScriptBlock ctx);

    T visitEdge(E3Parser.Edge ctx);

    T visitPath(E3Parser.Path ctx);

    /**
     * Adding a node type means adding its method both here and in BaseGrammarVisitor, since that
     * concrete class must implement the whole interface to compile.
     */
    T visitCycle(E3Parser.Cycle ctx);

}
