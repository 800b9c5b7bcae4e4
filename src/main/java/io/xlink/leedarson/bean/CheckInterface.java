package io.xlink.leedarson.bean;

/**
 * Callbacks for checkbox changes in a group/child list. Positions are list indices.
 */
public interface CheckInterface {
	  /**
     * 组选事件
     * @param groupPosition 组元素位置
     * @param isChecked 组元素选中与否
     */
	void checkGroup(int groupPosition,boolean isChecked);
	 /**
     * 子元素选中事件
     * @param groupPosition 组元素位置
     * @param childPosition 子元素位置
     * @param isChecked 子元素选中与否
     */
    void checkChild(int groupPosition,int childPosition,boolean isChecked);
}
