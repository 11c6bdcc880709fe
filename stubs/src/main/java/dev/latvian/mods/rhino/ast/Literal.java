// Stand-in for the engine's literal nodes (numbers, strings, templates, null, this, true, false):
// printed as they stand in the source.
package dev.latvian.mods.rhino.ast;

public class Literal extends AstNode {
    private final String text;

    public Literal(int pos, String text) {
        position = pos;
        this.text = text;
    }

    @Override
    public String toSource() {
        return text;
    }
}
