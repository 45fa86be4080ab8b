/*
 * Keeps a static Properties set, shared by all instances, that the getters read the fcm.* settings
 * from. The set is filled from the Spring environment when the context is injected and again
 * before every getter call, by copying each property source backed by a java.util.Properties
 * object. Setters and putAllToProperties write into the same set, but a later refresh overwrites
 * any key that a Properties source also defines; nothing ever removes a key.
 */
package top.welrovel.autoConfiguration;

import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;

/**
 * 自动配置类
 *
 */
@Configuration
public class FCMAutoConfiguration implements ApplicationContextAware{
	
	private final Logger logger = LoggerFactory.getLogger(FCMAutoConfiguration.class);
	
	private ApplicationContext applicationContext;
	
	private static Properties CONFIGS = new Properties();
	
	private static String regex = ",";
	
	/**
	 * 所有配置项前缀 
	 */
	private static final String prefixConfigItem = "fcm.";
	
	/**
	 * 自定义文件管理器实现类名 配置
	 */
	private static final String file_cache_manager_class_name = prefixConfigItem + "manager-class-name";
	/**
	 * 临时缓存文件路径
	 */
	private static final String file_cache_tmp_path = prefixConfigItem + "cache-tmp-path";

	
	/**
	 * 自定义文件管理器实现类名：默认使用:top.welrovel.manager.FileCacheManagerDefulat
	 * @see top.welrovel.manager.FileCacheManagerDefulat
	 * @return
	 */
	public String getFileCacheManagerClassName(){
		this.refreshProperties();
		// A missing key gives the empty default, which FCMContext treats as use the default
		// manager; values are trimmed, so spaces around a class name are ignored.
		String result = CONFIGS.getProperty(file_cache_manager_class_name,"").trim();
		return result;
	}
	
	/**
	 * 自定义文件管理器实现类名 配置
	 * @param value
	 */
	public void setFileCacheManagerClassName(String value){
		CONFIGS.put(file_cache_manager_class_name, value);
	}
	
	/**
	 * 临时缓存文件路径 默认使用：fileCache
	 * @return
	 */
	public String getFileCacheTmpPath(){
		this.refreshProperties();
		// Without a setting the cache root is the relative directory fileCache, resolved against
		// the process working directory.
		String result = CONFIGS.getProperty(file_cache_tmp_path, "fileCache").trim();
		return result;
	}
	
	/**
	 * 临时缓存文件路径 配置
	 * @param value
	 */
	public void setFileCacheTmpPath(String value){
		CONFIGS.put(file_cache_tmp_path, value);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		this.refreshProperties();
	}
	
	/**
	 * 从spring中获取配置信息存放到Properties对象里
	 */
	public void refreshProperties(){
		MutablePropertySources propertySources = ((ConfigurableApplicationContext) applicationContext).getEnvironment().getPropertySources();
		Iterator<PropertySource<?>> iterator = propertySources.iterator();
		while (iterator.hasNext()) {
			PropertySource<?> ps = iterator.next();
			logger.info("PropertySource ==>>" + ps.toString());
			Object source = ps.getSource();
			// Sources backed by any other type, such as a plain Map, are skipped; putAll lets a
			// source later in the iteration overwrite a key from an earlier one.
			if (Properties.class.isInstance(source)) {
				Properties tmp = (Properties) source;
				CONFIGS.putAll(tmp);
				logger.info("成功加载配置信息："+source.toString());
			}
		}
	}

	/**
	 * 将给定的配置项全部放入配置集合
	 * @param properties
	 */
	public static void putAllToProperties(Properties properties){
		CONFIGS.putAll(properties);
	}
}
