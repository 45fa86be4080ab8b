package top.welrovel.service;

import java.util.List;

import top.welrovel.pojo.RequestLogBean;

/**
 * Plain and extra-info inserts, each taking a list or varargs and returning the insert result as
 * an int.
 */
public interface IRequestLoggerService {

	/**
	 * 添加http请求日志信息-非附加数据
	 * @param logBeans
	 * @return
	 */
	public int addLogs(List<RequestLogBean> logBeans);

	/**
	 * 添加http请求日志信息--非附加数据
	 * @param logBeans
	 * @return
	 */
	public int addLogs(RequestLogBean ... logBeans);
	
	/**
	 * 添加http请求日志信息-附加数据
	 * @param logBeans
	 * @return
	 */
	public int addLogsExtraInfos(List<RequestLogBean> logBeans);
	
	/**
	 * 添加http请求日志信息--附加数据
	 * @param logBeans
	 * @return
	 */
	public int addLogsExtraInfos(RequestLogBean ... logBeans);
}
