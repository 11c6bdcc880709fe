package dev.velriza.rhinots.accessor;

/**
 * Read access to the TokenStream state that the parser mixin uses to measure positions and scan
 * source.
 */
public interface TokenStreamAccessor {
    String rhinots$getString();

    int rhinots$tokenBeg();

    int rhinots$tokenEnd();

    int rhinots$lineno();

    String rhinots$sourceString();

    /**
     * This is a raw character offset into sourceString, used for lookahead without consuming
     * tokens.
     */
    int rhinots$cursor();
}
