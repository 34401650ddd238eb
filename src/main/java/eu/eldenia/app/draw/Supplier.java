/*
 * Produces a value of type T on demand through a single get method.
 */
package eu.eldenia.app.draw;

public interface Supplier<T>
{
    T get();
}
