package cc.util;

import cc.http.HttpResult;

/**
 * 访问服务器的网络操作抽象类
 */
public interface TaskDelegate {

	/**
	 * 异步请求服务器
	 * 
	 * @param id
	 *            请求额外携带的参数
	 * @param params
	 *            请求使用的参数
	 * @return 服务器返回的数据
	 * @throws Exception
	 *             异常错误
	 */
	HttpResult doTask(int id, Object... params) throws Exception;

	/**
	 * 请求完成时调用
	 * 
	 * @param id
	 *            请求额外携带的参数
	 * @param result
	 *            doTask方法返回的服务器数据
	 */
	void taskDone(int id, HttpResult result);
}
