// Stand-in for the engine's return statement.
package dev.latvian.mods.rhino.ast;

public class ReturnStatement extends AstNode {
    private final AstNode returnValue;

    public ReturnStatement(int pos, AstNode returnValue) {
        position = pos;
        this.returnValue = returnValue;
    }

    @Override
    public String toSource() {
        return returnValue == null ? "return;" : "return " + returnValue.toSource() + ";";
    }
}
