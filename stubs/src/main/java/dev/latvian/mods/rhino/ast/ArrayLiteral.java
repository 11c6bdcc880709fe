// Stand-in for the engine's array literal, also an array pattern among parameters.
package dev.latvian.mods.rhino.ast;

import java.util.List;

public class ArrayLiteral extends AstNode {
    private final List<AstNode> elements;

    public ArrayLiteral(List<AstNode> elements) {
        this.elements = elements;
    }

    @Override
    public String toSource() {
        return "[" + join(elements, ", ") + "]";
    }
}
