package dev.velriza.rhinots.accessor;

/**
 * Marker interface that ParserMixin adds to Parser.
 */
public interface ParserAccessor {
}
