package com.taltetro.interfaces;

/**
 * 某个item+-事件
 *
 */
public interface OnAddSubListener {
    /**
     * @param position 位置
     * @param operType 操作类型
     */
    void add(int position, int operType);

    /**
     * @param position 位置
     * @param operType 操作类型
     */
    void sub(int position, int operType);
}
