// Stand-in for the engine's script or function scope: hands out the temporary names of
// destructured parameters.
package dev.latvian.mods.rhino.ast;

public class ScriptNode extends Block {
    private int tempNumber;

    public String getNextTempName() {
        return "$" + tempNumber++;
    }
}
