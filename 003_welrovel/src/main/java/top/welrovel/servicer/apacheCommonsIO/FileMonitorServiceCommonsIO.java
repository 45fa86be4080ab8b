/*
 * Watches directories for file changes by creating one polling monitor per path, each holding an
 * observer filtered by file suffix, with one listener wrapping each job. Every monitor that init
 * creates is kept in a shared list, so stopAll can later stop them all. Call init before stopAll;
 * each further init call adds more monitors to the same list.
 */
package top.welrovel.servicer.apacheCommonsIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.welrovel.jobs.IFileMonitorJob;

/**
 * 基于Apache Commons IO实现的文件监控服务
 */
public class FileMonitorServiceCommonsIO {

	protected final Logger logger = LoggerFactory.getLogger(FileMonitorServiceCommonsIO.class);

	/**
	 * Filled only by init and read by stopAll; it is never cleared, so stopAll goes over every
	 * monitor ever added.
	 */
	private List<FileAlterationMonitor> fileAlterationMonitors = new ArrayList<FileAlterationMonitor>();

	/**
	 * 监控指定路径下的所有文件，轮询间隔为5000毫秒
	 * @param monitorPaths     需要监控的路径列表
	 * @param jobs             文件变化作业集合
	 */
	public void init(List<String> monitorPaths, List<IFileMonitorJob> jobs) {
		init(monitorPaths, null, jobs, 5000);
	}

	/**
	 * 
	 * @param monitorPaths     需要监控的路径列表
	 * @param monitorExtensions 需要监控的文件扩展名（后缀）列表
	 * @param jobs             文件变化作业集合
	 * @param interval         轮询间隔（毫秒），小于1时使用5000
	 */
	public void init(List<String> monitorPaths, List<String> monitorExtensions,List<IFileMonitorJob> jobs,long interval) {
		
		//校验interval参数
		if(interval < 1L) {
			// A zero or negative interval, such as -3, becomes 5000 ms.
			interval = 5000L;
		}

		//判断是否传入需要监控的路径
		if (monitorPaths == null || monitorPaths.size() <= 0) {
			// With no paths, no monitor is created and stopAll has nothing to stop.
			return;
		}

		//构建用于过滤监控文件的扩展名的过滤器集合
		List<IOFileFilter> filters = new ArrayList<IOFileFilter>();

		//是否过滤文件扩展名
		boolean isUseFilterExtension = false;

		//检查是否有设置扩展名过滤
		if(monitorExtensions != null && monitorExtensions.size()> 0) 
		{
			for(String ext: monitorExtensions) 
			{
				// Null or blank suffixes are skipped; if every entry is blank,
				// isUseFilterExtension stays false and all files are observed.
				if(ext == null || ext.trim().length() < 1) 
				{
					continue;
				}
				IOFileFilter suff = FileFilterUtils.suffixFileFilter(ext.trim());
				filters.add(suff);
			}
			isUseFilterExtension = !filters.isEmpty();
		}

		//用于文件的扩展名过滤的过滤器
		IOFileFilter orFileFilter = FileFilterUtils.or(filters.toArray(new IOFileFilter[0]));

		for (String pathStr : monitorPaths) {
			try {
				File path = new File(pathStr);
				if (!path.exists()) {
					// A missing directory is created; a failed mkdirs is not logged, and the
					// observer is still set up.
					boolean mkdirsed = path.mkdirs();
					if (mkdirsed) {
						logger.info("新建监控路径成功：" + path.getAbsolutePath());
					}
				}
				
				FileAlterationObserver observer = null;
				if(isUseFilterExtension) 
				{
					// Directories always pass the filter, so the files in subdirectories are scanned
					// too.
					observer = new FileAlterationObserver(path, FileFilterUtils.or(FileFilterUtils.directoryFileFilter(), orFileFilter));
				}else 
				{
					observer = new FileAlterationObserver(path);
				}

				//创建文件变化监听器
				if (jobs != null && jobs.size() > 0) {
					for (IFileMonitorJob job : jobs) {
						observer.addListener(new FileListenerJobCommonsIO(job));
					}
				}

				FileAlterationMonitor fileAlterationMonitor = new FileAlterationMonitor(interval, observer);
				// Added before start, so a monitor that fails to start is still visited by
				// stopAll.
				fileAlterationMonitors.add(fileAlterationMonitor);
				try {
					fileAlterationMonitor.start();
					logger.info("监控磁盘路径成功（" + pathStr + "），监控的文件扩展名有："+monitorExtensions);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.getMessage());
				}
			} catch (Exception e) {
				// A failure on one path is logged, and the loop moves on to the next path.
				logger.error("监控磁盘路径失败（" + pathStr + "）：" + e.getMessage(), e);
			}
		}
	}

	/**
	 * 停止所有已经运行的监控器
	 */
	public void stopAll() {
		for (FileAlterationMonitor monitor : fileAlterationMonitors) {
			try {
				// The watched directories are collected first, only so the log line can name them.
				Iterable<FileAlterationObserver> observers = monitor.getObservers();
				List<File> dirs = new ArrayList<File>();
				for (FileAlterationObserver obs : observers) {
					File directory = obs.getDirectory();
					dirs.add(directory);
				}
				monitor.stop();
				logger.info("停止监控成功：" + dirs);
			} catch (Exception e) {
				// An error from one monitor, such as one that is not running, is logged and the
				// remaining monitors are still stopped.
				logger.error("停止监控失败：" + e.getMessage(), e);
			}
		}
	}
}
