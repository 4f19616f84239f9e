/*
 * Describes one profile row: the field key, the row layout, and the title and content TextView
 * ids, all fixed at construction.
 */
package com.solmemex.mode;

/**
 * 个人资料的一行: 字段名, 行布局, 标题和内容的 TextView
 */
public class UserMode {
	public String key;
	public int layoutId;
	public int titleId;
	public int txtId;

	public UserMode(String key, int layoutId, int titleId, int txtId) {
		this.key = key;
		this.layoutId = layoutId;
		this.titleId = titleId;
		this.txtId = txtId;
	}
}
