package com.edu.library.wheelview2;

/**
 * 滚轮的 adapter
 */
public interface WheelAdapter {

    /**
     * 返回该轮数项目总数
     * @return 项数
     */
    int getItemsCount();

    /**
     * 返回此轮适配器的特定项
     * @param index 项索引
     * @return 此轮的项，如果给定索引越界，则可能为空
     */
    String getItem(int index);

    /**
     * 获取项目的长度
     *
     * @return 最大值或-1以保持原样
     */
    int getMaximumLength();
}
