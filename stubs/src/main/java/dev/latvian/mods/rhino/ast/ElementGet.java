// Stand-in for the engine's index expression: target[element].
package dev.latvian.mods.rhino.ast;

public class ElementGet extends AstNode {
    private AstNode target;
    private AstNode element;
    private int lb;
    private int rb;

    public ElementGet(int pos, int len) {
        position = pos;
        length = len;
    }

    public void setTarget(AstNode target) {
        this.target = target;
    }

    public void setElement(AstNode element) {
        this.element = element;
    }

    public void setParens(int lb, int rb) {
        this.lb = lb;
        this.rb = rb;
    }

    @Override
    public String toSource() {
        return target.toSource() + "[" + element.toSource() + "]";
    }
}
