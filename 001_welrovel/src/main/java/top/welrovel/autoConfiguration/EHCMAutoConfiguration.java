/*
 * Supplies cache settings stored under the "ehcm." prefix, merged from the Spring environment's
 * Properties sources and from values set in code. Each getter calls refreshProperties, which
 * copies the sources into the static CONFIGS and then overlays SETS. The getter then reads the key
 * with a default, trims it and parses it. setApplicationContext stores the context and runs the
 * first refresh, so it must come before any getter. Setters and putAllToProperties write only to
 * SETS, which the next getter call picks up.
 */
package top.welrovel.autoConfiguration;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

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
 * EhCache相关参数配置类
 * 
 *
 */
@Configuration
public class EHCMAutoConfiguration implements ApplicationContextAware {
	
	private final Logger logger = LoggerFactory.getLogger(EHCMAutoConfiguration.class);
	
	/**
	 * refreshProperties casts this to ConfigurableApplicationContext, so another context type
	 * fails there.
	 */
	private ApplicationContext applicationContext;
	
	/**
	 * This is static and shared by every instance. Every getter first calls refreshProperties,
	 * which copies the source values over this map again and then the values set in code, so a
	 * setter value wins; keys removed from sources stay here.
	 */
	private static Properties CONFIGS = new Properties(); //配置信息集合
	
	/**
	 * Static and never cleared. Each refresh copies it over CONFIGS last.
	 */
	private static Properties SETS = new Properties(); //代码设置的配置信息
	
	private static String regex = ",";
	
	private static final String prefixConfigItem = "ehcm.";
	
	/**
	 * Holds the property key, not a class name. getEhCacheManagerClassName reads the value stored
	 * under it.
	 */
	private String EhCacheManagerClassName = prefixConfigItem + "manager-class-name"; //客制封装的IEhCacheManager实现类全名
	
	private static final String ehcache_disk_store_path = prefixConfigItem + "disk-store-path"; //缓存磁盘存储绝对路径
	
	private static final String maxEntriesLocalHeap = prefixConfigItem + "maxEntriesLocalHeap"; // 堆缓存中最大数目
	
	private static final String eternal = prefixConfigItem + "eternal";//false：缓存中对象是否为永久的，true表示永久，则timeToIdleSeconds与timeToLiveSeconds将不起作用
	
	private static final String timeToIdleSeconds = prefixConfigItem + "timeToIdleSeconds";//在缓存过期前处于空闲状态的最大秒数,仅当eternal=false时起作用.
	
	private static final String timeToLiveSeconds = prefixConfigItem + "timeToLiveSeconds";//最大的存活秒数 ,仅当eternal=false时起作用
	
	private static final String diskSpoolBufferSizeMB = prefixConfigItem + "diskSpoolBufferSizeMB";//isOverflowToDisk 内存不足时，是否启用磁盘缓存,当diskSpoolBufferSizeMB>0时，启用硬盘缓存
	
	private static final String maxEntriesLocalDisk = prefixConfigItem + "maxEntriesLocalDisk";//硬盘上缓存最大数据量，如果存在则必须大于0
	
	private static final String diskExpiryThreadIntervalSeconds = prefixConfigItem + "diskExpiryThreadIntervalSeconds";//（以秒为单位）在专用缓存回收线程的两次运行之间设置的时间
	
	private static final String memoryStoreEvictionPolicy = prefixConfigItem + "memoryStoreEvictionPolicy";//当内存中的缓存达到限值时，这个政策决定这样做.默认值为LRU;[LRU,LFU,FIFO,CLOCK]
	
	private static final String cacheName = prefixConfigItem + "cacheName";//ehCacheManager功能逻辑名称
	
	public String getEhcacheDiskStorePath() {
    	refreshProperties();
		return CONFIGS.getProperty(ehcache_disk_store_path,"java.io.tmpdir/ehCache").trim();
	}

	public void setEhcacheDiskStorePath(String path) {
		SETS.put(ehcache_disk_store_path, path);
	}

	
	public int getMaxentrieslocalheap() {
    	refreshProperties();
    	String string = CONFIGS.getProperty(maxEntriesLocalHeap, "1000").trim();
		// Trimming lets " 500 " parse. A non-numeric value such as "10k" throws
		// NumberFormatException out of the getter, and the other numeric getters behave the same
		// way.
		return Integer.parseInt(string);
	}

	public void setMaxentrieslocalheap(int Maxentrieslocalheap) {
		SETS.put(maxEntriesLocalHeap, String.valueOf(Maxentrieslocalheap));
	}

	
	public boolean getEternal() {
    	refreshProperties();
    	String str = CONFIGS.getProperty(eternal,"false").trim();
		// parseBoolean gives true only for "true" in any letter case, so "yes" or "1" read as
		// false.
		return Boolean.parseBoolean(str);
	}

	public void setEternal(boolean value) {
		SETS.put(eternal, String.valueOf(value));
	}

	
	public long getTimetoidleseconds() {
    	refreshProperties();
    	String trim = CONFIGS.getProperty(timeToIdleSeconds,"120").trim();
		return Long.parseLong(trim);
	}

