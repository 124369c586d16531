/*
 * Generic callback receiving one item of the type parameter T.
 */
package interfaces;

public interface DocumentSelectedListener<T> {
    void onDocumentSelected(T item);
}
