// Stand-in for the engine's comment node; the stand-in parser keeps no comments.
package dev.latvian.mods.rhino.ast;

public class Comment extends AstNode {
}
