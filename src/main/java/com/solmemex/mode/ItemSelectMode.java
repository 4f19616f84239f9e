package com.solmemex.mode;

import java.io.Serializable;

/**
 * 选项列表界面 (ItemSelectT) 的参数和结果
 */
public class ItemSelectMode implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	/** 选项的 JSON 数组文本 */
	public String datas;
	/** 选项为对象时显示的字段, 为空时选项是字符串 */
	public String key;
	/** 选中的选项 */
	public String value;
}
