// Stand-in for the engine's call expression: target(arguments).
package dev.latvian.mods.rhino.ast;

import java.util.List;

public class FunctionCall extends AstNode {
    private AstNode target;
    private List<AstNode> arguments = List.of();
    private int lp;
    private int rp;

    public FunctionCall(int pos) {
        position = pos;
    }

    public void setTarget(AstNode target) {
        this.target = target;
    }

    public void setArguments(List<AstNode> arguments) {
        this.arguments = arguments;
    }

    public void setLp(int lp) {
        this.lp = lp;
    }

    public void setRp(int rp) {
        this.rp = rp;
    }

    @Override
    public String toSource() {
        return target.toSource() + "(" + join(arguments, ", ") + ")";
    }
}
