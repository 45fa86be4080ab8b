/*
 * Runs the file cache context and checks its manager. put returns a readable copy, keys are hex
 * file names, blank keys and null streams are refused, and a refresh moves caching to a new
 * folder. Returned streams are closed by read or directly.
 */
package top.welrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import top.welrovel.manager.IFileCacheManager;

@RunWith(SpringRunner.class)
@SpringBootTest
public class FCMContextTest {

	/**
	 * Hex names the tests expect the cache to give the entries stored under keys "a", "b" and "c".
	 */
	private static final String MD5_A = "0cc175b9c0f1b6a831c399e269772661";
	private static final String MD5_B = "92eb5ffee6ae2fec3ad71c777531578f";
	private static final String MD5_C = "4a8a08f09d37b73795649038408b5f33";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Autowired
	private FCMContext fcmContext;

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it even if reading fails.
	 */
	private static String read(InputStream in) throws IOException {
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void putGivesTheCachedCopyAndGetAndReplaceReadIt() throws IOException {
		IFileCacheManager manager = fcmContext.getFileCacheManager();
		assertEquals("hello", read(manager.put("page", stream("hello"))));
		assertEquals("hello", read(manager.get("page")));
		assertEquals("world", read(manager.replace("page", stream("world"))));
		assertEquals("world", read(manager.get("page")));
	}

	@Test
	public void keysAreTheMd5NamesAndRemoveAllRemovesThem() throws IOException {
		IFileCacheManager manager = fcmContext.getFileCacheManager();
		// Clears entries of other tests in the shared context, so keys() holds only the three put
		// here.
		manager.removeAll();
		for (String key : Arrays.asList("a", "b", "c")) {
			manager.put(key, stream(key)).close();
		}
		assertEquals(new HashSet<>(Arrays.asList(MD5_A, MD5_B, MD5_C)), new HashSet<>(manager.keys()));

		// removeAll takes the original keys, not the hex names, and leaves only the third entry.
		manager.removeAll("a", "b");
		assertEquals(Collections.singletonList(MD5_C), manager.keys());
		manager.removeAll();
		assertTrue(manager.keys().isEmpty());
	}

	@Test
	public void blankKeyOrNullStreamIsRefused() {
		IFileCacheManager manager = fcmContext.getFileCacheManager();
		manager.removeAll();
		// A one-space key counts as blank, so put returns null; a null stream also returns null,
		// and neither leaves an entry.
		assertNull(manager.put(" ", stream("x")));
		assertNull(manager.put("key", null));
		assertNull(manager.get(""));
		assertTrue(manager.keys().isEmpty());
	}

	@Test
	public void refreshCachesUnderTheNewPath() throws IOException {
		String oldPath = fcmContext.fcmAutoConfiguration.getFileCacheTmpPath();
		File newPath = new File(temp.getRoot(), "newCache");
		try {
			fcmContext.fcmAutoConfiguration.setFileCacheTmpPath(newPath.getPath());
			fcmContext.doRefresh();
			fcmContext.getFileCacheManager().put("a", stream("a")).close();
			assertTrue(new File(newPath, MD5_A).isFile());
		} finally {
			// Restores the old path and refreshes, so other tests cache where they did before.
			fcmContext.fcmAutoConfiguration.setFileCacheTmpPath(oldPath);
			fcmContext.doRefresh();
		}
	}
}
