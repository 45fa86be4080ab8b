/*
 * Registers RequestLoggerFilter as a servlet filter, using the URL pattern, filter name and
 * enabled flag read from welrovel.request_logger properties, and builds that filter around the
 * RLContext bean. The remaining fields are only stored for other beans to read. RLContext and this
 * class inject each other through fields, a cycle Spring can resolve only because neither side
 * uses constructor injection.
 */
package top.welrovel.autoConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import top.welrovel.RLContext;
import top.welrovel.filter.RequestLoggerFilter;

/**
 * Holds the welrovel.request_logger settings that RLContext and other beans read through the
 * getters.
 */
@Configuration
@ConditionalOnProperty(prefix = "welrovel.request_logger",value = "enabled",matchIfMissing = true)
public class RequestLoggerAutoConfiguration {
	
	protected final Logger logger = LoggerFactory.getLogger(RequestLoggerAutoConfiguration.class);
	
	@Autowired
	private RLContext rlContext;
	
	
	/**
	 * The class loads only when this property is missing or not false, so here it is true unless
	 * setEnabled changes it.
	 */
	@Value("${welrovel.request_logger.enabled:true}")
	private boolean enabled;
	
	@Value("${welrovel.request_logger.filter_url_patterns:/*}")
	private String urlPatterns;
	
	@Value("${welrovel.request_logger.filter_url_name:requestLoggerFilter}")
	private String filterName;
	
	/**
	 * Raw text, empty by default; this class neither parses nor applies it and only passes it out
	 * through the getter.
	 */
	@Value("${welrovel.request_logger.filter_ignore_uri_prefixes:}")
	private String ignoreUriPrefix;
	
	/**
	 * Like the prefixes, this is empty by default and used only by readers of getIgnoreUriSuffix.
	 */
	@Value("${welrovel.request_logger.filter_ignore_uri_suffixes:}")
	private String ignoreUriSuffix;
	
	/**
	 * 指定是否需要使用数据源，使用DatasourceMybatisConfiguration bean 进行加载配置
	 */
	@Value("${welrovel.request_logger_datasource.isEnabled:false}")
	private boolean isEnabledRlDataSource;
	
	/**
	 * 批量创建或修改item的长度
	 */
	@Value("${welrovel.request_logger.batch_item_size:10}")
	private int batchItemSize;
	
	/**
	 * 此参数主要用来指定，持久化被收集的info信息内容，是否需要异步进行,false:表示阻塞到持久化完成再执行,true：则异步执行，不需要等待。
	 */
	@Value("${welrovel.request_logger.is_asynchronous:true}")
	private boolean isAsynchronous;
	
	/**
	 * 线程池的核心线程数。
	 */
	@Value("${welrovel.request_logger.pool_core_size:5}")
	private int poolCoreSize;
	
	/**
	 * 线程池的最大数量,不能小于核心线程数，无论任何时刻，线程池中的线程数都不会大于maxSize
	 */
	@Value("${welrovel.request_logger.pool_max_size:52}")
	private int poolMaxSize;
	
	/**
	 * 当线程池里没有空闲的线程时，新加入的任务会暂时保存在一个任务队列中，所有空闲的线程会在执行完当前的任务后，从任务队列中继续取任务来执行。
	 * 如果提交的任务数超过了这里的值，线程池会根据策略来进行抛弃。
	 */
	@Value("${welrovel.request_logger.pool_work_queue_size:100}")
	private int poolWorkQueueSize;

	/**
	 * 如果线程池中的线程，在指定的时间内，没有新的任务需要执行，那么该线程会被从线程池中移除。
	 * 该值对应poolKeepAliveTimeUnit参数
	 */
	@Value("${welrovel.request_logger.pool_keep_alive_time:60}")
	private int poolKeepAliveTime;
	
	/**
	 * poolKeepAliveTime 的时间单位，取值为TimeUnit的枚举名
	 */
	@Value("${welrovel.request_logger.pool_keep_alive_time_unit:SECONDS}")
	private String poolKeepAliveTimeUnit;
	
	
	/**
	 * Spring passes in the requestLoggerFilter singleton built below. With enabled false the
	 * registration still exists, but the container does not install the filter.
	 */
	@Bean
	public FilterRegistrationBean filterRegistrationBean(RequestLoggerFilter requestLoggerFilter) {
		FilterRegistrationBean registrationBean = new FilterRegistrationBean();
		registrationBean.setFilter(requestLoggerFilter);
		registrationBean.addUrlPatterns(urlPatterns);
		registrationBean.setName(filterName);
		registrationBean.setEnabled(enabled);
		return registrationBean;
	}
	
