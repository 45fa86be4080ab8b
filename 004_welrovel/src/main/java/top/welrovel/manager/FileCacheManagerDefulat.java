/*
 * Default IFileCacheManager that passes every cache call straight to a FileCacheServiceCommonsIO
 * storing streams as files on local disk. init builds that service from the cache path in
 * FCMAutoConfiguration, reached through FCMContext, and runs both at bean creation and whenever
 * FCMContext.doRefresh calls it again.
 */
package top.welrovel.manager;

import java.io.InputStream;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.welrovel.FCMContext;
import top.welrovel.servicer.commonsIO.FileCacheServiceCommonsIO;

/**
 * 默认的实现，使用Apache的commonsIO实现
 *
 */
@Component
public class FileCacheManagerDefulat implements IFileCacheManager {
	private final Logger logger = LoggerFactory.getLogger(FileCacheManagerDefulat.class);
		
	@Autowired
	private FCMContext fcmContext;
	
	private FileCacheServiceCommonsIO fileCacheServiceCommonsIO;
	

	@PostConstruct
	@Override
	public void init() {
		// Each call creates a fresh service for the path configured now, so a changed
		// fcm.cache-tmp-path takes effect after a refresh; all the delegating methods need this
		// field set first.
		this.fileCacheServiceCommonsIO = new FileCacheServiceCommonsIO(this.fcmContext.fcmAutoConfiguration.getFileCacheTmpPath());
		logger.info("初始化成功。。。");
	}

	@PreDestroy
	@Override
	public void destroy() {
		// On shutdown the whole cache directory is deleted, so cached files do not survive a
		// restart.
		this.fileCacheServiceCommonsIO.removeAll();
	}

	@Override
	public InputStream put(String key, InputStream value) {
		return this.fileCacheServiceCommonsIO.put(key, value);
	}

	@Override
	public InputStream replace(String key, InputStream value) {
		return this.fileCacheServiceCommonsIO.replace(key, value);
	}

	@Override
	public void removeAll() {
		this.fileCacheServiceCommonsIO.removeAll();
	}

	@Override
	public void removeAll(String... keys) {
		this.fileCacheServiceCommonsIO.removeAll(keys);
	}

	@Override
	public List<String> keys() {
		return this.fileCacheServiceCommonsIO.keys();
	}

	@Override
	public InputStream get(String key) {
		return this.fileCacheServiceCommonsIO.get(key);
	}

}
