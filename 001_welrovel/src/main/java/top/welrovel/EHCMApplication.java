/*
 * Boots the Spring application with Mongo auto-configuration excluded, then blocks the main thread
 * reading standard input. Once a chunk of input reads as "shutdown", it closes the context through
 * SpringApplication.exit and stops reading.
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
 * EhCacheManager功能的Spring boot引导工具
 *
 */
@SpringBootApplication(exclude = {MongoAutoConfiguration.class})
public class EHCMApplication {
	
	protected final static Logger logger = LoggerFactory.getLogger(EHCMApplication.class);
	
	private static String appName = "EhCacheManager";

    /**
     * 程序主入口，启动EhCacheManager功能主程序
     * @param args
     */
    public static void main(String[] args) {
    	ConfigurableApplicationContext applicationContext = SpringApplication.run(EHCMApplication.class, args);
    	if(applicationContext != null){
    		logger.info(appName + "已经成功启动！~applicationContext：" + applicationContext);
    	}
    	
    	// 从标准输入读取指令，收到 shutdown 后关闭进程
    	InputStream in = System.in;
    	InputStreamReader isr = new InputStreamReader(in);
    	// Each read returns at most 1024 characters. A command split across two reads, or sent
    	// together with other text in one read, won't match.
    	char[] tmp = new char[1024];
    	int end = 0;
    	try {
			// read returns -1 at end of input, which ends the loop; only a matching chunk calls
			// SpringApplication.exit.
			while((end = isr.read(tmp)) > -1){
				final String cmdStr = new String(tmp,0,end);
				// Trimming and lowercasing let "Shutdown\n" match, but the whole chunk must equal
				// the word.
				if("shutdown".equals(cmdStr.trim().toLowerCase())){
					logger.info("接收到关闭程序指令，尝试关闭进程。。。");
					// exit closes the context and returns the code chosen by the generators, here
					// the single one that always gives 0.
					int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator() {
						
						public int getExitCode() {
							return 0;
						}
					});
					if(exitCode == 0){
						logger.info("成功正常关闭进程。");
					}else{
						logger.info("关闭进程发生异常，错误码：" + exitCode);
					}
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

}
