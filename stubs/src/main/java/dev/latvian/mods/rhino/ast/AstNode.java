// Stand-in for the engine's AST base class: a node with a position and a length that prints back
// the JavaScript it holds.
package dev.latvian.mods.rhino.ast;

import dev.latvian.mods.rhino.Node;

import java.util.List;
import java.util.stream.Collectors;

public abstract class AstNode extends Node {
    /**
     * Positions here stay source offsets; the engine makes them relative to the parent node.
     */
    protected int position;
    protected int length;
    protected int lineno;

    protected AstNode() {
        super(-1);
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLineno(int lineno) {
        this.lineno = lineno;
    }

    /** JSDoc is not kept. */
    public void setJsDocNode(Comment jsdocNode) {
    }

    public String toSource() {
        return "";
    }

    static String join(List<AstNode> nodes, String separator) {
        return nodes.stream().map(AstNode::toSource).collect(Collectors.joining(separator));
    }
}
