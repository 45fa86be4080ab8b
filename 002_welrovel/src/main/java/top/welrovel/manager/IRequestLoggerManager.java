package top.welrovel.manager;

import top.welrovel.pojo.RequestLogBean;

/**
 * Queues request logs and their extra info for storage; destroy writes whatever is still queued.
 */
public interface IRequestLoggerManager {

	/**
	 * 初始化操作
	 */
	void init();
	
	/**
	 * 销毁缓存中的日志信息
	 */
	void destroy();
	
	/**
	 * 将用户访问日志对象添加至异步处理线程中，异步入库
	 * @param requestLogBean 用户访问日志实体对象
	 * @return 成功放入异步处理线程返回 true；否则返回 false
	 */
	boolean addRequestLoggerBeanToQueue(RequestLogBean requestLogBean);
	
	/**
	 * 将追加的日志信息的扩展信息实体对象添加至异步处理线程中，异步入库
	 * @param requestLogBeanExtra 追加的日志信息的扩展信息实体对象
	 * @return 成功放入异步处理线程返回 true；否则返回 false
	 */
	boolean addRequestLoggerBeanExtraToQueue(RequestLogBean requestLogBeanExtra);
}
