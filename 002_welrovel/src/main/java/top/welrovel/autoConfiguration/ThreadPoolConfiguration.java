/*
 * Builds the singleton ThreadPoolExecutor bean rl_threadPoolExecutor from the
 * welrovel.request_logger pool properties; RLContext autowires it through its ThreadPoolExecutor
 * field.
 */
package top.welrovel.autoConfiguration;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.annotation.Order;

/**
 * 用于日志功能将日志记录进行异步持久化的线程装置
 * 
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "welrovel.request_logger",value = "enabled",matchIfMissing = true)
public class ThreadPoolConfiguration {
	protected final Logger logger = LoggerFactory.getLogger(ThreadPoolConfiguration.class);
	
	@Value("${welrovel.request_logger.pool_core_size:5}")
	private int poolCoreSize;
	
	@Value("${welrovel.request_logger.pool_max_size:52}")
	private int poolMaxSize;
	
	@Value("${welrovel.request_logger.pool_work_queue_size:100}")
	private int poolWorkQueueSize;

	@Value("${welrovel.request_logger.pool_keep_alive_time:60}")
	private int poolKeepAliveTime;
	
	@Value("${welrovel.request_logger.pool_keep_alive_time_unit:SECONDS}")
	private String poolKeepAliveTimeUnit;
	
	@Bean(value = "rl_threadPoolExecutor")
	@Scope(value = "singleton")
	@Order(value=10)
	public ThreadPoolExecutor rl_threadPoolExecutor(){
		// The name is trimmed and upper-cased, so " seconds " becomes SECONDS; a name that is not
		// a TimeUnit constant makes valueOf throw, and the bean is not created.
		TimeUnit timeUnit = TimeUnit.valueOf(this.poolKeepAliveTimeUnit.trim().toUpperCase());
		timeUnit = timeUnit == null ? TimeUnit.SECONDS : timeUnit;
		// Tasks go to core threads, then to the bounded queue, then to extra threads up to the
		// max. Beyond that, the oldest queued task is dropped silently. With the defaults (5 core,
		// 100 queue slots, 52 max), 152 tasks fit before dropping starts. A max below core, or a
		// queue size of 0, throws IllegalArgumentException.
		ThreadPoolExecutor result = new ThreadPoolExecutor(
				poolCoreSize, 
				poolMaxSize, 
				poolKeepAliveTime, 
				timeUnit, 
				new ArrayBlockingQueue<Runnable>(poolWorkQueueSize),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		logger.info("初始化线程池成功。。。");
		return result;
	}

}
