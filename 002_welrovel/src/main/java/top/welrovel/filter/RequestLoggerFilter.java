/*
 * Records each request not excluded by URI suffix or prefix: before passing it on, it tags the
 * request and response with a generated requestID and copies referrer, URI, query string, headers,
 * parameters and session ID into a RequestLogBean; after the chain returns it adds status and
 * response time and queues the bean through the manager in RLContext. init loads the ignore lists
 * from the auto-configuration in RLContext.
 */
package top.welrovel.filter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.welrovel.RLContext;
import top.welrovel.base.StringTools;
import top.welrovel.pojo.RequestLogBean;
import top.welrovel.random.RandomStringTools;

/**
 * 请求日志拦截器
 */
public class RequestLoggerFilter implements Filter{

	/**
	 * 共用日志记录器
	 */
	private final Logger logger = LoggerFactory.getLogger(RequestLoggerFilter.class);
	
	private RLContext rlContext;
	
	public RequestLoggerFilter(RLContext rlContext) {
		this.rlContext = rlContext;
	}

	/**
	 * 忽略的URI前缀列表
	 */
	private List<String> ignorePrefixes = new ArrayList<String>();
	
	/**
	 * 忽略的URI后缀列表
	 */
	private String ignoreSuffixes = "";
	
	@Override
	public void destroy() {
		logger.info("过滤器消亡。。。");
	}

	@Override
	public void doFilter(ServletRequest reqIn, ServletResponse respIn, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) reqIn;
		HttpServletResponse response = (HttpServletResponse) respIn;
		logger.debug("当前拦截的请求URL是：" + request.getRequestURL());
		// Set once the chain has been handed the request, and once it has returned: the chain
		// runs only once, and its own exceptions are passed on.
		boolean chainCalled = false, chainReturned = false;
		try {
			//判断当前URI是否在忽略规则之内
			String requestURI = request.getRequestURI();
			int lastIndexOf = requestURI.lastIndexOf(".");
			if(lastIndexOf > 0){
				String suffix = requestURI.substring(lastIndexOf);
				// This is a case-insensitive substring test against the whole configured string:
				// with .js,.css configured, .JS matches, and so does .c because it occurs inside
				// .css.
				boolean contains = this.ignoreSuffixes.toUpperCase().contains(suffix.toUpperCase());
				if(contains){
					logger.debug("当前URI符合忽略规则："+requestURI+"，含有忽略后缀："+suffix);
					chainCalled = true;
					chain.doFilter(request, response);
					return;
				}
			}
			
			for(String prefix:ignorePrefixes){
				if(requestURI.indexOf(prefix)==0){
					logger.debug("当前URI符合忽略规则："+requestURI+"，含有忽略前缀："+prefix);
					chainCalled = true;
					chain.doFilter(request, response);
					return;
				}
			}
			
			//在请求处理执行前，需要存储起来的数据
			RequestLogBean bean = new RequestLogBean();
			// The ID is set as a header before the chain runs, because the response may already be
			// committed once the chain returns.
			String requestID = RandomStringTools.getYyyyMMddHHmmssSSSPrifixShortUuid(8);
			
			request.setAttribute("requestID", requestID);
			response.addHeader("requestID",requestID);
			bean.setRequestID(requestID);
			bean.setRefferURL(request.getHeader("Referer"));
			bean.setRequestDateTime(new Date());
			bean.setQueryString(request.getQueryString());
			bean.setRequestURI(request.getRequestURI());
			
			//循环读取请求头域参数
			Map<String, String> headers = new HashMap<String, String>();
			Enumeration headerNames = request.getHeaderNames();
			while(headerNames.hasMoreElements()){
				Object headerKey = headerNames.nextElement();
				headers.put((String)headerKey,request.getHeader((String)headerKey));
			}
			bean.setRequestHeaderMap(headers);
			
			//处理请求参数
			String jsonString = JSON.toJSONString(request.getParameterMap());
			bean.setRequestParamsJsonString(jsonString);
			bean.setRequestURL(request.getRequestURL().toString());
			// getSession() creates a session when none exists, so every logged request ends up
			// with a session ID.
			bean.setSessionID(request.getSession().getId());
			
			chainCalled = true;
			chain.doFilter(request, response);
			chainReturned = true;

			bean.setResponseCode(String.valueOf(response.getStatus()));
			bean.setResponseDateTime(new Date());

			//放到日志信息队列中
			boolean isAddToQueueOK = rlContext.requestLoggerManager.addRequestLoggerBeanToQueue(bean);
			logger.debug("当前请求信息写入日志信息队列是否OK："+isAddToQueueOK);
			logger.debug(bean.toString());
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			// A failure before the chain ran still lets the request through; one thrown by the
			// chain is rethrown; one after the chain returned is only logged, so queueing problems
			// do not fail the request.
			if(!chainCalled){
				chain.doFilter(request, response);
			}else if(!chainReturned){
				throw e;
			}
		}

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.info("过滤器初始化。。。。");
		
		//获取忽略的路径及后缀名
		String ignoreUriPrefixStr = this.rlContext.requestLoggerAutoConfiguration.getIgnoreUriPrefix();
		if(StringTools.isNotBlank(ignoreUriPrefixStr)){
			// Entries are not trimmed, so /static, /img keeps a leading space on the second
			// prefix.
			String[] ignoreUriPrefixArr = ignoreUriPrefixStr.split(",");
			for(String tmp:ignoreUriPrefixArr){
				this.ignorePrefixes.add(tmp);
				logger.info("忽略的uri前缀有："+tmp);
			}
		}
		
		this.ignoreSuffixes = this.rlContext.requestLoggerAutoConfiguration.getIgnoreUriSuffix();
		// Every extracted suffix contains at least the dot, so an empty string here makes the
		// suffix test match nothing.
		this.ignoreSuffixes = StringTools.isBlank(this.ignoreSuffixes) ? "" : this.ignoreSuffixes;
		
	}

}
