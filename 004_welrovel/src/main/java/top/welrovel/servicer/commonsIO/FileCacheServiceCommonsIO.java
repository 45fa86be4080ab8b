/*
 * Stores each stream as a file under one root directory, naming the file by passing the key
 * through MD5Tools.getLowMD5Str. put copies the stream to that file and hands back a new stream
 * over it, get opens the file, and replace and removeAll(keys) delete files by the same name
 * mapping. The root comes from init, falling back to the current savePathStr, and getSavePath
 * recreates it whenever it is missing.
 */
package top.welrovel.servicer.commonsIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.welrovel.base.StringTools;
import top.welrovel.security.MD5Tools;

/**
 * 基于commons-io处理的本地文件缓存服务
 *
 */
public class FileCacheServiceCommonsIO{

	private final Logger logger = LoggerFactory.getLogger(FileCacheServiceCommonsIO.class);

	private String savePathStr = "fileCache";
	
	public FileCacheServiceCommonsIO(String savePath){
		this.init(savePath);
	}
	
	public FileCacheServiceCommonsIO(){
		this.init();
	}
	
	public void init(){
		this.init(null);
	}
	
	public void init(String savePath){
		// A null or empty path keeps the existing root, so the no-argument constructor and init()
		// use fileCache.
		if(savePath == null || savePath.length() < 1){
			savePath = savePathStr;
		}
		savePathStr = savePath;
		File sp = new File(savePathStr);
		if (!sp.exists()) {
			sp.mkdirs();
		}
		logger.info("缓存根路径为："+sp.getAbsolutePath());
	}

	
	public InputStream get(String key) {
		InputStream result = null;
		if(StringTools.isBlank(key)){
			return result;
		}
		
		String newkey = getKey(key);
		
		File savePathFile = getSavePath(newkey);
		try {
			result = FileUtils.openInputStream(savePathFile);
		} catch (IOException e) {
			logger.error(key+" 读取缓存失败："+e.getMessage(),e);
		}
		
		// Each read updates the file's modification time to now.
		savePathFile.setLastModified(System.currentTimeMillis());
		return result;

	}

	public InputStream put(String key, InputStream value) {
		InputStream result = null;
		if(StringTools.isBlank(key) || value == null){
			return result;
		}
		
		String newkey = getKey(key);
		
		File savePathFile = getSavePath(newkey);
		try {
			FileOutputStream out = new FileOutputStream(savePathFile);
			try {
				IOUtils.copyLarge(value, out);
			} finally {
				IOUtils.closeQuietly(out);
			}
			// The caller's stream is closed after copying, and the returned stream reads back the
			// stored file, so the caller must close that one.
			IOUtils.closeQuietly(value);
			result = FileUtils.openInputStream(savePathFile);
		} catch (IOException e) {
			// On a write failure the partly written file is deleted and null is returned, as for a
			// refused value.
			result = null;
			savePathFile.delete();
			logger.error(key+"缓存失败："+e.getMessage(),e);
		}
		return result;
	}

	
	public InputStream replace(String key, InputStream value) {
		String newKey = getKey(key);
		
		File savePath = getSavePath(newKey);
		
		if(savePath.exists()){
			// The old file is deleted before writing, so if the new write fails the key has no
			// entry left.
			savePath.delete();
		}
		return this.put(key, value);
	}

	
	public void removeAll() {
		// An empty key gives the root path itself, so this deletes the whole root; getSavePath
		// recreates it on the next call.
		File savePath = getSavePath("");
		try {
			FileUtils.deleteDirectory(savePath);
		} catch (IOException e) {
			logger.error("清空缓存失败："+e.getMessage(),e);
		}
	}

	
	public void removeAll(String... keys) {
		if(keys == null || keys.length < 1){
			return;
		}
		
		for(String key: keys){
			String newKey = getKey(key);
			File savePath = getSavePath(newKey);
			if(savePath.exists()){
				savePath.delete();
			}
		}
	}

	
	public List<String> keys() {
		File savePath = getSavePath("");
		File[] listFiles = savePath.listFiles();
		List<String> result = new ArrayList<>();
		for(File file:listFiles){
			// The names returned are the mapped file names, not the original keys, since the
			// mapping is not reversed here.
			result.add(file.getName());
		}
		return result;
	}
	
	/**
	 * 对所有key使用MD5加密
	 * @param keyOld
	 * @return
	 */
	private String getKey(String keyOld){
		return MD5Tools.getLowMD5Str(keyOld);
	}
	
	/**
	 * 获取最终文件路径
	 * @param key
	 * @return
	 */
	private File getSavePath(String key){
		File file = new File(savePathStr + File.separator +key);
		File fileRoot = new File(savePathStr);
		if(!fileRoot.exists()){
			fileRoot.mkdirs();
		}
		
		return file;
	}
	
}
