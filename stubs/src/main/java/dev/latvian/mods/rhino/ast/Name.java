// Stand-in for the engine's identifier node.
package dev.latvian.mods.rhino.ast;

public class Name extends AstNode {
    private final String identifier;

    public Name(int pos, String identifier) {
        position = pos;
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toSource() {
        return identifier;
    }
}
