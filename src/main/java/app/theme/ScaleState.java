/*
 * Holds one drawing scale as a public, mutable float.
 */
package app.theme;

public class ScaleState {
    /**
     * 绘制比例
     */
    public float scale;
}
