// Stand-in for the engine's tagged template: a tag followed by a template literal.
package dev.latvian.mods.rhino.ast;

public class TaggedTemplateLiteral extends AstNode {
    private final AstNode target;
    private final AstNode templateLiteral;

    public TaggedTemplateLiteral(AstNode target, AstNode templateLiteral) {
        position = target.getPosition();
        this.target = target;
        this.templateLiteral = templateLiteral;
    }

    @Override
    public String toSource() {
        return target.toSource() + templateLiteral.toSource();
    }
}
