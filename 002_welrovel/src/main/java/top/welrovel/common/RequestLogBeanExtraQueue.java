/*
 * Buffers RequestLogBean entries first-in first-out in one static list shared by every instance,
 * locking that list around each add, size and poll so several threads can use it together.
 */
package top.welrovel.common;

import java.util.LinkedList;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import top.welrovel.pojo.RequestLogBean;

@Component
@Scope("singleton")
@ConditionalOnProperty(prefix=StaticContent.CONFIG_PREFIX, value=StaticContent.CONFIG_ITEM_KEY_NAME_ENABLED, matchIfMissing=true)
public class RequestLogBeanExtraQueue {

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
			// Returns null once the list is empty, so a caller that drains by an earlier
			// getQueueSize result must still check for null.
			return rlb_Queue.poll();
		}
	}
}
