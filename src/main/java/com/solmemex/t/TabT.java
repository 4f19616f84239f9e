package com.solmemex.t;

/**
 * 首页标签界面的基类
 */
public class TabT extends BaseT {
}
