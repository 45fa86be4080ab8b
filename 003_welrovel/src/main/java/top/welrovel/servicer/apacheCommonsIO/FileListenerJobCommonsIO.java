/*
 * Adapts a Commons IO file alteration listener to an IFileMonitorJob. Each observer callback, from
 * start through file and directory create, change and delete to stop, is passed with the same
 * argument to the matching job method. The listener keeps no state but its job.
 */
package top.welrovel.servicer.apacheCommonsIO;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationObserver;

import top.welrovel.jobs.IFileMonitorJob;

/**
 * 基于Apache Commons IO的文件变化监听器，将每个事件交给对应的{@link IFileMonitorJob}处理
 */
public class FileListenerJobCommonsIO implements FileAlterationListener {

	/**
	 * Set once by the constructor; every callback forwards to it.
	 */
	private IFileMonitorJob job;

	public FileListenerJobCommonsIO(IFileMonitorJob job) {
		this.job = job;
	}

	@Override
	public void onStart(FileAlterationObserver observer) {
		job.doOnStart(observer);
	}

	@Override
	public void onDirectoryCreate(File directory) {
		job.doOnDirectoryCreate(directory);
	}

	@Override
	public void onDirectoryChange(File directory) {
		job.doOnDirectoryChange(directory);
	}

	@Override
	public void onDirectoryDelete(File directory) {
		job.doOnDirectoryDelete(directory);
	}

	@Override
	public void onFileCreate(File file) {
		job.doOnFileCreate(file);
	}

	@Override
	public void onFileChange(File file) {
		job.doOnFileChange(file);
	}

	@Override
	public void onFileDelete(File file) {
		job.doOnFileDelete(file);
	}

	@Override
	public void onStop(FileAlterationObserver observer) {
		job.doOnStop(observer);
	}
}
