package unnamed;

import java.util.Hashtable;

/**
 * 用于全局通信的参数池
 * 主要功能：参数的储存和获取
 */
public final class DataStore {

    /**
     * 定义属性
     */
    //数据源
    public ItemListView dataSource;
    //存储某些值的表结构
    private Hashtable values = new Hashtable();
    //定义当前数据存储容器的名字
    private String name = "";

    /**
     * 解释：存储数据
     * 参数：key      键
     * 参数：value     值
     */
    public final void put(Object key, Object value) {
        // Hashtable throws NullPointerException for a null key or value.
        values.put(key, value);
    }

    /**
     * 解释：获取数据
     * 参数：key      键
     * 返回：数据
     */
    public final Object get(Object key) {
        return values.get(key);
    }

    /**
     * 解释：获取数据源中的条目数量
     * 返回：条目数量
     */
    public final int count() {
        // This requires dataSource to be set, and it counts dataSource.children, not the entries
        // stored by put.
        return dataSource.children.size();
    }

    /**
     * 解释：设置数据标识
     * 参数：name      数据标识
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * 解释：获取数据标识
     * 返回：数据标识
     */
    public final String getName() {
        return name;
    }
}
