package io.xlink.leedarson.view;

/**
 * Supplies WheelView with item text by index, the item count and the maximum item length.
 */
public interface WheelAdapter {
	
    /**
     * 得到条目
     * @param index 条目索引
     * @return 带索引的文本
     */
    public String getItem(int index);
    
    /**
     * 得到条目数量
     * @return 条目数量
     */
    public int getItemsCount();
    
    /**
     * 得到条目宽度
     * @return 条目宽度
     */
    public int getMaximumLength();
}