	@Bean
	public RequestLoggerFilter requestLoggerFilter() {
		return new RequestLoggerFilter(this.rlContext);
	}

	public RLContext getRlContext() {
		return rlContext;
	}

	/**
	 * Setters change only this object. The filter registration copied urlPatterns, filterName and
	 * enabled when its bean was created, so later changes do not re-register the filter.
	 */
	public void setRlContext(RLContext rlContext) {
		this.rlContext = rlContext;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getUrlPatterns() {
		return urlPatterns;
	}

	public void setUrlPatterns(String urlPatterns) {
		this.urlPatterns = urlPatterns;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getIgnoreUriPrefix() {
		return ignoreUriPrefix;
	}

	public void setIgnoreUriPrefix(String ignoreUriPrefix) {
		this.ignoreUriPrefix = ignoreUriPrefix;
	}

	public String getIgnoreUriSuffix() {
		return ignoreUriSuffix;
	}

	public void setIgnoreUriSuffix(String ignoreUriSuffix) {
		this.ignoreUriSuffix = ignoreUriSuffix;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Reports the flag only; whether rlDataSource exists is decided by the same property in the
	 * bean condition on DatasourceMybatisConfiguration.
	 */
	public boolean isEnabledRlDataSource() {
		return isEnabledRlDataSource;
	}

	public void setEnabledRlDataSource(boolean isEnabledRlDataSource) {
		this.isEnabledRlDataSource = isEnabledRlDataSource;
	}

	/**
	 * Default 10; read by other beans and not used in this class.
	 */
	public int getBatchItemSize() {
		return batchItemSize;
	}

	public void setBatchItemSize(int batchItemSize) {
		this.batchItemSize = batchItemSize;
	}

	/**
	 * ThreadPoolConfiguration reads the same pool keys with the same defaults into its own fields,
	 * so changing these values through the setters does not affect the pool it builds.
	 */
	public int getPoolCoreSize() {
		return poolCoreSize;
	}

	public void setPoolCoreSize(int poolCoreSize) {
		this.poolCoreSize = poolCoreSize;
	}

	public int getPoolMaxSize() {
		return poolMaxSize;
	}

	public void setPoolMaxSize(int poolMaxSize) {
		this.poolMaxSize = poolMaxSize;
	}

	public int getPoolWorkQueueSize() {
		return poolWorkQueueSize;
	}

	public void setPoolWorkQueueSize(int poolWorkQueueSize) {
		this.poolWorkQueueSize = poolWorkQueueSize;
	}

	public int getPoolKeepAliveTime() {
		return poolKeepAliveTime;
	}

	public void setPoolKeepAliveTime(int poolKeepAliveTime) {
		this.poolKeepAliveTime = poolKeepAliveTime;
	}

	/**
	 * Holds a TimeUnit name; ThreadPoolConfiguration trims and upper-cases its own copy before
	 * converting it.
	 */
	public String getPoolKeepAliveTimeUnit() {
		return poolKeepAliveTimeUnit;
	}

	public void setPoolKeepAliveTimeUnit(String poolKeepAliveTimeUnit) {
		this.poolKeepAliveTimeUnit = poolKeepAliveTimeUnit;
	}

	/**
	 * Default true; only stored here for other beans to read.
	 */
	public boolean isAsynchronous() {
		return isAsynchronous;
	}

	public void setAsynchronous(boolean isAsynchronous) {
		this.isAsynchronous = isAsynchronous;
	}

	/**
	 * rlContext prints as Object's default identity string, since RLContext does not override
	 * toString.
	 */
	@Override
	public String toString() {
		return "RequestLoggerAutoConfiguration [logger=" + logger + ", rlContext=" + rlContext + ", enabled=" + enabled
				+ ", urlPatterns=" + urlPatterns + ", filterName=" + filterName + ", ignoreUriPrefix=" + ignoreUriPrefix
				+ ", ignoreUriSuffix=" + ignoreUriSuffix + ", isEnabledRlDataSource=" + isEnabledRlDataSource
				+ ", batchItemSize=" + batchItemSize + ", isAsynchronous=" + isAsynchronous + ", poolCoreSize="
				+ poolCoreSize + ", poolMaxSize=" + poolMaxSize + ", poolWorkQueueSize=" + poolWorkQueueSize
				+ ", poolKeepAliveTime=" + poolKeepAliveTime + ", poolKeepAliveTimeUnit=" + poolKeepAliveTimeUnit + "]";
	}
	
}
