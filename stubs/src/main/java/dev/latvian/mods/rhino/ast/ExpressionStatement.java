// Stand-in for the engine's expression statement.
package dev.latvian.mods.rhino.ast;

public class ExpressionStatement extends AstNode {
    private final AstNode expression;

    public ExpressionStatement(AstNode expression) {
        // The engine also copies the expression's length.
        position = expression.getPosition();
        this.expression = expression;
    }

    public AstNode getExpression() {
        return expression;
    }

    @Override
    public String toSource() {
        return expression.toSource() + ";";
    }
}
