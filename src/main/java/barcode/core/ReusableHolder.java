package barcode.core;

/** 数据回收和重复利用的接口 */
public interface ReusableHolder {
    /**
     * 获取当前可重复使用的值类型
     */
    Class<?> getValueType();

    /**
     * 获取一个可重复使用的值。
     * @return 可重复使用的值。
     */
    Object get();

    /**
     * 可以重复使用的值的种类
     */
    int getKind();

    /**
     * 回收值
     */
    void recycle();
}
