// Stand-in for the engine's root of a parsed script: its statements, one a line.
package dev.latvian.mods.rhino.ast;

public class AstRoot extends ScriptNode {
    @Override
    public String toSource() {
        return join(statements, "\n");
    }
}
