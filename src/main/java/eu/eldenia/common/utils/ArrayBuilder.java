package eu.eldenia.common.utils;

/**
 * Populate array elements.
 */
public interface ArrayBuilder {
    /**
     * Accept a single int value.
     */
    boolean accept(int value);
}
