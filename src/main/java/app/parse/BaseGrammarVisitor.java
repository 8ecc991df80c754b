/*
 * Supplies a default for every visit method of GrammarVisitor: each one hands its context to
 * visitChildren, inherited from ANTLR's AbstractParseTreeVisitor, so the whole tree is walked
 * depth-first with no work done at any node. A subclass overrides only the rules it needs and
 * keeps the plain descent for the rest. Results are not combined by default. A node's value is
 * whatever its last visited child returned, or null when it has no children, because defaultResult
 * is null and aggregateResult keeps only the newest child result.
 */
package app.parse;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

// Default visitor that traverses children; override only what you need.
public class BaseGrammarVisitor<T> extends AbstractParseTreeVisitor<T> implements GrammarVisitor<T> {

    /**
     * visitChildren starts from defaultResult. For each child, while shouldVisitNextChild allows
     * it, it calls child.accept(this) and folds the return value through aggregateResult, so
     * overriding those two hooks changes every method here at once.
     */
    @Override
    public T visitDeclaration(E3Parser.Declaration ctx) {
        return visitChildren(ctx);
    }

    /**
     * With default aggregation, a block whose three children return a, b and c yields c. The
     * earlier child results are dropped unless aggregateResult is overridden to collect them.
     */
    @Override
    public T visitBlock(E3Parser.Block ctx) {
        return visitChildren(ctx);
    }

    /**
     * An override that returns without calling visitChildren or super.visitExpression stops the
     * walk at this node, so nothing nested under it is visited.
     */
    @Override
    public T visitExpression(E3Parser.Expression ctx) {
        return visitChildren(ctx);
    }

    /**
     * Token leaves reached under a node go to visitTerminal, which returns defaultResult, null by
     * default. A rule whose children are all tokens therefore returns null here.
     */
    @Override
    public T visitIdentifier(E3Parser.Identifier ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLiteral(E3Parser.Literal ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitArgument(E3Parser.Argument ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParameter(E3Parser.Parameter ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCall(E3Parser.Call ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIndex(E3Parser.Index ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitField(E3Parser.Field ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLoop(E3Parser.Loop ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCondition(E3Parser.Condition ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitReturn(E3Parser.Return ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitAssign(E3Parser.Assign ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitPrint(E3Parser.Print ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUnary(E3Parser.Unary ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitBinary(E3Parser.Binary ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitGroup(E3Parser.Group ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitImport(E3Parser.Import ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCast(E3Parser.Cast ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSwitch(E3Parser.Switch ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitThrow(E3Parser.Throw ctx) {
        return visitChildren(ctx);
    }

    /**
     * Error nodes among the children go to visitErrorNode, which also returns defaultResult, so a
     * partly parsed node is still descended into.
     */
    @Override
    public T visitTry(E3Parser.Try ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCatch(E3Parser.Catch ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFinally(E3Parser.Finally ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitWhile(E3Parser.While ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUntil(E3Parser.Until ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitYield(E3Parser.Yield ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitBreak(E3Parser.Break ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitContinue(E3Parser.Continue ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitGoto(E3Parser.Goto ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLabel(E3Parser.Label ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitType(E3Parser.Type ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitName(E3Parser.Name ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNumber(E3Parser.Number ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitText(E3Parser.Text ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitArray(E3Parser.Array ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMap(E3Parser.Map ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSet(E3Parser.Set ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTuple(E3Parser.Tuple ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitRecord(E3Parser.Record ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitList(E3Parser.List ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitDict(E3Parser.Dict ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitQueue(E3Parser.Queue ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitStack(E3Parser.Stack ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitHeap(E3Parser.Heap ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitGraph(E3Parser.Graph ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTree(E3Parser.Tree ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNode(E3Parser.Node ctx) {
        return visitChildren(ctx);
    }

    /**
     * A visitor that needs entry and exit points around the descent can run its own code before
     * and after calling super here.
     */
    @Override
    public T visitScriptBlock(E3Parser.ScriptBlock ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitEdge(E3Parser.Edge ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitPath(E3Parser.Path ctx) {
        return visitChildren(ctx);
    }

    /**
     * The generic T is left open, so a subclass picks the result type. With T as Void, every
     * method just returns null after walking the subtree.
     */
    @Override
    public T visitCycle(E3Parser.Cycle ctx) {
        return visitChildren(ctx);
    }

}
