package top.welrovel.common;

/**
 * Key names are relative to CONFIG_PREFIX. For example, the enabled switch is read as
 * welrovel.request_logger.enabled, and the beans conditioned on it still load when that key is
 * absent. The controller's request mapping repeats append_extra_log_uri as a literal, so renaming
 * either value means changing both.
 */
public class StaticContent {

	/**
	 * 日请求日志记录，相关配置的前缀
	 */
	public static final String CONFIG_PREFIX = "welrovel.request_logger";
	
	/**
	 * 是否启动日志过滤的配置项key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_ENABLED = "enabled";
	
	/**
	 * 过滤器urlPatterns 的配置项key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_FILTER_URL_PATTERNS = "filter_url_patterns";
	
	/**
	 * 过滤器 name 的配置项key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_FILTER_NAME = "filter_url_name";
	
	/**
	 *忽略的URI前缀列表 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_IGNORE_URI_PREFIXES = "filter_ignore_uri_prefixes";
	
	/**
	 * 忽略的URI后缀列表 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_IGNORE_URI_SUFFIXES = "filter_ignore_uri_suffixes";
	
	/**
	 * 数据库数据源bean name
	 */
	public static final String DATASOURCE_BEAN_NAME = "rlDataSource";
	
	public static final String SQL_SESSION_FACTORY_BEAN_NAME = "rlSqlSessionFactory";
	
	public static final String SQL_SESSION_TEMPLATE_BEAN_NAME = "rlSqlSessionTemplate";
	
	public static final String CONFIG_ITEM_KEY_NAME_IS_ENABLED_RL_DATASOURCE = "isEnabled";
	
	public static final String CONFIG_ITEM_KEY_NAME_REQUEST_LOGGER_MANAGER_NAME = "request_logger_manager_name";
	
	/**
	 * 数据库批量插入记录的大小 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_BATCH_ITEM_SIZE = "batch_item_size";
	
	/**
	 * 是否异步持久化请求、响应配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_IS_ASYNCHRONOUS = "is_asynchronous";
	
	/**
	 * 线程池初始线程数大小 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_POOL_CORE_SIZE = "pool_core_size";
	
	/**
	 * 线程池最大线程数大小 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_POOL_MAX_SIZE = "pool_max_size";
	
	/**
	 * 线程池工作队列大小 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_POOL_WORK_QUEUE_SIZE = "pool_work_queue_size";
	
	/**
	 * 线程池空闲线程存活时长 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_POOL_KEEP_ALIVE_TIME = "pool_keep_alive_time";
	
	/**
	 * 线程池空闲线程存活时长单位 配置key
	 */
	public static final String CONFIG_ITEM_KEY_NAME_POOL_KEEP_ALIVE_TIME_UNIT = "pool_keep_alive_time_unit";
	
	/**
	 * 响应浏览器/其他客户端的webview.js扩展请求路由，用于扩展日志信息，如页面停留时长
	 */
	public static final String CONFIG_ITEM_KEY_NAME_APPEND_EXTRA_LOG_URI = "append_extra_log_uri";
}
