package top.welrovel.manager;

import java.io.InputStream;
import java.util.List;

/**
 * 由于需要存放的内容可能于数据库、非结构化数据库、文件形式都存在，所以此缓存内容按照Stream流形式存放
 *
 */
public interface IFileCacheManager {

	/**
	 * 初始化
	 */
	void init();
	
	/**
	 * 销毁
	 */
	void destroy();
	/**
	 * 以key-value形式存放文件流到缓存
	 * @param key 
	 * @param value
	 * @return
	 */
	InputStream put(String key,InputStream value);
	
	/**
	 * 获取指定文件流
	 * @param key
	 * @return
	 */
	InputStream get(String key);
	

	/**
	 * 替换指定key的文件流
	 * @param key
	 * @param value
	 * @return
	 */
	InputStream replace(String key,InputStream value);
	
	/**
	 * 清空所有缓存内容
	 */
	void removeAll();
	
	/**
	 * 清空指定key的缓存内容
	 * @param keys
	 */
	void removeAll(String... keys);
	
	/**
	 * 查询当前缓存中所有的key
	 * @return
	 */
	List<String> keys();
	
}
