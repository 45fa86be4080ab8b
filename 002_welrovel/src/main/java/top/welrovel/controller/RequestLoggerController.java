/*
 * Serves the JSONP endpoint that takes a requestID, a duration and a visitorID, turns them into a
 * RequestLogBean and hands it to the request logger manager held by RLContext, then wraps an empty
 * JSON map in the caller's callback. The path comes from the append_extra_log_uri property,
 * defaulting to /appendExtraLog, and the controller loads unless the enabled switch is set to
 * false.
 */
package top.welrovel.controller;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import top.welrovel.RLContext;
import top.welrovel.base.StringTools;
import top.welrovel.common.StaticContent;
import top.welrovel.pojo.RequestLogBean;

/**
 * 请求日志相关的Web请求响应 controller
 */
@Controller
@ConditionalOnProperty(prefix=StaticContent.CONFIG_PREFIX, value=StaticContent.CONFIG_ITEM_KEY_NAME_ENABLED, matchIfMissing=true)
public class RequestLoggerController {

	protected final Logger logger = LoggerFactory.getLogger(RequestLoggerController.class);
	
	@Autowired
	private RLContext rlContext;
	/**
	 * js的webview.js 请求路由，用于扩展日志信息，如页面停留时长
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("${welrovel.request_logger.append_extra_log_uri:/appendExtraLog}")
	public String appendExtraLog(HttpServletRequest request,HttpServletResponse response){
		// A null return gives an empty body. That happens for a blank requestID or duration, a
		// missing or rejected callback name, or any exception.
		String result = null;
		try {
			String requestID = request.getParameter("requestID");
			String callbackFunName = request.getParameter("callbackparam");
			String duration = request.getParameter("duration");
			String visitorID = request.getParameter("visitorID");
			logger.debug("requestID：" + requestID);
			logger.debug("duration：" + duration);
			logger.debug("visitorID：" + visitorID);
				
			if(StringTools.isBlank(requestID) || StringTools.isBlank(duration)){
				return result;
			}
			
			//继续保存详细日志数据
			RequestLogBean logBean = new RequestLogBean();
			logBean.setRequestID(requestID);
			// Long.valueOf throws NumberFormatException for a non-integer duration such as 12.5;
			// the catch below logs it, nothing is queued and the body stays empty.
			logBean.setResidenceTime(Long.valueOf(duration));
			logBean.setVisitorID(visitorID);
			
			rlContext.requestLoggerManager.addRequestLoggerBeanExtraToQueue(logBean);
			
			// The map is never filled, so a valid callback named cb yields cb([ {}]).
			Map<String, String> map = new HashMap<>();
			
			//JSONP 回调函数名只允许合法的标识符，防止脚本注入
			if(callbackFunName == null || !callbackFunName.matches("^[A-Za-z_$][\\w$.]*$")){
				return result;
			}
			result = callbackFunName+"([ "+JSON.toJSONString(map)+"])";
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
		}
		return result;
	}
}
