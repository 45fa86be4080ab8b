/*
 * Caches RequestLogBean entries first-in first-out in a static list shared by every instance; each
 * add, size and poll locks on that list so producing and draining threads never touch it at the
 * same moment.
 */
package top.welrovel.common;

import java.util.LinkedList;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import top.welrovel.pojo.RequestLogBean;

/**
 * 该类表示缓存请求日志的队列，先进先出
 */
@Component
@Scope("singleton")
@ConditionalOnProperty(prefix=StaticContent.CONFIG_PREFIX, value=StaticContent.CONFIG_ITEM_KEY_NAME_ENABLED, matchIfMissing=true)
public class RequestLogBeanQueue{

	/**
	 * 表示请求日志信息的队列
	 */
	private static LinkedList<RequestLogBean> rlb_Queue = new LinkedList<RequestLogBean>();
	
	/**
	 * 请求日志信息先进先出
	 * @param requestLogBean
	 * @return
	 */
	public boolean add(RequestLogBean requestLogBean){
		boolean isSuccess = false;
		synchronized (rlb_Queue) {
			// LinkedList.add always returns true, so this method returns true whenever it returns
			// normally.
			isSuccess = rlb_Queue.add(requestLogBean);
		}
		return isSuccess;
	}
	
	/**
	 * 获取请求日志信息队列的大小
	 * @return
	 */
	public int getQueueSize(){
		synchronized (rlb_Queue) {
			return rlb_Queue.size();
		}
	}
	
	/**
	 * 出队
	 * @return
	 */
	public RequestLogBean poll(){
		synchronized (rlb_Queue) {
			return rlb_Queue.poll();
		}
	}


}
