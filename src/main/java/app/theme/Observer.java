/*
 * Single-method callback that receives a value of type T; callers decide when onChanged fires.
 */
package app.theme;

public interface Observer<T> {
    void onChanged(T t);
}
