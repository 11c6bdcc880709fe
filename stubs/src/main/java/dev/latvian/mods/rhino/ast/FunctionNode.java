// Stand-in for the engine's function node: a function declaration, expression or arrow function.
package dev.latvian.mods.rhino.ast;

import java.util.ArrayList;
import java.util.List;

public class FunctionNode extends ScriptNode {
    private final boolean arrow;
    private final List<AstNode> params = new ArrayList<>();
    private Name functionName;
    private AstNode body;
    private int rp;

    public FunctionNode(int pos, boolean arrow) {
        position = pos;
        this.arrow = arrow;
    }

    public void setFunctionName(Name name) {
        functionName = name;
    }

    public void addParam(AstNode param) {
        params.add(param);
    }

    public void setBody(AstNode body) {
        this.body = body;
    }

    public void setRp(int rp) {
        this.rp = rp;
    }

    @Override
    public String toSource() {
        String params = "(" + join(this.params, ", ") + ")";
        if (arrow) {
            return params + " => " + body.toSource();
        }
        return "function " + (functionName == null ? "" : functionName.toSource()) + params + " " + body.toSource();
    }
}
