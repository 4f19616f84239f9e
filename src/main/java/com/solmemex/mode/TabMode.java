/*
 * Holds one paged list tab's state: page number, loading flags and loaded rows.
 */
package com.solmemex.mode;

import org.json.JSONArray;

/**
 * 一个分页列表标签的状态
 */
public class TabMode {
	/** 新标签第一次显示时拉取 */
	public boolean firstFetch = true;
	public boolean loadMore;
	public boolean haveMore;
	public int page;
	public JSONArray datas;
}
