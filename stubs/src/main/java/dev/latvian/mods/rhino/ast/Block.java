// Stand-in for the engine's block statement: statements in braces.
package dev.latvian.mods.rhino.ast;

import java.util.ArrayList;
import java.util.List;

public class Block extends AstNode {
    protected final List<AstNode> statements = new ArrayList<>();

    public void addStatement(AstNode statement) {
        statements.add(statement);
    }

    @Override
    public String toSource() {
        return statements.isEmpty() ? "{}" : "{\n" + join(statements, "\n") + "\n}";
    }
}
