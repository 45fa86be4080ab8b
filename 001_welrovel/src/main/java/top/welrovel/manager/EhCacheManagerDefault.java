/*
 * Spring component that, once injected, builds an Ehcache cache configuration from the settings in
 * the injected context and hands it to an EhCacheServicer. Every cache operation then delegates to
 * that servicer. The field cacheServicer is null until init runs, so init must come before any
 * put, get or remove. Destroy clears the entries and shuts the servicer's manager down, and
 * refresh runs destroy and then init to rebuild the cache from the current settings.
 */
package top.welrovel.manager;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.sf.ehcache.config.CacheConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.welrovel.EHCMContext;
import top.welrovel.autoConfiguration.EHCMAutoConfiguration;
import top.welrovel.servicer.ehCache2_10.EhCacheServicer;

/**
 * ehcach 缓存管理器默认实现
 *
 */
@Component
public class EhCacheManagerDefault implements IEhCacheManager{
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private EHCMContext ehcmContext;
	
	/**
	 * Each init replaces this field with a new servicer, so a reference taken before refresh still
	 * points at the servicer whose manager destroy shut down.
	 */
	public EhCacheServicer cacheServicer ;

	@SuppressWarnings("deprecation")
	@PostConstruct
	@Override
	public void init() {
		EHCMAutoConfiguration ehcmAutoConfiguration = this.ehcmContext.ehcmAutoConfiguration;
		// The two-argument constructor sets the cache name and the heap entry limit, and the calls
		// that follow add the remaining limits and expiry settings.
		CacheConfiguration cacheConfiguration = new CacheConfiguration(ehcmAutoConfiguration.getCachename(),ehcmAutoConfiguration.getMaxentrieslocalheap());
		cacheConfiguration.maxEntriesLocalDisk(ehcmAutoConfiguration.getMaxentrieslocaldisk());
		cacheConfiguration.eternal(ehcmAutoConfiguration.getEternal());
		cacheConfiguration.diskSpoolBufferSizeMB(ehcmAutoConfiguration.getDiskspoolbuffersizemb());
		cacheConfiguration.timeToIdleSeconds(ehcmAutoConfiguration.getTimetoidleseconds());
		cacheConfiguration.timeToLiveSeconds(ehcmAutoConfiguration.getTimetoliveseconds());
		cacheConfiguration.memoryStoreEvictionPolicy(ehcmAutoConfiguration.getMemorystoreevictionpolicy());
		cacheConfiguration.transactionalMode("off");
		
		this.cacheServicer = new EhCacheServicer(cacheConfiguration);
		logger.info("ehcache初始化成功："+cacheConfiguration);
	}

	@PreDestroy
	@Override
	public void destroy() {
		// If init has not run, cacheServicer is still null, so this call throws a
		// NullPointerException.
		this.cacheServicer.destory();
	}

	@Override
	public void put(Object key, Object value) {
		this.cacheServicer.put(key, value);
	}

	@Override
	public void put(Serializable key, Serializable value) {
		this.cacheServicer.put(key, value);
	}

	@Override
	public Object get(Object key) {
		return this.cacheServicer.get(key);
	}

	@Override
	public Object get(Serializable key) {
		return this.cacheServicer.get(key);
	}

	@Override
	public Object replace(Object key, Object value) {
		// Returns the value the key held before, or null when the key was absent, in which case
		// nothing is stored.
		return this.cacheServicer.replace(key, value);
	}

	@Override
	public void removeAll() {
		this.cacheServicer.removeAll();
	}

	@Override
	public void removeAll(Collection<?> keys) {
		this.cacheServicer.removeAll(keys);
	}

	@Override
	public void remove(Object key) {
		this.cacheServicer.remove(key);
	}

	@Override
	public void remove(Serializable key) {
		this.cacheServicer.remove(key);
	}

	@Override
	public List keys(){
		return this.cacheServicer.keys();
	}

	@Override
	public void refresh() {
		// destroy empties the entries and shuts the old manager down; init then builds a fresh
		// configuration from ehcmAutoConfiguration and replaces cacheServicer.
		this.destroy();
		this.init();
	}

}
