// Stand-in for the engine's object literal, also an object pattern among parameters.
package dev.latvian.mods.rhino.ast;

import java.util.List;

public class ObjectLiteral extends AstNode {
    private final List<AstNode> properties;

    public ObjectLiteral(List<AstNode> properties) {
        this.properties = properties;
    }

    @Override
    public String toSource() {
        return "{" + join(properties, ", ") + "}";
    }
}
