package app.theme;

/**
 * 用于获取数据
 */
public interface DataSource<data> {
    /**
     * 获取数据
     */
    data get();
}
