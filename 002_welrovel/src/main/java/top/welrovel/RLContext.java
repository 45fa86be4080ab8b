/*
 * Sets up the request logger's database side and its background writer during Spring startup. When
 * the bean is constructed, postConstruct borrows one connection from the DataSource chosen by
 * DatasourceMybatisConfiguration and runs the table script, then the stored-procedure script. It
 * then initializes the injected manager and starts a daemon thread running ThreadBoss with this
 * context. Only after the application has fully started does run() build the MyBatis
 * SqlSessionFactory. Until then getSqlSession returns null, and it stays null if no DataSource
 * exists or the build fails.
 */
package top.welrovel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

import top.welrovel.autoConfiguration.DatasourceMybatisConfiguration;
import top.welrovel.autoConfiguration.RequestLoggerAutoConfiguration;
import top.welrovel.common.RequestLogBeanExtraQueue;
import top.welrovel.common.RequestLogBeanQueue;
import top.welrovel.manager.IRequestLoggerManager;
import top.welrovel.manager.asynchronous.ThreadBoss;
import top.welrovel.manager.asynchronous.ThreadBossObserver;
import top.welrovel.service.IRequestLoggerService;

/**
 * 本jar包 spring容器
 * 
 *
 */
@Component
@ConditionalOnProperty(prefix = "welrovel.request_logger",value = "enabled",matchIfMissing = true)
public class RLContext implements ApplicationContextAware,CommandLineRunner{
	
	private static Logger logger = LoggerFactory.getLogger(RLContext.class);
	
	/**
	 * Filled by Spring through setApplicationContext before postConstruct runs; it is only exposed
	 * through the getter.
	 */
	private ApplicationContext applicationContext;
	
	@Autowired
	public RequestLoggerAutoConfiguration requestLoggerAutoConfiguration;

	@Autowired
	private DatasourceMybatisConfiguration datasourceMybatisConfiguration;
	
	@Autowired
	public IRequestLoggerManager requestLoggerManager;
	
	@Autowired
	public IRequestLoggerService requestLoggerService;
	
	@Autowired
	public ThreadPoolExecutor threadPoolExecutor;
	
	@Autowired
	public RequestLogBeanQueue requestLogBeanQueue;
	
	@Autowired
	public RequestLogBeanExtraQueue requestLogBeanExtraQueue;
	
	/**
	 * 关于mybatis的sqlSessionFactory对象实例
	 */
	private SqlSessionFactory sqlSessionFactory;
	
	/**
	 * 初始化org.apache.ibatis.session.SqlSessionFactory对象实例
	 * @return
	 * @throws Exception
	 */
	private SqlSessionFactory sqlSessionFactoryBean() throws Exception {
		// A null DataSource yields a null factory rather than an exception, which leaves
		// getSqlSession returning null.
		DataSource dataSource = datasourceMybatisConfiguration.getDataSource();
		if(dataSource == null){
			return null;
		}
		SqlSessionFactoryBean sqlSessionFactoryBean = new SqlSessionFactoryBean();
		sqlSessionFactoryBean.setDataSource(dataSource);
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		// Mapper XML files are found by pattern under rl_mapper on the classpath; if none match,
		// the factory is still built, just without those mappings.
		sqlSessionFactoryBean.setMapperLocations(resolver.getResources("classpath:rl_mapper/*.xml"));
		// getObject builds the factory on first call from the settings above.
		SqlSessionFactory sqlSessionFactory = sqlSessionFactoryBean.getObject();
		return sqlSessionFactory;
	}
	
	/**
	 * 获取org.apache.ibatis.session.SqlSession对象实例，可能为null
	 * @return
	 */
	public SqlSession getSqlSession(){
		SqlSession result = null;
		if(this.sqlSessionFactory != null){
			// openSession() gives a session that does not auto-commit; the caller owns it and must
			// commit and close it.
			result = this.sqlSessionFactory.openSession();
		}
		return result;
	}
	
	/**
	 * 初始化日志记录需要的sql表格
	 * @param connection
	 */
	private void initDatabaseTables(Connection connection){
		
		try {
			ScriptRunner runner = new ScriptRunner(connection);
			// Each statement commits as it runs. With stopOnError false, a failing statement is
			// reported by the runner and the rest of the script still runs.
			runner.setAutoCommit(true);
			runner.setFullLineDelimiter(false);
			runner.setDelimiter(";");
			runner.setSendFullScript(false);
			runner.setStopOnError(false);
			// A missing script makes getResourceAsStream return null; the reader constructor then
			// throws, and the catch below logs the failure.
			InputStream sqlIS = this.getClass().getClassLoader().getResourceAsStream("sql/requestLogger_tables_views.sql");
			Reader reader = new InputStreamReader(sqlIS);
			runner.runScript(reader);
			reader.close();
			logger.info("初始化hm-tools-request-logger所需要的表格成功。。。");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("初始化hm-tools-request-logger所需要的表格失败。。。"+e.getMessage(),e);
		}
	}
	
