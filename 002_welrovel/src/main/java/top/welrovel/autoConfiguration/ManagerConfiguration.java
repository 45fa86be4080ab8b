/*
 * Defines the IRequestLoggerManager bean by loading the class named in request_logger_manager_name
 * and creating it through its no-argument constructor. RequestLoggerManagerDefault serves both as
 * the default name and as the fallback.
 */
package top.welrovel.autoConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import top.welrovel.manager.IRequestLoggerManager;
import top.welrovel.manager.RequestLoggerManagerDefault;

/**
 * IRequestLoggerManager模块的加载配置
 * 
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "welrovel.request_logger",value = "enabled",matchIfMissing = true)
public class ManagerConfiguration {
	
	private static Logger logger = LoggerFactory.getLogger(ManagerConfiguration.class);
	
	/**
	 * This key has no welrovel prefix.
	 */
	@Value("${request_logger_manager_name:top.welrovel.manager.RequestLoggerManagerDefault}")
	private String requestLoggerManagerName;

	@Bean
	public IRequestLoggerManager requestLoggerManager() {
		Class<IRequestLoggerManager> clazz = null;
		try {
			clazz = (Class<IRequestLoggerManager>) Class.forName(this.requestLoggerManagerName);
			// Several failures all end in the catch, which logs and returns the default manager: a
			// missing class, an absent or inaccessible no-argument constructor, or a constructor
			// throwing an exception. A class not implementing IRequestLoggerManager also ends
			// there, failing the cast on return.
			return clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			return new RequestLoggerManagerDefault();
		}
		
	}
}
