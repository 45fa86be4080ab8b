package top.welrovel.servicer.ehCache2_10;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/**
 * 基于 ehcache 2.10操作工具类
 *
 */
public class EhCacheServicer {

	/**
	 * ehcache组件
	 */
	public Cache cache;
	
	/**
	 * 使用默认配置初始化缓存管理
	 */
	public EhCacheServicer() {
		CacheConfiguration cacheConfiguration = new CacheConfiguration("metaCache", 10000);
		// Overrides the 10000 given to the constructor, so the heap holds at most 1000 entries.
		cacheConfiguration.maxEntriesLocalHeap(1000);
		cacheConfiguration.maxEntriesLocalDisk(100000);
		cacheConfiguration.eternal(false);
		cacheConfiguration.diskSpoolBufferSizeMB(20);
		cacheConfiguration.timeToIdleSeconds(600);
		cacheConfiguration.timeToLiveSeconds(600);
		cacheConfiguration.memoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.LFU);
		cacheConfiguration.transactionalMode("off");
		this.init(cacheConfiguration);
	}
	
	public EhCacheServicer(CacheConfiguration cacheConfiguration) {
		this.init(cacheConfiguration);
	}
	
	/**
	 * 初始化缓存管理
	 * @param cacheConfiguration 缓存配置
	 */
	public void init(CacheConfiguration cacheConfiguration) {
		Configuration ehConfig = new Configuration();
		// Template for caches later added to this manager by name only; the cache actually used is
		// the one passed in.
		CacheConfiguration defaultCacheConfig = new CacheConfiguration();
		defaultCacheConfig.maxEntriesLocalHeap(1000);
		defaultCacheConfig.eternal(false);
		defaultCacheConfig.timeToIdleSeconds(120);
		defaultCacheConfig.timeToLiveSeconds(120);
		defaultCacheConfig.diskSpoolBufferSizeMB(30);
		defaultCacheConfig.maxEntriesLocalDisk(10000);
		defaultCacheConfig.diskExpiryThreadIntervalSeconds(120);
		defaultCacheConfig.memoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.LRU);
		
		ehConfig.defaultCache(defaultCacheConfig);
		ehConfig.cache(cacheConfiguration);
		// Each cache name gets its own manager; a manager of the same name that still runs is
		// shared.
		ehConfig.setName(cacheConfiguration.getName());
		
		CacheManager manager = CacheManager.newInstance(ehConfig);
		// Looked up by the name registered just above; a name not registered would yield null
		// here.
		this.cache = manager.getCache(cacheConfiguration.getName());
	}
	
	/**
	 * 销毁缓存
	 */
	public void destory() {
		// Clears the entries and shuts the cache's manager down, so the next init builds a new
		// manager from its new configuration.
		cache.removeAll();
		cache.getCacheManager().shutdown();
	}
	
	/**
	 * 获取当前缓存中所有key
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List keys() {
		return cache.getKeys();
	}
	
	/**
	 * 存放一个指定key元素到缓存
	 * @param key
	 * @param value
	 */
	public void put(Object key,Object value) {
		Element element = new Element(key, value);
		cache.put(element);
	}
	
	/**
	 * 存放一个指定的可序列化key元素到缓存
	 * @param key
	 * @param value
	 */
	public void put(Serializable key,Serializable value) {
		Element element = new Element(key, value);
		cache.put(element);
	}
	
	/**
	 * 根据指定key取出缓存中元素
	 * @param key
	 * @return
	 */
	public Object get(Object key) {
		Element element = cache.get(key);
		// Null means the key is absent or expired; a stored null value also comes back as null.
		if (element == null) {
			return null;
		}
		return element.getObjectValue();
	}

	/**
	 * 根据指定key取出缓存中元素
	 * @param key
	 * @return
	 */
	public Object get(Serializable key) {
		Element element = cache.get(key);
		if (element == null) {
			return null;
		}
		return element.getObjectValue();
	}
	
	
	/**
	 * 更新缓存中的指定key元素
	 * @param key
	 * @param value
	 * @return
	 */
	public Object replace(Object key,Object value) {
		Element element = new Element(key, value);
		Element replace = cache.replace(element);
		// Ehcache replaces only an existing key, so null here means nothing was stored and the key
		// stays absent.
		if (replace == null) {
			return null;
		}
		return replace.getObjectValue();
	}
	
	
	/**
	 * 删除缓存中所有元素
	 */
	public void removeAll() {
		cache.removeAll();
	}
	
	
	/**
	 * 删除所有指定key集合的元素
	 * @param keys
	 */
	public void removeAll(Collection<?> keys) {
		cache.removeAll(keys);
	}
	
	
	/**
	 * 删除指定key的元素
	 * @param key
	 */
	public void remove(Object key) {
		cache.remove(key);
	}

	/**
	 * 删除指定key的元素
	 * @param key
	 */
	public void remove(Serializable key) {
		cache.remove(key);
	}
}
