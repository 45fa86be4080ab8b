/*
 * Buffers request log beans and their extra-info beans in two queues held by the shared RLContext,
 * and writes them to the database through the context's requestLoggerService in batches of the
 * configured batch size. Each add method enqueues the bean and, once its queue holds at least a
 * full batch, writes one batch synchronously in the caller's thread. destroy flushes what is left
 * in both queues, main logs first and then extra infos. Every write path drops null entries and
 * entries with a blank request ID. When a batch insert throws, the same beans are retried one at a
 * time.
 */
package top.welrovel.manager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import top.welrovel.RLContext;
import top.welrovel.base.StringTools;
import top.welrovel.pojo.RequestLogBean;

/**
 * 默认的用户访问日志记录管理器
 * 
 */
public class RequestLoggerManagerDefault implements IRequestLoggerManager {

	private static Logger logger = LoggerFactory.getLogger(RequestLoggerManagerDefault.class);

	/**
	 * Injected by Spring; it supplies both queues, the batch size setting and the database
	 * service, and every method except init dereferences it.
	 */
	@Autowired
	private RLContext rlContext;
	
	@Override
	public void init() {
		//do nothing
	}

	@Override
	public void destroy() {
		// 将缓存队列中剩余的日志以同步方式写入数据库
		logger.debug("销毁开始。。。缓存中的日志记录未写入数据库总记录数："+rlContext.requestLogBeanQueue.getQueueSize());
		// One list is reused for both queues; it is cleared after every batch, on success and
		// after the one-by-one retry alike, so the extra-info loop starts empty.
		List<RequestLogBean> logBeans = new ArrayList<>();
		// Drains in passes of batchItemSize polls: with 25 queued and a batch size of 10, three
		// passes write 10, 10 and then the last 5 valid entries.
		while(rlContext.requestLogBeanQueue.getQueueSize()>0){
			for(int ii=0;ii<rlContext.requestLoggerAutoConfiguration.getBatchItemSize();ii++){
				RequestLogBean logBean = rlContext.requestLogBeanQueue.poll();
				// Beans without a request ID are discarded rather than written.
				if(logBean!=null && !StringTools.isBlank(logBean.getRequestID())){
					logBeans.add(logBean);
				}
			}
			try {
				int addedLogsCounts = rlContext.requestLoggerService.addLogs(logBeans);
				logger.debug("成功写入数据库日志记录数为："+addedLogsCounts);
				logBeans.clear();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("写入数据库的追加扩展日志失败："+e.getMessage(),e);
				logger.error("尝试补救，一条一条写入数据库。。。");
				// On a failed batch each bean is written alone; beans that still fail are only
				// logged and are dropped with the batch.
				int count=0;
				for(RequestLogBean bean : logBeans){
					try {
						count += rlContext.requestLoggerService.addLogs(bean);
					} catch (Exception e2) {
						logger.error("无法写入到数据库的数据：");
						logger.error(bean.toString());
					}
				}
				logger.error("成功补救"+count+"条。。。");
				logBeans.clear();
			}
		}
		logger.debug("缓存中的追加的日志扩展记录未写入数据总记录数："+rlContext.requestLogBeanExtraQueue.getQueueSize());
		// Same drain for the extra-info queue, written with addLogsExtraInfos instead of addLogs.
		while(rlContext.requestLogBeanExtraQueue.getQueueSize()>0){
			for(int ii=0;ii<rlContext.requestLoggerAutoConfiguration.getBatchItemSize();ii++){
				RequestLogBean requestLogBeanExtra = rlContext.requestLogBeanExtraQueue.poll();
				if(requestLogBeanExtra!=null && !StringTools.isBlank(requestLogBeanExtra.getRequestID())){
					logBeans.add(requestLogBeanExtra);
				}
			}
			try {
				int addLogsExtraInfos = rlContext.requestLoggerService.addLogsExtraInfos(logBeans);
				logger.debug("成功写入数据库的追加扩展日志记录数为："+addLogsExtraInfos);
				logBeans.clear();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("写入数据库的追加扩展日志失败："+e.getMessage(),e);
				logger.error("尝试补救，一条一条写入数据库。。。");
				int count=0;
				for(RequestLogBean bean : logBeans){
					try {
						count += rlContext.requestLoggerService.addLogsExtraInfos(bean);
					} catch (Exception e2) {
						logger.error("无法写入到数据库的数据：");
						logger.error(bean.toString());
					}
				}
				logger.error("成功补救"+count+"条。。。");
				logBeans.clear();
			}
		}
		logger.debug("销毁结束。。。");
	}

