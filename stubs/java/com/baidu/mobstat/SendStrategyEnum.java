// Stand-in for Baidu mobstat SDK: when statistics would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
