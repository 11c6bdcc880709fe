/*
 * Adds TokenStreamAccessor to Rhino's TokenStream so callers can cast a stream to it and read the
 * current token's text, offsets, line number, source and cursor; each rhinots$ method forwards to
 * a shadowed target method.
 */
package dev.velriza.rhinots.mixin;

import dev.velriza.rhinots.accessor.TokenStreamAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "dev.latvian.mods.rhino.TokenStream")
public abstract class TokenStreamMixin implements TokenStreamAccessor {

    /**
     * Shadow stubs bind to TokenStream's existing methods, so their names and signatures must
     * match the target exactly or the mixin fails to apply.
     */
    @Shadow abstract String getString();
    @Shadow public abstract int getTokenBeg();
    @Shadow public abstract int getTokenEnd();
    @Shadow abstract int getLineno();
    @Shadow abstract String getSourceString();
    @Shadow public abstract int getCursor();

    @Override
    public String rhinots$getString() {
        return this.getString();
    }

    @Override
    public int rhinots$tokenBeg() {
        return this.getTokenBeg();
    }

    @Override
    public int rhinots$tokenEnd() {
        return this.getTokenEnd();
    }

    @Override
    public int rhinots$lineno() {
        return this.getLineno();
    }

    @Override
    public String rhinots$sourceString() {
        return this.getSourceString();
    }

    @Override
    public int rhinots$cursor() {
        return this.getCursor();
    }
}
