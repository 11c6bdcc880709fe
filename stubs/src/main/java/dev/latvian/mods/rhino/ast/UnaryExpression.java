// Stand-in for the engine's prefix expression: '!', '-' or 'typeof' before an operand.
package dev.latvian.mods.rhino.ast;

import dev.latvian.mods.rhino.Token;

public class UnaryExpression extends AstNode {
    private final AstNode operand;

    public UnaryExpression(int operator, AstNode operand) {
        type = operator;
        this.operand = operand;
    }

    @Override
    public String toSource() {
        String operator = Token.text(type);
        return operator + (Character.isLetter(operator.charAt(0)) ? " " : "") + operand.toSource();
    }
}
