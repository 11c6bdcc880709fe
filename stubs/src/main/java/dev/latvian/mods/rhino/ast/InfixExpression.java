// Stand-in for the engine's binary expression: an operator between two operands; also the comma,
// property access ('.', '?.') and the two halves of a conditional ('?' and ':').
package dev.latvian.mods.rhino.ast;

import dev.latvian.mods.rhino.Token;

public class InfixExpression extends AstNode {
    private final AstNode left;
    private final AstNode right;

    public InfixExpression(int operator, AstNode left, AstNode right, int pos) {
        type = operator;
        position = pos;
        this.left = left;
        this.right = right;
    }

    public AstNode getLeft() {
        return left;
    }

    public AstNode getRight() {
        return right;
    }

    @Override
    public String toSource() {
        String operator = Token.text(type);
        if (type == 109 || type == 77) {
            return left.toSource() + operator + right.toSource();
        }
        return left.toSource() + (type == 90 ? "" : " ") + operator + " " + right.toSource();
    }
}
