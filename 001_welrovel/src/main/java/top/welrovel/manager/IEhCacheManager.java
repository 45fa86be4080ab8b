package top.welrovel.manager;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * ehcach一些常用工具方法
 *
 */
public interface IEhCacheManager {

	/**
	 * 初始化缓存
	 */
	public void init();
	
	/**
	 * 销毁缓存
	 */
	public void destroy();
	
	
	/**
	 * 存放一个指定key元素到缓存
	 * @param key
	 * @param value
	 */
	public void put(Object key,Object value);
	
	/**
	 * 存放一个指定的可序列化key元素到缓存
	 * @param key
	 * @param value
	 */
	public void put(Serializable key,Serializable value);
	
	
	/**
	 * 根据指定key取出缓存中元素
	 * @param key
	 * @return
	 */
	public Object get(Object key);

	/**
	 * 根据指定key取出缓存中元素
	 * @param key
	 * @return
	 */
	public Object get(Serializable key);
	
	/**
	 * 更新缓存中的指定key元素
	 * @param key
	 * @param value
	 * @return
	 */
	public Object replace(Object key,Object value);
	
	/**
	 * 删除缓存中所有元素
	 */
	public void removeAll();
	
	
	/**
	 * 删除所有指定key集合的元素
	 * @param keys
	 */
	public void removeAll(Collection<?> keys);
	
	
	/**
	 * 删除指定key的元素
	 * @param key
	 */
	public void remove(Object key);

	/**
	 * 删除指定key的元素
	 * @param key
	 */
	public void remove(Serializable key);
	
	/**
	 * 获取当前缓存中所有key
	 * @return
	 */
	public List keys();
	
	/**
	 * 刷新当前的缓存对象
	 */
	public void refresh();
}
