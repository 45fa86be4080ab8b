/*
 * MyBatis mapper with two batch inserts of request log beans; each list is bound to its statement
 * under the name logBeans.
 */
package top.welrovel.rlDao;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import top.welrovel.pojo.RequestLogBean;

/**
 * <p>http请求日志的mybatis dao接口</p>
 */
@Mapper	//使用spring注解的方式代替配置文件的方式
public interface RequestLogDao {

	public int addLogs(@Param("logBeans")List<RequestLogBean> logList);
	
	public int addLogsExtraInfos(@Param("logBeans")List<RequestLogBean> logList);
}