	@Override
	public boolean addRequestLoggerBeanToQueue(RequestLogBean requestLogBean) {
		// The add result is what the caller gets back; a failed or partial database write below
		// does not change it.
		boolean result = rlContext.requestLogBeanQueue.add(requestLogBean);
		//达到就绪写入数据库的批量数，直接插入数据库
		int batchItemSize = rlContext.requestLoggerAutoConfiguration.getBatchItemSize();
		
		// Only one batch is taken per call, in the calling thread, even if the queue holds more;
		// the rest waits for later calls, the pool workers or destroy.
		if(rlContext.requestLogBeanQueue.getQueueSize()>= batchItemSize){
			List<RequestLogBean> logBeans = new ArrayList<>();
			for(int ii=0;ii<batchItemSize;ii++){
				RequestLogBean logBean = rlContext.requestLogBeanQueue.poll();
				if(logBean!=null && !StringTools.isBlank(logBean.getRequestID())){
					logBeans.add(logBean);
				}
			}
			//插入数据库
			try {
				rlContext.requestLoggerService.addLogs(logBeans);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("同步方式批量写日志信息到数据库发生错误。。。"+e.getMessage(),e);
				logger.error("尝试补救，一条一条写入数据库。。。");
				// Retries one bean at a time; the count only feeds the log message.
				int count=0;
				for(RequestLogBean bean : logBeans){
					try {
						count += rlContext.requestLoggerService.addLogs(bean);
					} catch (Exception e2) {
						logger.error("无法写入到数据库的数据：");
						logger.error(bean.toString());
					}
				}
				logger.error("成功补救"+count+"条。。。");
			}
		}
		
		return result;
	}

	@Override
	public boolean addRequestLoggerBeanExtraToQueue(RequestLogBean requestLogBeanExtra) {
		boolean result = rlContext.requestLogBeanExtraQueue.add(requestLogBeanExtra);
		
		//达到就绪写入数据库的批量数，直接插入数据库
		int batchItemSize = rlContext.requestLoggerAutoConfiguration.getBatchItemSize();
		
		// Same rule as the main queue: once the extra-info queue reaches a full batch, one batch
		// is written synchronously.
		if(rlContext.requestLogBeanExtraQueue.getQueueSize()>= batchItemSize){
			List<RequestLogBean> logBeans = new ArrayList<>();
			for(int ii=0;ii<batchItemSize;ii++){
				RequestLogBean logBeanExtra = rlContext.requestLogBeanExtraQueue.poll();
				if(logBeanExtra!=null && !StringTools.isBlank(logBeanExtra.getRequestID())){
					logBeans.add(logBeanExtra);
				}
			}
			//插入数据库
			try {
				rlContext.requestLoggerService.addLogsExtraInfos(logBeans);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("同步方式批量写追加的日志扩展信息到数据库发生错误。。。"+e.getMessage(),e);
				logger.error("尝试补救，一条一条写入数据库。。。");
				int count=0;
				for(RequestLogBean bean : logBeans){
					try {
						count += rlContext.requestLoggerService.addLogsExtraInfos(bean);
					} catch (Exception e2) {
						logger.error("无法写入到数据库的数据：");
						logger.error(bean.toString());
					}
				}
				logger.error("成功补救"+count+"条。。。");
			}
		}
		
		return result;
	}

}
