// Stand-in for the engine's 'new' expression.
package dev.latvian.mods.rhino.ast;

public class NewExpression extends FunctionCall {
    public NewExpression(int pos) {
        super(pos);
    }

    @Override
    public String toSource() {
        return "new " + super.toSource();
    }
}
