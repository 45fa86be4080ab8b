/*
 * Runs the file monitor context with a recording job bean and checks which file and folder events
 * reach jobs. Each test points the monitor at a folder that does not exist yet, then refreshes. It
 * then waits on polls, so assertions rely on awaitEvent sleeping long enough for a repeated event
 * to show.
 */
package top.welrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import top.welrovel.manager.ILocalFileMonitorManager;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = { LFMMApplication.class, RecordingJob.class })
public class LFMMContextTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Autowired
	private LFMMContext lfmmContext;

	@Autowired
	private RecordingJob beanJob;

	private File watch(String... extensions) {
		// The folder's parent does not exist either; the first test asserts the refresh created
		// the folder.
		File folder = new File(temp.getRoot(), "missing/watch");
		lfmmContext.lfmmAutoConfiguration.setMonitorPaths(folder.getPath());
		lfmmContext.lfmmAutoConfiguration.setMonitorFileExtensions(extensions);
		lfmmContext.doRefresh();
		// Events recorded before and during the refresh are dropped, so counts start at zero.
		beanJob.events.clear();
		return folder;
	}

	/** Writes the file beside the folder and moves it in, so that no poll sees it half made. */
	private File put(File folder, String name) throws Exception {
		File file = new File(folder, name);
		// The file is written in the same temporary root as the watched folder, which keeps the
		// atomic move on one file system.
		Path beside = new File(temp.getRoot(), name).toPath();
		Files.write(beside, name.getBytes());
		Files.move(beside, file.toPath(), StandardCopyOption.ATOMIC_MOVE);
		return file;
	}

	@Test
	public void jobBeanIsToldOfFileAndFolderChanges() throws Exception {
		File folder = watch("");
		assertTrue(folder.isDirectory());

		File file = put(folder, "a.txt");
		beanJob.awaitEvent("fileCreate:a.txt");
		assertEquals(1, beanJob.count("fileCreate:a.txt"));
		beanJob.events.clear();
		// Moving the modification time two seconds ahead lets the next poll see a change without
		// rewriting the file.
		file.setLastModified(file.lastModified() + 2000);
		beanJob.awaitEvent("fileChange:a.txt");
		assertTrue(file.delete());
		beanJob.awaitEvent("fileDelete:a.txt");
		assertTrue(new File(folder, "sub").mkdir());
		beanJob.awaitEvent("directoryCreate:sub");

		assertEquals(1, beanJob.count("fileChange:a.txt"));
		assertEquals(1, beanJob.count("fileDelete:a.txt"));
		assertEquals(1, beanJob.count("directoryCreate:sub"));
		assertTrue(beanJob.count("start") > 0);
		assertTrue(beanJob.count("stop") > 0);
	}

	@Test
	public void onlyFilesWithAConfiguredExtensionAreTold() throws Exception {
		// ".log" is passed with a one-space extension. Only .log files, including one in a new
		// subfolder, are expected to be told.
		File folder = watch(".log", " ");
		put(folder, "b.txt");
		put(folder, "c.log");
		beanJob.awaitEvent("fileCreate:c.log");
		File sub = new File(folder, "sub");
		assertTrue(sub.mkdir());
		put(sub, "e.log");
		beanJob.awaitEvent("fileCreate:e.log");

		assertEquals(1, beanJob.count("fileCreate:c.log"));
		assertEquals(1, beanJob.count("fileCreate:e.log"));
		assertEquals(0, beanJob.count("fileCreate:b.txt"));
	}

	@Test
	public void addedJobIsToldAfterRefreshOnANewPathAndEachJobOnce() throws Exception {
		ILocalFileMonitorManager manager = lfmmContext.getLocalFileMonitorManager();
		RecordingJob addedJob = new RecordingJob();
		// The job is added before watch refreshes, so the test checks that an added job survives a
		// refresh. The finally removes it from the shared manager.
		manager.addJob(addedJob);
		try {
			File folder = watch("");
			put(folder, "d.txt");
			beanJob.awaitEvent("fileCreate:d.txt");

			assertEquals(1, beanJob.count("fileCreate:d.txt"));
			assertEquals(1, addedJob.count("fileCreate:d.txt"));
		} finally {
			manager.removeJob(addedJob);
		}
	}
}
