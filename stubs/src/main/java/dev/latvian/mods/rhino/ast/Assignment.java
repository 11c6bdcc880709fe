// Stand-in for the engine's assignment expression: '=' or a compound assignment.
package dev.latvian.mods.rhino.ast;

public class Assignment extends InfixExpression {
    public Assignment(int operator, AstNode left, AstNode right, int pos) {
        super(operator, left, right, pos);
    }
}
