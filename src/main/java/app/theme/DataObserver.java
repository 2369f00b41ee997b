package app.theme;

/**
 * 订阅数据变化
 */
public interface DataObserver<data> {
    /**
     * 数据变化时回调
     */
    void onChanged(data data);
}
