/*
 * Holds the Spring context in a static field so other code can reach beans, and picks which
 * IFileCacheManager to use. getFileCacheManager starts from the FileCacheManagerDefulat bean and
 * swaps in the bean of the class named by the fcm.manager-class-name setting when that setting is
 * non-empty. doRefresh calls init again on every IFileCacheManager bean so each rebuilds its
 * storage from the current settings. The lifecycle hooks only log.
 */
package top.welrovel;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import top.welrovel.autoConfiguration.FCMAutoConfiguration;
import top.welrovel.manager.FileCacheManagerDefulat;
import top.welrovel.manager.IFileCacheManager;

@Component
public class FCMContext implements ApplicationContextAware,CommandLineRunner  {
	private final Logger logger = LoggerFactory.getLogger(FCMContext.class);

	/**
	 * Set by Spring through setApplicationContext; getFileCacheManager and doRefresh read it, so
	 * they need the context already injected.
	 */
	public static ApplicationContext APPLICATIONCONTEXT;
	
	@Autowired
	public FCMAutoConfiguration fcmAutoConfiguration;
	
	/**
	 * 根据配置文件，获取正确的缓存文件管理器
	 * @return
	 */
	public IFileCacheManager getFileCacheManager() {
		IFileCacheManager result = APPLICATIONCONTEXT.getBean(FileCacheManagerDefulat.class);
		
		try {
			String fileCacheManagerClassName = this.fcmAutoConfiguration.getFileCacheManagerClassName();
			if(fileCacheManagerClassName != null && fileCacheManagerClassName.length() > 0){
				// Any failure here, such as an unknown class name, no bean of that class, or a
				// bean that is not an IFileCacheManager, is logged and the default bean is
				// returned.
				Class<?> clazz = Class.forName(fileCacheManagerClassName);
				result = (IFileCacheManager) APPLICATIONCONTEXT.getBean(clazz);
			}
		} catch (Exception e) {
			logger.error("获取IFileCacheManager失败："+e.getMessage(),e);
		}
		logger.debug("当前使用的IFileCacheManager对象实例时："+result);
		return result;
	}

	/*</*****************Bean初始化结束调用函数配置********************/
	
	@Override
	public void run(String... args) throws Exception {
		logger.info("启动。。。");
		
		logger.info("启动完毕");
	}
	
	@PostConstruct
	public void doPostConstruct() {
		logger.info("初始化。。。");
		
		logger.info("初始化完毕");
	}

	@PreDestroy
	public void doPreDestroy(){
		logger.info("销毁开始。。。");
		
		logger.info("销毁完毕");
	}
	
	/**
	 * 重新刷新资源
	 */
	public void doRefresh(){
		logger.info("刷新开始。。。");
		String[] beanNamesForType = APPLICATIONCONTEXT.getBeanNamesForType(IFileCacheManager.class);
		for(String beanName : beanNamesForType){
			IFileCacheManager fileCacheManager = APPLICATIONCONTEXT.getBean(beanName, IFileCacheManager.class);
			try {
				fileCacheManager.init();
			} catch (Exception e) {
				logger.info(beanName +"刷新执行失败……");
			}
			logger.info(beanName +"刷新执行成功……");
		}
		logger.info("刷新完毕");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		APPLICATIONCONTEXT = applicationContext;
	}
}
