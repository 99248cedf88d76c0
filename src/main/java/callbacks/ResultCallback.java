/*
 * Generic one-method callback through which a caller is handed a result of type T.
 */
package callbacks;

public interface ResultCallback<T> {
    void onResult(T result);
}
