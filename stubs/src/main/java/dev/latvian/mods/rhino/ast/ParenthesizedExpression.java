// Stand-in for the engine's parenthesized expression.
package dev.latvian.mods.rhino.ast;

public class ParenthesizedExpression extends AstNode {
    private final AstNode expression;

    public ParenthesizedExpression(int pos, AstNode expression) {
        position = pos;
        this.expression = expression;
    }

    public AstNode getExpression() {
        return expression;
    }

    @Override
    public String toSource() {
        return "(" + expression.toSource() + ")";
    }
}
