/*
 * Captures the ApplicationContext in a public static field when Spring calls
 * setApplicationContext, so code without injection can look up beans through it.
 * getLocalFileMonitorManager starts from the default manager bean and replaces it with the bean of
 * the configured class when a name is set; any lookup failure is logged and the default is kept.
 * doRefresh finds every ILocalFileMonitorManager bean and calls refresh on each. The start and
 * lifecycle hooks only log. Both lookup methods need the static field set first.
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

import top.welrovel.autoConfiguration.LFMMAutoConfiguration;
import top.welrovel.manager.ILocalFileMonitorManager;
import top.welrovel.manager.LocalFileMonitorManagerDefault;

/**
 * 
 * @Description:程序框架上下文
 *
 */
@Component
public class LFMMContext implements ApplicationContextAware,CommandLineRunner{
    
    private final Logger logger = LoggerFactory.getLogger(LFMMContext.class);
    
    
    /**
     * Null until Spring calls setApplicationContext; LocalFileMonitorManagerDefault.init reads it
     * directly, so that init depends on this bean having received the context.
     */
    public static ApplicationContext APPLICATIONCONTEXT;
    
    @Autowired
    public LFMMAutoConfiguration lfmmAutoConfiguration;
    
    /**
     * 获取当前使用的{@link ILocalFileMonitorManager}
     * @return
     */
    public ILocalFileMonitorManager getLocalFileMonitorManager(){
        // Fetched before the try so that any failure below still leaves the default as the result.
        ILocalFileMonitorManager result = APPLICATIONCONTEXT.getBean(LocalFileMonitorManagerDefault.class);
        try {
            //获取配置中是否有指定实现类
            String className = this.lfmmAutoConfiguration.getLocalFileMonitorManagerClassName();
            // The configuration getter falls back to the default class name when the key is unset,
            // so this branch normally runs and resolves the same default bean again.
            if(className!=null && className.length()>0){
                Class<?> clazz = Class.forName(className);
                // getBean by type throws when no bean, or more than one bean, of that class
                // exists; the catch then keeps the default.
                result = (ILocalFileMonitorManager)APPLICATIONCONTEXT.getBean(clazz);
            }
        } catch (Exception e) {
            logger.error("获取ILocalFileMonitorManager失败："+e.getMessage(),e);
        }
        logger.debug("当前使用的ILocalFileMonitorManager对象实例时："+result);
        return result;
    }


    @Override
    public void run(String... args) throws Exception {
        logger.info("启动。。。");
        
        logger.info("启动完毕");
    }
    

    /**
     * 初始化
     */
    @PostConstruct
    public void doPostConstruct(){
        logger.info("初始化。。。");
        
        logger.info("初始化完毕");
    }
    
    /**
     * 销毁
     */
    @PreDestroy
    public void doPreDestroy(){
        logger.info("销毁开始。。。");
        
        logger.info("销毁完毕");
    }
    
    /**
     * spring中监控操作管理器刷新
     */
    public void doRefresh(){
        logger.info("刷新开始。。。");
        //查询到全部监控操作管理器
        String[] beanNamesForType = APPLICATIONCONTEXT.getBeanNamesForType(ILocalFileMonitorManager.class);
        for(String beanName:beanNamesForType){
            ILocalFileMonitorManager localFileMonitorManager = APPLICATIONCONTEXT.getBean(beanName, ILocalFileMonitorManager.class);
            // The try sits inside the loop so one manager's failing refresh does not skip the
            // rest; the exception itself is not logged.
            try {
                localFileMonitorManager.refresh();
                logger.info(beanName+"刷新执行成功……");
            } catch (Exception e) {
                logger.info(beanName+"刷新执行失败……");
            }
        }
        logger.info("刷新完毕");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Stored statically, so every instance and every static caller shares the last context
        // set.
        APPLICATIONCONTEXT = applicationContext;
    }

}