	public void setTimetoidleseconds(long value) {
		SETS.put(timeToIdleSeconds, String.valueOf(value));
	}

	
	public long getTimetoliveseconds() {
    	refreshProperties();
    	String trim = CONFIGS.getProperty(timeToLiveSeconds,"120").trim();
		return Long.parseLong(trim);
	}

	public void setTimetoliveseconds(long value) {
		SETS.put(timeToLiveSeconds, String.valueOf(value));
	}

	
	public int getDiskspoolbuffersizemb() {
    	refreshProperties();
    	String trim = CONFIGS.getProperty(diskSpoolBufferSizeMB,"30").trim();
		return Integer.parseInt(trim);
	}

	public void setDiskspoolbuffersizemb(int value) {
		SETS.put(diskSpoolBufferSizeMB, String.valueOf(value));
	}

	
	public int getMaxentrieslocaldisk() {
    	refreshProperties();
    	String trim = CONFIGS.getProperty(maxEntriesLocalDisk,"10000").trim();
		return Integer.parseInt(trim);
	}

	public void setMaxentrieslocaldisk(int value) {
		SETS.put(maxEntriesLocalDisk, String.valueOf(value));
	}

	
	public long getDiskexpirythreadintervalseconds() {
    	refreshProperties();
    	String trim = CONFIGS.getProperty(diskExpiryThreadIntervalSeconds,"120").trim();
		return Long.parseLong(trim);
	}

	public void setDiskexpirythreadintervalseconds(long value) {
		SETS.put(diskExpiryThreadIntervalSeconds, String.valueOf(value));
	}

	
	public MemoryStoreEvictionPolicy getMemorystoreevictionpolicy() {
    	refreshProperties();
    	// The value is trimmed and uppercased before the check, so " lfu" selects LFU. Any name
    	// outside the four, such as "RANDOM", falls back to LRU.
    	String upperCase = CONFIGS.getProperty(memoryStoreEvictionPolicy,"LRU").trim().toUpperCase();
    	String[] keies = {"LRU","LFU","FIFO","CLOCK"};
    	List<String> keyList = Arrays.asList(keies);
    	if(!keyList.contains(upperCase)){
    		upperCase = "LRU";
    	}
		return MemoryStoreEvictionPolicy.fromString(upperCase);
	}

	public void setMemorystoreevictionpolicy(String value) {
		String[] keies = {"LRU","LFU","FIFO","CLOCK"};
    	List<String> keyList = Arrays.asList(keies);
    	// Unlike the getter, this compares the value as given. So "lfu" is ignored without a
    	// message and the earlier value stays.
    	if(keyList.contains(value)){
    		SETS.setProperty(memoryStoreEvictionPolicy, value);
    	}
	}

	
	public String getCachename() {
    	refreshProperties();
		return CONFIGS.getProperty(cacheName,"ehcm").trim();
	}

	public void setCachename(String value) {
		SETS.setProperty(cacheName, value);
	}

	
	public String getEhCacheManagerClassName() {
    	refreshProperties();
		// The default names the class that EHCMContext also falls back to, so an unset key and a
		// failed lookup both end at EhCacheManagerDefault.
		return CONFIGS.getProperty(EhCacheManagerClassName,"top.welrovel.manager.EhCacheManagerDefault").trim();
	}
	

	
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		// The first refresh fills CONFIGS as soon as the context is injected, before any getter
		// runs.
		this.refreshProperties();
	}
	
	public void refreshProperties(){
		//从运行环境中获取加载配置文件的属性资源，主要是application.properties
		MutablePropertySources propertySources = ((ConfigurableApplicationContext)this.applicationContext).getEnvironment().getPropertySources();
		Iterator<PropertySource<?>> iterator = propertySources.iterator();
		Properties loaded = new Properties();
		while(iterator.hasNext()){
			PropertySource<?> ps = iterator.next();
			this.logger.info("PropertySource ==>>" + ps.toString());
			Object source = ps.getSource();
			// Only sources whose underlying object is a Properties are copied. Others, such as
			// map-backed sources, are skipped entirely.
			if(Properties.class.isInstance(source)){
				Properties tmp = (Properties) source;
				// Sources are iterated from highest to lowest precedence, so on a shared key the
				// first Properties source copied wins.
				for(Object key : tmp.keySet()){
					loaded.putIfAbsent(key, tmp.get(key));
				}
				this.logger.info("成功加载配置信息："+source.toString());
			}
		}
		// Source values replace matching CONFIGS entries, and the next line then lets SETS replace
		// both.
		CONFIGS.putAll(loaded);
		CONFIGS.putAll(SETS);
	}
	
	/**
     * 添加配置信息
     * @param properties
     */
    public static void putAllToProperties(Properties properties){
        // Values merged here win over the sources on the next refresh, as setter values do.
        SETS.putAll(properties);
    }
    
    
}
