package top.welrovel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import top.welrovel.jobs.IFileMonitorJob;

/**
 * A caller's job for the tests: records each call it is told of.
 */
public class RecordingJob implements IFileMonitorJob {

	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public int count(String event) {
		return Collections.frequency(new ArrayList<String>(events), event);
	}

	public void awaitEvent(String event) throws InterruptedException {
		for (int i = 0; i < 100 && count(event) < 1; i++) {
			Thread.sleep(100);
		}
		// a few more polls, so that an event told twice has been told by then
		Thread.sleep(400);
	}

	public void doOnStart(Object context) {
		events.add("start");
	}

	public void doOnDirectoryCreate(File directory) {
		events.add("directoryCreate:" + directory.getName());
	}

	public void doOnDirectoryChange(File directory) {
		events.add("directoryChange:" + directory.getName());
	}

	public void doOnDirectoryDelete(File directory) {
		events.add("directoryDelete:" + directory.getName());
	}

	public void doOnFileCreate(File file) {
		events.add("fileCreate:" + file.getName());
	}

	public void doOnFileChange(File file) {
		events.add("fileChange:" + file.getName());
	}

	public void doOnFileDelete(File file) {
		events.add("fileDelete:" + file.getName());
	}

	public void doOnStop(Object context) {
		events.add("stop");
	}
}
