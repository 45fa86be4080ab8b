/*
 * Restarts the dispatcher: when notified, it starts a fresh ThreadBoss on a new daemon thread and
 * registers itself on that instance, so a later notification from the new one restarts it again.
 */
package top.welrovel.manager.asynchronous;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.welrovel.RLContext;

/**
 * ThreadBoss 线程运行异常的观察者
 * 
 */
public class ThreadBossObserver implements Observer {

	protected final Logger logger = LoggerFactory.getLogger(ThreadBossObserver.class);
	
	private RLContext rlContext;

	public ThreadBossObserver(RLContext rlContext) {
		super();
		this.rlContext = rlContext;
	}

	@Override
	public void update(Observable o, Object arg) {
		try {
			logger.debug("检测到ThreadBoss线程发生异常，现尝试重启。。。");
			
			//重启新线程
			ThreadBoss threadBoss = new ThreadBoss(rlContext);
			threadBoss.addObserver(this);
			Thread thread = new Thread(threadBoss);
			// Daemon, so the dispatcher does not keep the JVM alive at shutdown.
			thread.setDaemon(true);
			thread.setName("threadBoss-"+new Date());
			thread.start();
			logger.debug("ThreadBoss线程重启成功。。。");
		} catch (Exception e) {
			logger.error("ThreadBoss线程重启失败："+e.getMessage(),e);
		}
	}

}
