/*
 * Callback contract for receiving a selected document of type T.
 */
package fragments.Documents;

public interface DocumentSelectedListener<T> {

    void onDocumentSelected(T document);
}
