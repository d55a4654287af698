package com.common.ui.wheelview;

/**
 * 滚轮的数据适配器
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * 
     * @return   the wheel item text if specified item is in the valid range, otherwise null
     */
    String getItem(int index);

    /**
     * Gets the maximum length of the wheel items
     */
    int getMaximumLength();
}
