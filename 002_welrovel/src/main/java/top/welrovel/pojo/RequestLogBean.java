/*
 * Carries one HTTP request's log record to the logging service and its MyBatis mapper, which both
 * take lists of these beans. Headers and parameters are each held twice, as a map and as a JSON
 * string, and either form may be set alone. The map getters parse the JSON string when the map is
 * null, and the JSON-string getters serialize the map when the string is blank, so a reader gets
 * both forms from whichever one was set. Neither conversion is written back, so a later setter
 * call on either form takes effect on the next read.
 */
package top.welrovel.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import top.welrovel.base.StringTools;

/**
 * <p>http请求日志bean</p>
 */
public class RequestLogBean implements Serializable{

	/**
	 * Fixed serial version that Java serialization uses to match a stream to this class.
	 */
	private static final long serialVersionUID = -2487991715007020123L;

	//请求在此边界范围内具有唯一性（在部署中，及时是分布式也可以是类似于 项目名、机器编号、机器mac等规则）
	private String requestID;
	
	//请求来源地址
	private String refferURL;
	
	//请求本次处理的URL
	private String requestURL;
	
	//请求本次处理的URI
	private String requestURI;
	
	//查询字符串
	private String queryString;
	
	//用户请求头
	private Map<String, String> requestHeaderMap;

	/**
	 * JSON text of the header map: getRequestHeaderJsonString serializes requestHeaderMap when
	 * this is blank, and getRequestHeaderMap parses this when the map is null.
	 */
	private String requestHeaderJsonString;
	
	//用户请求参数
	private Map<String, String> requestParamsMap;

	/**
	 * Same pairing as the header fields, applied to request parameters.
	 */
	private String requestParamsJsonString;
	
	//请求发起的系统时间
	private Date requestDateTime;
	
	//请求得到响应的系统时间
	private Date responseDateTime;
	
	//请求的响应码
	private String responseCode;
	
	//请求在当前系统中的逗留时间(毫秒)
	private long residenceTime;
	
	/**
	 * Codes for terminalType, with TERMINALTYPE_UNKNOW as -1; the setter accepts any Integer, so
	 * values outside these five are stored unchanged.
	 */
	public static final Integer TERMINALTYPE_UNKNOW = -1;
	public static final Integer TERMINALTYPE_PC = 0;
	public static final Integer TERMINALTYPE_H5 = 1;
	public static final Integer TERMINALTYPE_ANDROID = 2;
	public static final Integer TERMINALTYPE_IOS = 3;
	
	//终端类型 0 PC 1 H5 (浏览器) 2 Android 3 ios
	private Integer terminalType;
	
	//访问所关联的sessionId
	private String sessionID;
	
	//操作系统类型
	private String osName;
	
	//访问关联的访客id
	private String visitorID;
	
	public String getRequestURI() {
		return requestURI;
	}

