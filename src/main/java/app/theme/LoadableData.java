package app.theme;

/**
 * 可加载数据
 */
public interface LoadableData<DATA> {
    /**
     * 刷新数据
     */
    void refresh();
    /**
     * 判断数据是否为空
     */
    boolean isEmpty();
}
