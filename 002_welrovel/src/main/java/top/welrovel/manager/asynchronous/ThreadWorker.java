/*
 * Pool task that repeatedly takes one batch of batchItemSize entries from the request log queue in
 * RLContext and inserts it through addLogs, stopping as soon as fewer than a full batch remain.
 * Failed batches are retried bean by bean, and running totals of planned, written and failed
 * records are logged after each batch.
 */
package top.welrovel.manager.asynchronous;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.welrovel.RLContext;
import top.welrovel.base.StringTools;
import top.welrovel.pojo.RequestLogBean;

/**
 * 用于执行写入用户访问请求日志缓存队列数据到数据库的单个任务的线程
 * 
 */
public class ThreadWorker implements Runnable {

	protected final Logger logger = LoggerFactory.getLogger(ThreadWorker.class);

	private RLContext rlContext;

	public ThreadWorker(RLContext rlContext) {
		super();
		this.rlContext = rlContext;
	}

	@Override
	public void run() {
		int dataCount = 0;// 计划写入数据库的记录数
		int successCount = 0;// 写入数据库的记录数
		int failCount = 0;// 写入失败的记录数

		int currSizeOfQueue = 0;// 当前缓存队列的数据大小

		List<RequestLogBean> beansToDB = null;// 将要存入数据库的对象列表

		int batchItemSize = rlContext.requestLoggerAutoConfiguration.getBatchItemSize();

		// The leftover below a full batch stays queued for the next task, the synchronous path or
		// destroy.
		while ((currSizeOfQueue = this.rlContext.requestLogBeanQueue.getQueueSize()) >= batchItemSize) { // 当队列数量达到了设定的数值，执行写入数据库操作
			// Counted before filtering, so discarded beans show up as failures: with a batch of
			// 10, 3 blank IDs dropped and 7 inserted, the totals are 10 planned, 7 written, 3
			// failed.
			dataCount += batchItemSize;
			try {
				
				beansToDB = new ArrayList<>();
				
				for (int ii = 0; ii < batchItemSize; ii++) {
					RequestLogBean pollOfQueue = this.rlContext.requestLogBeanQueue.poll();
					if(pollOfQueue!=null && !StringTools.isBlank(pollOfQueue.getRequestID())){
						beansToDB.add(pollOfQueue);
					}
				}
				
				if (beansToDB == null || beansToDB.size() < 1) {//如果都是无效数据，则继续下一轮读取
					// An all-invalid batch skips the insert and the totals log, but its size stays
					// in dataCount.
					continue;
				}

				// 写入数据库
				int addLogsCount = 0;
				
				addLogsCount = this.rlContext.requestLoggerService.addLogs(beansToDB);

				successCount += addLogsCount;

				logger.debug("计划写入数据库的埋点用户访问日志数据，共计" + beansToDB.size() + "条：");
				logger.debug(JSON.toJSONString(beansToDB));
				logger.debug("成功写入数据库记录数为：" + addLogsCount);

			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				
				if(beansToDB!=null){
					logger.debug("计划写入数据库的埋点用户访问日志数据，失败：" + beansToDB.size() + "条：");
					logger.debug(JSON.toJSONString(beansToDB));
				}
				
				if(beansToDB!=null && beansToDB.size()>0){
					logger.debug("将失败的数据尝试补救写入数据库（一条条写入）");
					int tryAgainSuccessCount=0;
					for(RequestLogBean item : beansToDB){
						// Each retry sends a one-element list to the same batch method.
						List<RequestLogBean> tmp = new ArrayList<>();
						tmp.add(item);
						try {
							int addLogs = this.rlContext.requestLoggerService.addLogs(tmp);
							tryAgainSuccessCount+=addLogs;
						} catch (Exception e2) {
							logger.error("无法写入到数据库的数据："+item, e2);
						}
					}
					logger.debug("补救成功写入数据库"+tryAgainSuccessCount+"条");
					successCount+=tryAgainSuccessCount;
				}
				
			}
			// Cumulative over all batches this task handled.
			failCount = dataCount - successCount;
			if (logger.isDebugEnabled()) {
				logger.debug("线程名为：" + Thread.currentThread().getName() + "执行写入用户访问请求日志缓存队列数据到数据库执行完成。");
				logger.debug("计划写入数据库的数据总条数为：" + dataCount);
				logger.debug("成功写入数据库的数据总条数为：" + successCount);
				logger.debug("失败写入数据库的数据总条数为：" + failCount);
			}
		}

		
	}

}
