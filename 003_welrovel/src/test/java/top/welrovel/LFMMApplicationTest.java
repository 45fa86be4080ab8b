package top.welrovel;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Checks that the file monitor application's main method returns after a shutdown line on standard
 * input, with its context closed.
 */
public class LFMMApplicationTest {

	@Test(timeout = 60000)
	public void mainReturnsAfterShutdownWithItsContextClosed() {
		InputStream stdin = System.in;
		try {
			// Standard input becomes a single "shutdown" line, so main does not block on the
			// console.
			System.setIn(new ByteArrayInputStream("shutdown\n".getBytes()));
			LFMMApplication.main(new String[0]);
		} finally {
			System.setIn(stdin);
		}
		assertFalse(((ConfigurableApplicationContext) LFMMContext.APPLICATIONCONTEXT).isActive());
	}
}
