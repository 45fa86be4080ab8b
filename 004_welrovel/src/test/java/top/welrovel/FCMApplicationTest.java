/*
 * Checks that the file cache application's main method returns after a shutdown line on standard
 * input, with its context closed and its default cache folder deleted.
 */
package top.welrovel;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class FCMApplicationTest {

	@Test(timeout = 60000)
	public void mainReturnsAfterShutdownAndDeletesTheCacheFolder() {
		InputStream stdin = System.in;
		try {
			// A single shutdown line replaces the console, so main does not block.
			System.setIn(new ByteArrayInputStream("shutdown\n".getBytes()));
			FCMApplication.main(new String[0]);
		} finally {
			System.setIn(stdin);
		}
		assertFalse(((ConfigurableApplicationContext) FCMContext.APPLICATIONCONTEXT).isActive());
		// fcm.cache-tmp-path is not set, so the folder is the default one
		assertFalse(new File("fileCache").exists());
	}
}
