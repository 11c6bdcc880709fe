/*
 * Gives static access to TokenStream's isKeyword, testing a string as a keyword with or without
 * strict mode.
 */
package dev.velriza.rhinots.mixin.accessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "dev.latvian.mods.rhino.TokenStream")
public interface TokenStreamInvoker {

    @Invoker("isKeyword")
    static boolean isKeyword(String s, boolean isStrict) {
        throw new IllegalArgumentException();
    }

}
