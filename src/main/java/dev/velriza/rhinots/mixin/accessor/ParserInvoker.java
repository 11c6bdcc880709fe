/*
 * Gives static access to Parser's getNodeEnd for finding an AstNode's end offset.
 */
package dev.velriza.rhinots.mixin.accessor;

import dev.latvian.mods.rhino.Parser;
import dev.latvian.mods.rhino.ast.AstNode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Parser.class)
public interface ParserInvoker {

    @Invoker("getNodeEnd")
    static int getNodeEnd(AstNode n) {
        // Mixin replaces this body; the throw runs only if the invoker was never applied.
        throw new IllegalArgumentException();
    }

}
