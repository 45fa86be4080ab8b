/*
 * Boots the Spring application with MongoDB auto-configuration excluded, then blocks the main
 * thread reading standard input until the user types shutdown or input ends. On that command it
 * closes the context through SpringApplication.exit and logs whether the returned exit code was
 * zero.
 */
package top.welrovel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication(exclude = MongoAutoConfiguration.class)
public class FCMApplication {

	protected static final Logger logger = LoggerFactory.getLogger(FCMApplication.class);

	private static String appName = "FileCacheManager";

	/**
	 * Start the application.
	 * 
	 * @param args
	 *            the command line arguments passed to the application
	 */
	public static void main(String[] args) {
		ConfigurableApplicationContext applicationContext = SpringApplication.run(FCMApplication.class, args);

		if (applicationContext != null) {
			logger.info(appName + "已经成功启动！~applicationContext：" + applicationContext);
		}

		// 监听用户输入的关闭程序指令
		InputStream in = System.in;
		InputStreamReader isr = new InputStreamReader(in);
		char[] tmp = new char[1024];
		int end = 0;
		try {
			// Each read returns up to 1024 characters as one chunk, and the loop stops when read
			// returns -1 at end of input.
			while ((end = isr.read(tmp)) > -1) {
				String str2 = new String(tmp, 0, end);
				// The whole chunk, trimmed and lowercased, must equal shutdown, so SHUTDOWN
				// followed by Enter matches but shutdown now does not.
				if ("shutdown".equals(str2.trim().toLowerCase())) {
					logger.info("接收到关闭程序指令，尝试关闭进程。。。");
					// 关闭该进程
					int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator() {

						@Override
						public int getExitCode() {
							return 0;
						}
					});
					// Both branches break, so the loop ends after the first shutdown attempt
					// whatever code came back.
					if (exitCode == 0) {
						logger.info("成功正常关闭进程。");
						break;
					} else {
						logger.info("关闭进程发生异常，错误码：" + exitCode);
						break;
					}
				}
			};

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
