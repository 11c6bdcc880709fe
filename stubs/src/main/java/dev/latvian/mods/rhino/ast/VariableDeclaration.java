// Stand-in for the engine's var, let or const declaration.
package dev.latvian.mods.rhino.ast;

import dev.latvian.mods.rhino.Token;

import java.util.ArrayList;
import java.util.List;

public class VariableDeclaration extends AstNode {
    private final boolean isStatement;
    private final List<AstNode> variables = new ArrayList<>();

    public VariableDeclaration(int pos, int declType, boolean isStatement) {
        position = pos;
        type = declType;
        this.isStatement = isStatement;
    }

    public void addVariable(AstNode variable) {
        variables.add(variable);
    }

    @Override
    public String toSource() {
        return Token.text(type) + " " + join(variables, ", ") + (isStatement ? ";" : "");
    }
}
