// Stand-in for the engine's node that stands where a parse error was reported; it prints nothing.
package dev.latvian.mods.rhino.ast;

public class ErrorNode extends AstNode {
}
