/*
 * Gathers configuration keys from the Spring environment's property sources backed by
 * java.util.Properties into the static CONFIGS, then overlays values written through the setters,
 * which are kept in the static SETS. refreshProperties runs when the context is set and again at
 * the start of every getter. Setters write only SETS, so a change shows up at the next getter
 * call. Both maps are static and shared by all instances. Paths and extensions are held as
 * comma-joined strings and split on each read.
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
 * 
 * @Description:黑码配置管理器。获取项目配置文件中所有支持的配置内容。配置以lfmm开头则视为本框架配置。
 *
 */
@Configuration
public class LFMMAutoConfiguration implements ApplicationContextAware{
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Must be set before refreshProperties runs, and the context must be a
     * ConfigurableApplicationContext because of the cast there.
     */
    private ApplicationContext applicationContext;
    
    /**
     * 存储配置信息内容
     */
    private static Properties CONFIGS = new Properties();
    
    /**
     * 存储代码中设置的配置信息，刷新时覆盖配置文件中的同名配置
     */
    private static Properties SETS = new Properties();
    
    /**
     * 集合、数组分隔符
     */
    private static String regex = ",";
    
    /**
     * 自定义ILocalFileMonitorManager bean的实现类
     */
    private final static String LOCAL_FILE_MONITOR_MANAGER_CLASS_NAME = "lfmm.manager-class-name";
    
    /**
     * 目标监控的本地文件目录
     */
    private final static String MONITOR_PATHS = "lfmm.monitor-paths";
    
    /**
     * 目标监控的文件后缀名
     */
    private final static String MONITOR_FILE_EXTENSIONS = "lfmm.monitor-file-extensions";
    
    /**
     * 文件监控轮询间隔，单位毫秒。默认5000毫秒
     */
    private final static String MONITOR_INTERVAL = "lfmm.monitor-interval";
    
    /**
     * Holds the last split result; each getMonitorPaths call overwrites it and returns this same
     * array.
     */
    private static String[] MONITOR_PATHS_ARRAY = new String[0];
    
    /**
     * Same as the paths array: overwritten and returned by each getMonitorFileExtensions call.
     */
    private static String[] MONITOR_FILE_EXTENSIONS_ARRAY = new String[0];
    
    /**
     * 配置中设置的文件监控轮询间隔时间，单位毫秒
     * @return 如果未配置，默认为5000毫秒
     */
    public long getMonitorInterval(){
        // Every getter reloads first. A value written by the matching setter overrides the same
        // key found in a Properties source.
        this.refreshProperties();
        // Kept when parsing fails; for example a value of "5s" makes parseLong throw, so 5000 is
        // returned.
        long result = 5000;
        // Trimming lets a value such as " 3000 " parse to 3000.
        String intervalStr = CONFIGS.getProperty(MONITOR_INTERVAL, "5000").trim();
        try {
            result = Long.parseLong(intervalStr);
        } catch (Exception e) {
            //ignore
        }
        return result;
    }
    
    /**
     * 设置文件监控轮询间隔，单位毫秒
     * @param interval
     */
    public void setMonitorInterval(long interval){
        // Stored as text because the value is parsed again by the getter after it is merged into
        // CONFIGS.
        SETS.put(MONITOR_INTERVAL, String.valueOf(interval));
    }
    
    /**
     * 获取配置中设置要监控的目录
     * @return
     */
    public String[] getMonitorPaths(){
        this.refreshProperties();
        // When unset, "" splits into one empty string, so callers get an array of length 1 rather
        // than 0; parts are not trimmed, so "a, b" yields "a" and " b".
        String pathsStr = CONFIGS.getProperty(MONITOR_PATHS,"").trim();
        MONITOR_PATHS_ARRAY = pathsStr.split(regex);
        return MONITOR_PATHS_ARRAY;
    }
    
