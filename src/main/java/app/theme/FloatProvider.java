/*
 * Single-method source of a float; callers pass a default value along with the request.
 */
package app.theme;

public interface FloatProvider {
    /**
     * 获取float值
     */
    float getValue(float defaultValue);
}
