/*
 * Keeps the Spring application context in a static field and uses it to find cache manager beans.
 * setApplicationContext must run before getEhCacheManager or doRefresh, since both read
 * APPLICATIONCONTEXT. getEhCacheManager resolves the class named in EHCMAutoConfiguration and
 * falls back to the EhCacheManagerDefault bean. doRefresh calls refresh on every IEhCacheManager
 * bean. The startup, post-construct and pre-destroy hooks only log.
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

import top.welrovel.autoConfiguration.EHCMAutoConfiguration;
import top.welrovel.manager.EhCacheManagerDefault;
import top.welrovel.manager.IEhCacheManager;

/**
 * EhCacheManager 上下文组件
 *
 */
@Component
public class EHCMContext implements ApplicationContextAware,CommandLineRunner{
	
	private final Logger logger = LoggerFactory.getLogger(EHCMContext.class);
	
	/**
	 * Static so the context can be reached without this bean. It is null until
	 * setApplicationContext has run.
	 */
	public static ApplicationContext APPLICATIONCONTEXT;
	
	@Autowired
	public EHCMAutoConfiguration ehcmAutoConfiguration;
	
	/**
	 * 获得容器中具体的IEhCacheManager实例
	 * @return
	 */
	public IEhCacheManager getEhCacheManager(){
		// The default bean is fetched first so it is already the result if loading or looking up
		// the configured class fails.
		IEhCacheManager result = APPLICATIONCONTEXT.getBean(EhCacheManagerDefault.class);
		try {
			String className = this.ehcmAutoConfiguration.getEhCacheManagerClassName();
			Class<?> clazz = Class.forName(className);
			// Any exception from Class.forName, getBean or the cast leaves result at the default.
			// For example, a misspelled class name logs an error and returns the
			// EhCacheManagerDefault bean.
			result = (IEhCacheManager) APPLICATIONCONTEXT.getBean(clazz);
		} catch (Exception e) {
			this.logger.error("获取IEhCacheManager实例发生异常："+e.getMessage(), e);
		}
		this.logger.info("当前的IEhCacheManager对象实例是："+result);
		return result;
	}
	
	public void run(String... args) throws Exception {
		this.logger.info("启动。。。");
		
		
		this.logger.info("启动完毕");
	}

	
	@PostConstruct
	public void doPostConstruct() {
		this.logger.info("初始化。。。");
		
		this.logger.info("初始化完毕");
	}

	@PreDestroy
	public void doPreDestroy() {
		this.logger.info("销毁开始。。。");
		
		this.logger.info("销毁完毕");
		
	}

	
	public void doRefresh(){
		this.logger.info("刷新开始。。。");
		/*
		 * 获得容器中所有的IEhCacheManager 实例，并一一调用refresh方法
		 */
		String[] beanNamesForType = APPLICATIONCONTEXT.getBeanNamesForType(IEhCacheManager.class);
		// Each manager is refreshed on its own. A failure is logged with its exception and
		// doesn't stop the rest.
		for(String beanName:beanNamesForType){
			// Lookup by name and type, so each implementation registered as a bean is refreshed,
			// not only the default one.
			IEhCacheManager ehCacheManager = APPLICATIONCONTEXT.getBean(beanName, IEhCacheManager.class);
			try{
				ehCacheManager.refresh();
				this.logger.info(beanName + "刷新执行成功……");
			}catch(Exception e){
				this.logger.error(beanName + "刷新执行失败……", e);
			}
		}
		
		this.logger.info("刷新完毕");
	}

	
	

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		APPLICATIONCONTEXT = applicationContext;
	}

}
