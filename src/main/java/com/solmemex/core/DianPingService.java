package com.solmemex.core;

import cc.http.HttpRequest;
import cc.http.HttpResult;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 大众点评接口 <br/>
 * 地址取系统属性 solmemex.dianping (默认 http://dianping.example), GET, 参数值先做 URL 编码 <br/>
 * 结果 status 为 OK 时整个返回即 payload
 */
public class DianPingService {

	public static HttpResult request(String action, Map<String, Object> args) throws Exception {
		String url = System.getProperty("solmemex.dianping", "http://dianping.example") + "/" + action;
		Map<String, Object> params = new HashMap<String, Object>();
		for (String key : args.keySet()) {
			Object value = args.get(key);
			params.put(key, URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		return HttpResult.createWithDianPing(HttpRequest.request(url, false, params));
	}
}
