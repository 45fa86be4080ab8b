/*
 * Starts the Spring Boot application with Mongo auto-configuration excluded. The main thread then
 * blocks reading standard input until a chunk equal to "shutdown" arrives, ignoring case and
 * surrounding whitespace. At that point it closes the context through SpringApplication.exit and
 * stops reading. If input ends first, main simply returns.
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

/**
 * 启动器，启动后从标准输入读取 shutdown 指令以关闭程序
 */
@SpringBootApplication(exclude = {MongoAutoConfiguration.class})
public class Application
{
	protected static final Logger logger = LoggerFactory.getLogger(Application.class);
	
	private static String appName = "hm-tools-request-logger";

	public static void main(String[] args)
	{
		ConfigurableApplicationContext applicationContext = SpringApplication.run(Application.class, args);
		if (applicationContext != null)
		{
			logger.info(appName+"已经成功启动！~applicationContext："+applicationContext);
		}

		InputStream in = System.in;

		InputStreamReader isr = new InputStreamReader(in);

		char[] tmp = new char[1024];

		int end = 0;

		try
		{
			// Each read returns up to 1024 chars as they arrive, so the command is matched per
			// chunk, not per line. Typing "Shutdown" then Enter gives "Shutdown\n", which trims
			// and lowercases to a match; "shutdown now" does not match.
			while ((end = isr.read(tmp)) > -1)
			{
				String cmdStr = new String(tmp, 0, end);
				if ("shutdown".equals(cmdStr.trim().toLowerCase()))
				{
					logger.info("接收到关闭程序指令，尝试关闭进程。。。");
					// exit closes the context, which triggers @PreDestroy callbacks, and returns
					// the code computed from the generators, here one that answers 0. The code is
					// not passed on to System.exit, and both branches break, so at most one
					// shutdown is attempted.
					int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator[]
					{ new ExitCodeGenerator()
					{

						@Override
						public int getExitCode()
						{
							return 0;
						}
					} });

					if (exitCode == 0)
					{
						logger.info("成功正常关闭进程。");
						break;
					} else
					{
						logger.info("关闭进程发生异常，错误码：" + exitCode);
						break;
					}
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return;
	}

}