	public void setRequestURI(String requestURL) {
		this.requestURI = requestURL;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getRefferURL() {
		return refferURL;
	}

	public void setRefferURL(String refferURL) {
		this.refferURL = refferURL;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	/**
	 * The JSON string is parsed only when no map is set and the string is not blank. The parsed
	 * map is rebuilt on every call and never stored back. Otherwise the stored map itself is
	 * returned, which may be null. A string value comes back as it is, any other value as its
	 * JSON text. A parse error is not caught here.
	 */
	public Map<String, String> getRequestHeaderMap() {
		Map<String, String> result = new HashMap<>();
		if(this.requestHeaderMap == null && StringTools.isNotBlank(this.requestHeaderJsonString)){
			JSONObject jsonObject = JSON.parseObject(this.requestHeaderJsonString);
			Set<Entry<String, Object>> entrySet = jsonObject.entrySet();
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while(iterator.hasNext()){
				Entry<String, Object> next = iterator.next();
				result.put(next.getKey(), jsonObject.getString(next.getKey()));
			}
		}else{
			result = this.requestHeaderMap;
		}
		return result;
	}

	public void setRequestHeaderMap(Map<String, String> requestHeaderMap) {
		this.requestHeaderMap = requestHeaderMap;
	}

	/**
	 * Works like getRequestHeaderMap on the parameter fields: with requestParamsJsonString
	 * {"page":1,"tags":["x"]} and no map, it returns page -> "1" and tags -> ["x"] as text, and
	 * since the new map is not cached, each call parses again.
	 */
	public Map<String, String> getRequestParamsMap() {
		Map<String, String> result = new HashMap<>();
		if(this.requestParamsMap == null && StringTools.isNotBlank(this.requestParamsJsonString)){
			JSONObject jsonObject = JSON.parseObject(this.requestParamsJsonString);
			Set<Entry<String, Object>> entrySet = jsonObject.entrySet();
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while(iterator.hasNext()){
				Entry<String, Object> next = iterator.next();
				result.put(next.getKey(), jsonObject.getString(next.getKey()));
			}
		}else{
			result = this.requestParamsMap;
		}
		return result;
	}

	public void setRequestParamsMap(Map<String, String> requestParamsMap) {
		this.requestParamsMap = requestParamsMap;
	}

	public Date getRequestDateTime() {
		return requestDateTime;
	}

	public void setRequestDateTime(Date requestDateTime) {
		this.requestDateTime = requestDateTime;
	}

	public Date getResponseDateTime() {
		return responseDateTime;
	}

	public void setResponseDateTime(Date responseDateTime) {
		this.responseDateTime = responseDateTime;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public long getResidenceTime() {
		return residenceTime;
	}

	public void setResidenceTime(long residenceTime) {
		this.residenceTime = residenceTime;
	}

	/**
	 * Serializes requestHeaderMap only when the stored string is blank and the map is non-null, so
	 * a map {Host=a} yields {"Host":"a"}; if serialization throws, the trace is printed and the
	 * stored string, possibly blank or null, is returned instead.
	 */
	public String getRequestHeaderJsonString() {
		String result = null;
		try {
			if(StringTools.isBlank(this.requestHeaderJsonString) && this.requestHeaderMap != null){
				result = JSON.toJSONString(this.requestHeaderMap);
			}else{
				result = this.requestHeaderJsonString;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = this.requestHeaderJsonString;
		}
		return result;
	}

	public void setRequestHeaderJsonString(String requestHeaderJsonString) {
		this.requestHeaderJsonString = requestHeaderJsonString;
	}

	/**
	 * Mirrors getRequestHeaderJsonString for parameters; when both forms are null the result is
	 * null.
	 */
	public String getRequestParamsJsonString() {
		String result = null;
		try {
			if(StringTools.isBlank(this.requestParamsJsonString) && this.requestParamsMap != null){
				result = JSON.toJSONString(this.requestParamsMap);
			}else{
				result = this.requestParamsJsonString;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = this.requestParamsJsonString;
		}
		return result;
	}

	public void setRequestParamsJsonString(String requestParamsJsonString) {
		this.requestParamsJsonString = requestParamsJsonString;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	
	public Integer getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(Integer terminalType) {
		this.terminalType = terminalType;
	}
	
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	public String getVisitorID() {
		return visitorID;
	}

	public void setVisitorID(String visitorID) {
		this.visitorID = visitorID;
	}

	/**
	 * Prints the raw fields, not the getter results, so a bean set only through a JSON string
	 * shows null for the matching map.
	 */
	@Override
	public String toString() {
		return "RequestLogBean [requestID=" + requestID + ", refferURL=" + refferURL + ", requestURL=" + requestURL
				+ ", requestURI=" + requestURI + ", queryString=" + queryString + ", requestHeaderMap="
				+ requestHeaderMap + ", requestHeaderJsonString=" + requestHeaderJsonString + ", requestParamsMap="
				+ requestParamsMap + ", requestParamsJsonString=" + requestParamsJsonString + ", requestDateTime="
				+ requestDateTime + ", responseDateTime=" + responseDateTime + ", responseCode=" + responseCode
				+ ", residenceTime=" + residenceTime + ", terminalType=" + terminalType + ", sessionID=" + sessionID
				+ ", osName=" + osName + ", visitorID=" + visitorID + "]";
	}

	

}
