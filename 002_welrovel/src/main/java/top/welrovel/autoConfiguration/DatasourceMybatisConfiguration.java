/*
 * Supplies the DataSource used by the request logger. An optional Druid pool bean named
 * rlDataSource is defined only when its enable property is true. getDataSource looks up DataSource
 * beans in the application context on first use and caches the choice, so setApplicationContext
 * must have run before the first call.
 */
package top.welrovel.autoConfiguration;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 数据源配置
 */
@Configuration
@ConditionalOnProperty(prefix = "welrovel.request_logger",value = "enabled",matchIfMissing = true)
public class DatasourceMybatisConfiguration implements ApplicationContextAware {

	protected final Logger logger = LoggerFactory.getLogger(DatasourceMybatisConfiguration.class);

	private ApplicationContext applicationContext;

	/**
	 * 存储被日志框架使用的datasource对象
	 */
	private DataSource dataSource;

	/**
	 * 日志管理器的数据源设置工作
	 * 
	 * @return
	 */
	@Bean(name = "rlDataSource")
	@ConfigurationProperties(prefix = "welrovel.request_logger_datasource")
	@ConditionalOnProperty(prefix = "welrovel.request_logger_datasource",value = "isEnabled",matchIfMissing = false)
	public DataSource rlDataSource()  {
		// This bean exists only when welrovel.request_logger_datasource.isEnabled is true. Druid
		// settings are bound from that prefix onto the returned object.
		DruidDataSource druidDataSource = new DruidDataSource();
		// The hash code in the log lets this instance be matched with the one getDataSource later
		// reports.
		logger.info("########## DatasourceMybatisConfiguration datasource's hashcode is ###########" + druidDataSource.hashCode());
		return druidDataSource;
	}

	/**
	 * 获取数据源，优先使用名为rlDataSource的数据源，否则使用最后一个找到的数据源
	 */
	public DataSource getDataSource() {
		// The lookup repeats on each call until a DataSource is found; after that the cached one
		// is returned. With bean names [dataSource, rlDataSource, other] the loop stops at
		// rlDataSource; with [a, b] it keeps b. Every name checked is fetched with getBean, so
		// those beans get created.
		if (this.dataSource == null) {
			String[] datasourceNames = this.applicationContext.getBeanNamesForType(DataSource.class);
			for (String dsName : datasourceNames) {
				this.dataSource = (DataSource) this.applicationContext.getBean(dsName);
				// The match ignores case, so a bean named RLDATASOURCE also wins.
				if ("rlDataSource".equalsIgnoreCase(dsName)) {
					break;
				}
			}
		}
		// With no DataSource bean at all, null is logged and returned.
		logger.info("############################ datasource's hashcode is：" + (this.dataSource == null ? null : this.dataSource.hashCode()));
		return this.dataSource;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
