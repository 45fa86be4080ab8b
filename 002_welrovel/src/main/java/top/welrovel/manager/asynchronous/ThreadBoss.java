/*
 * Runs forever as a dispatcher that watches the two log queues in RLContext and, when asynchronous
 * writing is on, submits ThreadWorker or ThreadWorkerExtra tasks to the context's thread pool.
 * Settings are reread from the context on every pass. Each queue is checked in turn, with a
 * one-second sleep whenever that queue has no full batch or the pool's backlog is at its limit.
 */
package top.welrovel.manager.asynchronous;

import java.util.Observable;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.welrovel.RLContext;
import top.welrovel.autoConfiguration.RequestLoggerAutoConfiguration;

/**
 * 执行“写入用户请求的日志记录”的工作守护线程
 * 
 */
public class ThreadBoss extends Observable implements Runnable {

	protected final Logger logger = LoggerFactory.getLogger(ThreadBoss.class);
	
	private RLContext rlContext;
	
	public ThreadBoss(RLContext rlContext) {
		this.rlContext = rlContext;
	}

	@Override
	public void run() {
		// Exceptions inside each step are caught and logged, so the loop keeps running; an idle
		// pass sleeps twice, about two seconds.
		while(true){
			RequestLoggerAutoConfiguration requestLoggerAutoConfiguration = this.rlContext.requestLoggerAutoConfiguration;
			boolean asynchronous = requestLoggerAutoConfiguration.isAsynchronous();
			int batchItemSize = requestLoggerAutoConfiguration.getBatchItemSize();
			int poolWorkQueueSize = requestLoggerAutoConfiguration.getPoolWorkQueueSize();//线程池中工作队列的大小
			// Read once per pass and used for both checks, so both kinds of task can be submitted
			// in the same pass.
			int currPoolQueueSize = rlContext.threadPoolExecutor.getQueue().size();//当前待处理的队列数
			try {
				
				//将待写入用户请求日志记录数的队列中的数据填充到数据库的功能
				int queueSize = this.rlContext.requestLogBeanQueue.getQueueSize();
				// Example: batch size 10, 12 queued and a pool backlog of 3 against a limit of 5
				// submits one worker and moves on without sleeping.
				if(asynchronous && queueSize >= batchItemSize && currPoolQueueSize<poolWorkQueueSize){//使用线程池执行写入数据库的功能
					ThreadPoolExecutor threadPoolExecutor = this.rlContext.threadPoolExecutor;
					ThreadWorker threadWorker = new ThreadWorker(this.rlContext);
					threadPoolExecutor.execute(threadWorker);
				}else{
					Thread.sleep(1*1000);
				}
			}catch (Exception e) {
				e.printStackTrace();
				logger.error("执行将用户请求日志缓存队列数据写入数据库的功能守护线程发生异常："+e.getMessage(),e);
			}
			
			//将追加的待写入用户请求日志扩展记录数的队列中的数据填充到数据库的功能
			try {
				int queueSize = this.rlContext.requestLogBeanExtraQueue.getQueueSize();
				if(asynchronous && queueSize >= batchItemSize && currPoolQueueSize<poolWorkQueueSize){//使用线程池执行写入数据库的功能
					ThreadPoolExecutor threadPoolExecutor = this.rlContext.threadPoolExecutor;
					ThreadWorkerExtra threadWorkerExtra = new ThreadWorkerExtra(this.rlContext);
					threadPoolExecutor.execute(threadWorkerExtra);
				}else{
					Thread.sleep(1*1000);
				}
			} catch (Exception e) {
				logger.error("执行将追加的用户请求日志扩展信息缓存队列数据写入数据库的功能守护线程发生异常："+e.getMessage(),e);
			}
			
		}//以上为执行将用户请求日志缓存队列数据写入数据库的功能守护线程 end
	}
	
}
