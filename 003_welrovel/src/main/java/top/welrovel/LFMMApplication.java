/*
 * Starts the Spring Boot application with Mongo auto-configuration excluded, then keeps the main
 * thread reading standard input in chunks of up to 1024 characters. When one chunk, trimmed and
 * lowercased, equals "shutdown", it closes the context through SpringApplication.exit, logs the
 * returned code and stops reading. If input reaches end of stream, the loop also ends, but the
 * context is left open.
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
 * 
 * @Description:监控指定本地目录文件变化框架启动类
 *
 */
@SpringBootApplication(exclude=MongoAutoConfiguration.class)
public class LFMMApplication {
    
    
    protected final static Logger logger = LoggerFactory.getLogger(LFMMApplication.class);

    private static String appName = "LocalFileMonitorManager";
    
    public static void main( String[] args ){
        ConfigurableApplicationContext applicationContext = SpringApplication.run(LFMMApplication.class, args);
        if(applicationContext != null){
            logger.info(appName+"已经成功启动！~applicationContext："+applicationContext);
        }
        
        //从系统捕获键盘输入
        InputStream in = System.in;
        InputStreamReader isr = new InputStreamReader(in);
        char[] tmp = new char[1024];
        int end = 0;
        try {
            // Each pass handles exactly what one read returned, with end as its character count;
            // read returns -1 only at end of stream.
            while( (end = isr.read(tmp))>-1){
                String cmdStr = new String(tmp, 0, end);
                
                // Trimming drops the line terminator and lowercasing ignores case, so a read of
                // "Shutdown\n" matches while "shut down" does not.
                if( "shutdown".equals(cmdStr.trim().toLowerCase()) ){
                    logger.info("接收到关闭程序指令，尝试关闭进程。。。");
                    // The anonymous generator contributes 0 as the exit code; exit closes the
                    // context and returns the code rather than ending the JVM.
                    int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator(){
                        @Override
                        public int getExitCode() {
                            return 0;
                        }});
                    if(exitCode == 0){
                        logger.info("成功正常关闭进程。");
                    }else{
                        logger.info("关闭进程发生异常，错误码："+exitCode);
                    }
                    // Leaving the loop lets main return once the context is closed.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