    /**
     * 设置要监控的文件目录,设置即覆盖，而不是添加到原配置中
     * @param paths
     */
    public void setMonitorPaths(String...paths){
        // Null or no arguments leaves SETS untouched, so any earlier override stays in force.
        if(paths == null || paths.length <1){
            return;
        }
        StringBuffer tmp = new StringBuffer();
        for(String path:paths){
            // Each path is trimmed and followed by a comma: "/a " and "/b" build "/a,/b,".
            tmp.append(path.trim()+regex);
        }
        // Removes the trailing comma, giving "/a,/b"; there is at least one comma here because the
        // array is non-empty.
        String result = tmp.delete(tmp.length()-1, tmp.length()).toString();
        SETS.put(MONITOR_PATHS, result);
    }
    
    /**
     * 获取配置中设置的要监控的文件后缀名
     * @return 如果配置中未设置，则返回只含一个空字符串的数组
     */
    public String[] getMonitorFileExtensions(){
        this.refreshProperties();
        // As with paths, an unset key yields an array holding one empty string.
        String extensionsStr = CONFIGS.getProperty(MONITOR_FILE_EXTENSIONS,"").trim();
        MONITOR_FILE_EXTENSIONS_ARRAY = extensionsStr.split(regex);
        return MONITOR_FILE_EXTENSIONS_ARRAY;
    }
    
    /**
     * 设置要监控的文件后缀名
     * @param extensions 后缀名；可以批量设置。设置即覆盖，而不是添加到原配置中
     */
    public void setMonitorFileExtensions(String...extensions){
        if(extensions == null || extensions.length <1){
            return;
        }
        StringBuffer tmp = new StringBuffer();
        for(String ext:extensions){
            tmp.append(ext.trim()+regex);
        }
        // Drops the trailing comma, so "txt" and " log" are stored as "txt,log".
        String result = tmp.delete(tmp.length()-1, tmp.length()).toString();
        SETS.put(MONITOR_FILE_EXTENSIONS, result);
    }
    
    /**
     * 获取ILocalFileMonitorManager实现类名称
     * @return 如果配置中设置，则取配置值；否则，取框架中自带的默认实现类名称。
     */
    public String getLocalFileMonitorManagerClassName(){
        this.refreshProperties();
        // Falls back to the framework's default class name, so the result is non-empty unless the
        // key is set to blank.
        return CONFIGS.getProperty(LOCAL_FILE_MONITOR_MANAGER_CLASS_NAME,"top.welrovel.manager.LocalFileMonitorManagerDefault").trim();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        // Initial load, so CONFIGS is filled before any getter is called.
        this.refreshProperties();
    }
    
    /**
     * 获取当前容器中的配置，加载获取出来
     */
    public void refreshProperties(){
        MutablePropertySources propertySources = ((ConfigurableApplicationContext)applicationContext).getEnvironment().getPropertySources();
        Iterator<PropertySource<?>> iterator = propertySources.iterator();
        // Built fresh on each call, so putIfAbsent ranks keys only among the current sources.
        Properties loaded = new Properties();
        while (iterator.hasNext()) {
            PropertySource<?> ps = iterator.next();
            logger.info("PropertySource ==>>"+ps.toString());
            Object source = ps.getSource();
            // Only sources backed by java.util.Properties are copied. Sources are iterated from
            // highest to lowest precedence, so on a shared key the highest-precedence source is
            // kept.
            if(Properties.class.isInstance(source)){
                Properties tmp = (Properties) source;
                for(Object key : tmp.keySet()){
                    loaded.putIfAbsent(key, tmp.get(key));
                }
                logger.info("成功加载配置信息："+source.toString());
            }
        }
        // putAll only adds or replaces keys, so a key missing from this load keeps its earlier
        // value in CONFIGS.
        CONFIGS.putAll(loaded);
        // Applied after the loaded sources so that values set in code override file values with
        // the same key.
        CONFIGS.putAll(SETS);
    }
    
    /**
     * 向当前实例添加配置信息
     * @param properties
     */
    public static void putAllToProperties(Properties properties){
        // Goes into SETS, so it reaches CONFIGS only at the next refreshProperties.
        SETS.putAll(properties);
    }

}
