package top.welrovel.jobs;

import java.io.File;

/**
 * 
 * @Description:监控操作职责接口
 *
 */
public interface IFileMonitorJob {
    
    /**
     * 开始监控
     * @param context
     */
    public void doOnStart(Object context);
    
    /**
     * 当配置中的本地文件夹中有文件夹被创建时，将会执行此方法
     * @param directory
     */
    public void doOnDirectoryCreate(File directory);
    
    /**
     * 当配置中的本地文件夹中有文件夹发生变化时，将会执行此方法
     * @param directory
     */
    public void doOnDirectoryChange(File directory);

    /**
     * 当配置中的本地文件夹中有文件夹被删除时，将会执行此方法
     * @param directory
     */
    public void doOnDirectoryDelete(File directory);

    /**
     * 当配置中的本地文件夹中有文件被创建时，将会执行此方法
     * @param file
     */
    public void doOnFileCreate(File file);
    
    /**
     * 当配置中的本地文件夹中有文件发生变化时，将会执行此方法
     * @param file
     */
    public void doOnFileChange(File file);

    /**
     * 当配置中的本地文件夹中有文件被删除时，将会执行此方法
     * @param file
     */
    public void doOnFileDelete(File file);
    
    /**
     * 停止监控
     * @param context
     */
    public void doOnStop(Object context);
    
}
