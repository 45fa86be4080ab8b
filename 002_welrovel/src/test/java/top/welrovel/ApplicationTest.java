/*
 * Checks that the web application's main method returns after a shutdown line on standard input,
 * and that its server no longer accepts connections.
 */
package top.welrovel;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ApplicationTest {

	@Test(timeout = 60000)
	public void mainReturnsAfterShutdownWithItsServerStopped() throws IOException {
		int port;
		// Port 0 makes the system pick a free port, and the socket is closed at once so the server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		InputStream stdin = System.in;
		try {
			System.setIn(new ByteArrayInputStream("shutdown\n".getBytes()));
			Application.main(new String[] { "--server.port=" + port });
		} finally {
			System.setIn(stdin);
		}
		try {
			new Socket("localhost", port).close();
			fail("the server still answers after shutdown");
		} catch (ConnectException expected) {
		}
	}
}
