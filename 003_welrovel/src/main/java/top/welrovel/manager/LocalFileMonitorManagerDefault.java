/*
 * Default manager that gathers every IFileMonitorJob bean from the static application context into
 * its job list. It reads paths, extensions and interval through LFMMContext's configuration, then
 * starts a new FileMonitorServiceCommonsIO with them. destroy stops that service, and refresh runs
 * destroy then init, so reloaded configuration takes effect in a new service instance. addJob and
 * removeJob edit the same list that init hands to the service.
 */
package top.welrovel.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.welrovel.LFMMContext;
import top.welrovel.jobs.IFileMonitorJob;
import top.welrovel.servicer.apacheCommonsIO.FileMonitorServiceCommonsIO;

@Component
public class LocalFileMonitorManagerDefault implements ILocalFileMonitorManager {
    private final Logger logger = LoggerFactory.getLogger(LocalFileMonitorManagerDefault.class);
    

    /**
     * Configuration is reached through this bean's public lfmmAutoConfiguration field.
     */
    @Autowired
    private LFMMContext lfmmContext;
    
    /**
     * spring 中声明的所有实现{@link IFileMonitorJob}接口的工作类
     */
    private List<IFileMonitorJob> jobsInSpring = new ArrayList<IFileMonitorJob>();

    /**
     * Null until the first init; each init replaces it with a new instance.
     */
    private FileMonitorServiceCommonsIO fileMonitorServiceCommonsIO;
    

    @PostConstruct
	@Override
	public void init() {
    	//获取spring所有实现接口IFileMonitorJob的工作类
        Map<String, IFileMonitorJob> jobs = LFMMContext.APPLICATIONCONTEXT.getBeansOfType(IFileMonitorJob.class);
        // The list is appended to, not replaced, and a job already in it is not added again. Jobs
        // from earlier init calls and from addJob remain after refresh, each listed once.
        for(IFileMonitorJob job : jobs.values()){
            if(!this.jobsInSpring.contains(job)){
                this.jobsInSpring.add(job);
            }
        }
        logger.info("当前系统中所有文件监控执行的工作任务有："+this.jobsInSpring);
        
        //在工作类都获取之后，开启文件监控
        this.fileMonitorServiceCommonsIO = new FileMonitorServiceCommonsIO();
        // Each getter reloads configuration first; an unset key gives an array with one empty
        // string, not an empty array.
        String[] monitorPaths = this.lfmmContext.lfmmAutoConfiguration.getMonitorPaths();
        String[] extensions = this.lfmmContext.lfmmAutoConfiguration.getMonitorFileExtensions();
        long interval = this.lfmmContext.lfmmAutoConfiguration.getMonitorInterval();
        // The job list is passed as the field itself, and the arrays are passed as fixed-size
        // Arrays.asList views.
        this.fileMonitorServiceCommonsIO.init(Arrays.asList(monitorPaths), Arrays.asList(extensions), this.jobsInSpring, interval);
	}

    @PreDestroy
	@Override
	public void destroy() {
    	// Guards against destroy running before init has created the service.
    	if(this.fileMonitorServiceCommonsIO != null){
    		this.fileMonitorServiceCommonsIO.stopAll();
    	}
	}

	@Override
	public void addJob(IFileMonitorJob... jobs) {
		if(jobs == null || jobs.length<1){
			return;
		}
		// Unlike init, this does not check for jobs already in the list, so the same job can be
		// listed twice.
		this.jobsInSpring.addAll(Arrays.asList(jobs));
	}

	@Override
	public void removeJob(IFileMonitorJob... jobs) {
		if(jobs == null || jobs.length<1){
			return;
		}
		// removeAll drops every occurrence that is equal to a given job.
		this.jobsInSpring.removeAll(Arrays.asList(jobs));
	}
	
	@Override
    public void refresh(){
        // The old service is stopped first because init overwrites the field; otherwise the
        // previous service would still be running with no reference left to stop it.
        this.destroy();
        this.init();
    }

}
