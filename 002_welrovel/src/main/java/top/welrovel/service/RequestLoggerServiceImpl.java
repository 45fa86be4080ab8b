/*
 * Writes batches of request log beans to the database through the RequestLogDao mapper. Each list
 * method opens its own SqlSession from RLContext, runs one batch statement and closes the session.
 * The varargs overloads only copy their arguments into a list and delegate, so all database work
 * goes through the two list methods. The returned int is what the mapper call reports, or 0 when
 * nothing ran.
 */
package top.welrovel.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

import top.welrovel.RLContext;
import top.welrovel.pojo.RequestLogBean;
import top.welrovel.rlDao.RequestLogDao;

/**
 * Registered unless welrovel.request_logger.enabled is set to false; a missing property counts as
 * enabled.
 */
@Service
@ConditionalOnProperty(prefix="welrovel.request_logger",value="enabled",matchIfMissing=true)
public class RequestLoggerServiceImpl implements IRequestLoggerService{

	private static Logger logger = LoggerFactory.getLogger(RequestLoggerServiceImpl.class);
	
	/**
	 * Supplies a fresh SqlSession on each call; the methods here close each one themselves.
	 */
	@Autowired
	private RLContext rlContext;
	
	/**
	 * <p>
	 * 写入数据库，每次操作后关闭sqlSession
	 * </p>
	 */
	@Override
	public int addLogs(List<RequestLogBean> logBeans) {
		int result = 0;
		// A new session is opened per call and closed in finally even when the insert throws.
		// Errors are logged and rethrown, so callers can retry the beans one by one.
		SqlSession sqlSession = rlContext.getSqlSession();
		try {
			RequestLogDao logDao = sqlSession.getMapper(RequestLogDao.class);
			// When no mapper comes back, the batch is skipped and 0 is returned with no error.
			if(logDao != null){
				result = logDao.addLogs(logBeans);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			throw e;
		} finally{
			sqlSession.close();
		}
		return result;
	}

	@Override
	public int addLogsExtraInfos(List<RequestLogBean> logBeans) {
		int result = 0;
		// Same session handling as addLogs, but runs the mapper's addLogsExtraInfos statement on
		// the beans.
		SqlSession sqlSession = rlContext.getSqlSession();
		try {
			RequestLogDao logDao = sqlSession.getMapper(RequestLogDao.class);
			if(logDao != null){
				result = logDao.addLogsExtraInfos(logBeans);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			throw e;
		} finally{
			sqlSession.close();
		}
		return result;
	}
	
	@Override
	public int addLogs(RequestLogBean ... logBeans) {
		List<RequestLogBean> beans = null;
		int result = 0;
		// A null array returns 0 without opening a session, while an empty array still goes
		// through: addLogs(a, b) and addLogs() reach the list method with [a, b] and [].
		if(logBeans != null){
			beans = new ArrayList<>();
			for (RequestLogBean tmp : logBeans) {
				beans.add(tmp);
			}
			result = this.addLogs(beans);
		}
		return result;
	}

	@Override
	public int addLogsExtraInfos(RequestLogBean... requestLogBeans) {
		int result = 0;
		// Same null and empty handling as the varargs addLogs, delegating to the list form of
		// addLogsExtraInfos.
		if(requestLogBeans != null){
			List<RequestLogBean> beans = new ArrayList<>();
			for (RequestLogBean tmp : requestLogBeans) {
				beans.add(tmp);
			}
			result = this.addLogsExtraInfos(beans);
		}
		return result;
	}

}
