package top.welrovel.manager;

import top.welrovel.jobs.IFileMonitorJob;

/**
 * 
 * @Description:监控本地文件目录操作管理器接口
 *
 */
public interface ILocalFileMonitorManager {
    
    /**
     * 初始化操作
     */
    public void init();
    
    /**
     * 销毁时执行的内容
     */
    public void destroy();
    
    /**
     * 添加Job
     * @param jobs
     */
    public void addJob(IFileMonitorJob... jobs);
    
    /**
     * 移除Job
     * @param jobs
     */
    public void removeJob(IFileMonitorJob... jobs);

    /**
     * 刷新
     */
    public void refresh();
}