	/**
	 * 初始化存储过程
	 * @param connection
	 */
	private void initPR_event(Connection connection){
		
		try {
			// 读取创建存储过程与事件的sql脚本
			InputStream sqlIS = this.getClass().getClassLoader().getResourceAsStream("sql/requestLogger_pr_all_event.sql");
	        Reader reader = new InputStreamReader(sqlIS);
	        
	        //存储sql
	        StringBuilder script = new StringBuilder();
	        BufferedReader lineReader = new BufferedReader(reader);
	        //行分隔符
	        String delimiter = ";";
	        //每行
            String line;
	        //开始读取文件内容
	        while ((line = lineReader.readLine()) != null) {
	        	
	        	//如果当前行为delimiter使用标记，即DELIMITER $$ 。其中$$是自定义的分隔符
	        	if (line.contains("DELIMITER")) {
	        		// A line containing DELIMITER anywhere switches the marker to the rest of that
	        		// line, and the line itself is not sent. "DELIMITER $$" sets "$$", and
	        		// "DELIMITER ;" goes back to ";".
	        		delimiter =  line.replace("DELIMITER", "").trim();
	        		continue;
	        	} 
	        	
	        	//append当前行到script
	            script.append(line);
	            script.append(System.getProperty("line.separator", "\n"));
	            
	            //当当前行包含delimiter对应分隔符，则运行script，即运行存储过程
	            if(line.trim().contains(delimiter)){
	            	//运行脚本
	            	String command = script.substring(0, script.lastIndexOf(delimiter));
	            	// Lines gathered so far run as one statement once a line contains the current
	            	// marker, so a body with inner ";" is sent whole, without the marker itself.
	            	try (Statement statement = connection.createStatement()) {
	            		logger.info("创建存储过程。。。");
	            		logger.info(command);
	            		// Unlike the table script, a failing statement here throws out of the
	            		// loop, so later procedures and events are not created; the outer catch
	            		// logs it.
	            		statement.executeUpdate(command);
	            	}
	            	// The buffer restarts after each executed statement; lines after the last
	            	// marker are never executed.
	            	script = new StringBuilder();
	            	logger.info("。。。成功");
	            }
	        }
	        lineReader.close();
	        logger.info("初始化hm-tools-request-logger所需要的表格成功。。。");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("初始化hm-tools-request-logger所需要的存储过程失败。。。"+e.getMessage(),e);
		}
		
	}
	
	/**
	 * 程序启动完成后，需要初始化的方法
	 */
	@PostConstruct
	private void postConstruct(){
		logger.info("spring启动后初始化执行。。。");
		
		//初始化数据库表格
		Connection connection = null;
		try {
			// If getDataSource returns null, this dereference throws; the catch logs it and
			// startup continues to the manager and thread steps below.
			connection = this.datasourceMybatisConfiguration.getDataSource().getConnection();
			this.initDatabaseTables(connection);
			this.initPR_event(connection);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("初始化数据库表格失败："+e.getMessage(),e);
		}finally{
			if(connection != null){
				try {
					// The one borrowed connection is released here, whether or not the scripts
					// succeeded.
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
					logger.error(e.getMessage(),e);
				}
			}
		}
		
		// 初始化实例管理器
		try {
			if(this.requestLoggerManager != null){
				// init runs during this bean's construction, before run() has built the
				// SqlSessionFactory.
				this.requestLoggerManager.init();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("初始化requestLoggerManager.init()失败："+e.getMessage(),e);
		}
		
		// 开启用于进行异步写入缓存到数据库的异步守护线程
		try {
			ThreadBossObserver bossObserver = new ThreadBossObserver(this);
			ThreadBoss threadBoss = new ThreadBoss(this);
			threadBoss.addObserver(bossObserver);
			Thread thread = new Thread(threadBoss);
			thread.setName("threadBoss");
			// Because the thread is a daemon, it does not by itself keep the JVM alive. It starts
			// while Spring is still creating beans, before run() sets the SqlSessionFactory.
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("初始化进行异步写入缓存到数据库的异步守护线程失败："+e.getMessage(),e);
		}
		
	}
	
	/**
	 * 程序关闭前，需要触发的方法
	 */
	@PreDestroy
	private void preDestroy(){
		logger.info("spring销毁前执行。。。");
		
		// 销毁实例管理器
		if(this.requestLoggerManager != null){
			// Called when the context closes, for example after the shutdown command handled in
			// Application.
			this.requestLoggerManager.destroy();
		}
	}

	/**
	 * 初始化
	 */
	private void init(){
		
		// 初始化sqlSessionFactory对象
		try {
			// Runs from run(), after the whole context has refreshed; on failure the error is
			// logged and sqlSessionFactory stays null.
			this.sqlSessionFactory = this.sqlSessionFactoryBean();
			logger.debug("初始化org.apache.ibatis.session.SqlSessionFactory成功");
		} catch (Exception e) {
			logger.error("初始化org.apache.ibatis.session.SqlSessionFactory失败");
			logger.error(e.getMessage(),e);
		}
		
	}
	
	@Override
	public void run(String... args) throws Exception {
		this.init();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
