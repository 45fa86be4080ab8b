/*
 * Pool task for the extra-info queue: while that queue in RLContext holds at least a full batch,
 * it polls batchItemSize entries, keeps those with a request ID, and inserts them through
 * addLogsExtraInfos. It ends once fewer than a full batch remain, leaving the rest queued. On a
 * failed insert each bean is retried alone, and running totals are logged per batch.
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
 * 用于执行写入用户访问请求日志缓存队列追加的扩展记录数据到数据库的单个任务的线程
 * 
 */
public class ThreadWorkerExtra implements Runnable {

	protected final Logger logger = LoggerFactory.getLogger(ThreadWorkerExtra.class);

	private RLContext rlContext;

	public ThreadWorkerExtra(RLContext rlContext) {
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

		while ((currSizeOfQueue = this.rlContext.requestLogBeanExtraQueue.getQueueSize()) >= batchItemSize) { // 当队列数量达到了设定的数值，执行写入数据库操作
			// Added before invalid beans are filtered out, so dropped beans count toward
			// failCount: 10 planned, with 8 kept and inserted, gives 2 failed.
			dataCount += batchItemSize;
			try {
				beansToDB = new ArrayList<>();
				for (int ii = 0; ii < batchItemSize; ii++) {
					RequestLogBean pollOfQueue = this.rlContext.requestLogBeanExtraQueue.poll();
					if(pollOfQueue!=null && !StringTools.isBlank(pollOfQueue.getRequestID())){
						beansToDB.add(pollOfQueue);
					}
				}
				
				if (beansToDB == null || beansToDB.size() < 1) {// 没有取出有效数据，继续读下一轮
					// Skips the insert and the totals log; the polled entries are already gone
					// from the queue.
					continue;
				}

				// 写入数据库
				int addLogsCount = 0;
				addLogsCount = this.rlContext.requestLoggerService.addLogsExtraInfos(beansToDB);

				successCount += addLogsCount;

				logger.debug("计划写入数据库的追加的埋点用户访问日志扩展数据，共计" + beansToDB.size() + "条：");
				logger.debug(JSON.toJSONString(beansToDB));
				logger.debug("成功写入数据库记录数为：" + addLogsCount);

			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				
				if(beansToDB!=null){
					logger.debug("计划写入数据库的追加的埋点用户访问日志扩展数据，失败：" + beansToDB.size() + "条：");
					logger.debug(JSON.toJSONString(beansToDB));
				}
				
				if(beansToDB!=null&&beansToDB.size()>0){
					logger.debug("将失败的数据尝试补救写入数据库（一条条写入）");
					int tryAgainSuccessCount=0;
					for(RequestLogBean item : beansToDB){
						try {
							// Unlike the batch call, the retry passes a single bean to the
							// addLogsExtraInfos overload; failures are logged and the bean is
							// dropped.
							int addLogs = this.rlContext.requestLoggerService.addLogsExtraInfos(item);
							tryAgainSuccessCount+=addLogs;
						} catch (Exception e2) {
							logger.error("无法写入到数据库的数据："+item, e2);
						}
					}
					logger.debug("补救成功写入数据库"+tryAgainSuccessCount+"条");
					successCount+=tryAgainSuccessCount;
				}
				
			}
			// Totals accumulate across every batch this task processed.
			failCount = dataCount - successCount;
			if (logger.isDebugEnabled()) {
				logger.debug("线程名为：" + Thread.currentThread().getName() + "执行写入追加的用户访问请求日志扩展信息缓存队列数据到数据库执行完成。");
				logger.debug("计划写入数据库的数据总条数为：" + dataCount);
				logger.debug("成功写入数据库的数据总条数为：" + successCount);
				logger.debug("失败写入数据库的数据总条数为：" + failCount);
			}
		}

		
	}

}
