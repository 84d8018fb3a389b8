/*
 * Turns param-element XML replies from the datalog server into maps and chat beans, passing every
 * value through ServerForJni.stringDecrypt. parseParamMap builds one flat map. parseParams groups
 * params into per-index maps by the numeric suffix of their names, and parseChatMessages turns
 * those maps into DataloggingChatBean objects. The singleton keeps lastChatId between calls, and
 * parseChatMessages writes it onto the first bean; the static methods hold no state.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

import android.util.Pair;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.base.XmlUtils;
import com.zalrivo.mobvdt200.jnilibs.server.ServerForJni;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataloggingResponseParser {

	/**
	 * Indexed keys are read with "_" and the index appended, e.g. content_0; CHAT_ID_KEY is read
	 * without an index.
	 */
	private final String CONTENT_KEY = "content";
	private final String ERROR_KEY = "error";
	private final String CHAT_ID_KEY = "chat_id";
	private final String SERVER_ID_KEY = "server_id";
	private final String CREATE_TIME_KEY = "create_time";
	private final String MSG_TYPE_KEY = "msg_type";
	private final String MSG_ID_KEY = "msgId";
	/**
	 * Last chat_id seen by toChatBean; 0 means none yet. It is never reset, so a reply without
	 * chat_id reuses the value from an earlier reply.
	 */
	private int lastChatId = 0;

	private static DataloggingResponseParser instance = null;
	private static Object lock = new Object();

	private DataloggingResponseParser() {

	}

	public static DataloggingResponseParser getInstance() {
		if(instance == null) {
			synchronized (lock) {
				if(instance == null) {
					instance = new DataloggingResponseParser();
				}
			}
		}
		return instance;
	}


	/**
	 * Returns null when no params were found; otherwise a list with at least one bean.
	 */
	public ArrayList<DataloggingChatBean> parseChatMessages(InputStream is) {
		ArrayList<DataloggingChatBean> list = new ArrayList<DataloggingChatBean>();

		Pair<Integer, List<HashMap<String, String>>> pair = parseParams(is);
		if(pair != null && pair.second != null && !pair.second.isEmpty()) {
			List<HashMap<String, String>> paramList = pair.second;
			// pair.first is one past the highest numeric suffix, capped by the number of maps,
			// e.g. suffixes 0 and 1 in two maps give 2 beans.
			int max = Math.min(pair.first, paramList.size());
			for(int i = 0; i < max; i++) {
				DataloggingChatBean bean = toChatBean(i, paramList);
				list.add(bean);
			}
			// With no numbered params pair.first is 0, so one bean is still built from the first
			// map, such as one for a reply holding only result and error.
			if(max == 0) {
				DataloggingChatBean bean = toChatBean(0, paramList);
				list.add(bean);
			}
			// This id comes from the last chat_id seen, which may be from an earlier reply.
			if(list.size() > 0 && lastChatId > 0) {
				list.get(0).setId(lastChatId);
			}
		} else {
			list = null;
		}
		return list;
	}


	/**
	 * Builds a chat bean from the parameter map at the given index.
	 */
	private DataloggingChatBean toChatBean(int index, List<HashMap<String, String>> paramList) {
		DataloggingChatBean bean = new DataloggingChatBean();
		// result in the first map decides the kind of bean. Present and not "true" gives an error
		// bean carrying result and error; absent or "true" gives a message bean with both null.
		if(paramList.get(0).containsKey("result") && !"true".equals(paramList.get(0).get("result"))) {
			bean.setResult(paramList.get(0).get("result"));
			bean.setError(paramList.get(0).get(ERROR_KEY));
			if(paramList.get(index).containsKey(CHAT_ID_KEY)) {
				lastChatId = NumberUtils.parseInt(paramList.get(index).get(CHAT_ID_KEY), 0);
			}
		} else {
			bean.setResult(null);
			bean.setError(null);
			if(paramList.get(index).containsKey(CHAT_ID_KEY)) {
				lastChatId = NumberUtils.parseInt(paramList.get(index).get(CHAT_ID_KEY), 0);
			}
			//获取回复内容
			String content = paramList.get(index).get(CONTENT_KEY + "_" + index);
			// Drops leading newlines, e.g. "\n\nhello" becomes "hello"; content made only of
			// newlines is left unchanged.
			if(content != null) {
				for(int i = 0; i < content.length(); i++) {
					if(content.charAt(i) == '\n') {
						continue;
					} else {
						content = content.substring(i);
						break;
					}
				}
			}
			bean.setContent(content);

			//获取创建时间
			String createTime = paramList.get(index).get(CREATE_TIME_KEY + "_" + index);
			if(createTime != null) {
				// The reply time is in seconds and is stored in milliseconds, e.g. 90 becomes
				// 90000.
				long seconds = NumberUtils.parseLong(createTime, 0L);
				bean.setCreateTime(seconds * 1000);
			}

			String serverId = paramList.get(index).get(SERVER_ID_KEY + "_" + index);
			// Stays -1 when server_id_N is absent; when it is present, parseInt is given 0 as its
			// fallback.
			int iVal = -1;
			if(serverId != null) {
				iVal = NumberUtils.parseInt(serverId, 0);
			}

			String msgId = paramList.get(index).get(MSG_ID_KEY + "_" + index);
			if(msgId != null && NumberUtils.isNumeric(msgId)) {
				bean.setMserverChatId(NumberUtils.parseInt(msgId, 0));
			}

			bean.setServerID(iVal);
			bean.setFromType(1);

			String msgType = paramList.get(index).get(MSG_TYPE_KEY + "_" + index);
			if(msgType != null) {
				iVal = NumberUtils.parseInt(msgType, 0);
				bean.setMsgType(iVal);
			}
			bean.setReadStatus(0);
		}
		return bean;
	}

	/**
	 * Groups params by the numeric suffix after the last underscore. A change of suffix starts a
	 * new map, and names without a suffix, such as result and chat_id, join the current map. The
	 * current map is added after the last element is put into it. With no params the list stays
	 * empty.
	 */
	private static Pair<Integer, List<HashMap<String, String>>> parseParams(InputStream is){
		List<HashMap<String, String>> paramsList = new ArrayList<HashMap<String, String>>();
		NodeList list = XmlUtils.parseElements(is, "param");
		HashMap<String,String> hashMap = new HashMap<String, String>();
		int max = -1;
		// Starts at 0, so the first new map begins at the first numbered param whose suffix is not
		// 0.
		int currentSuffix = 0;
		for(int j = 0;j < list.getLength();j++){
			Element e = (Element) list.item(j);
			String name = new String(e.getAttribute("name"));

			String value = ServerForJni.stringDecrypt(new String(e.getAttribute("value")));
			// A name with no underscore yields the whole name, because lastIndexOf returns -1,
			// e.g. "result"; "chat_id" yields "id". Neither is numeric, so both join the current
			// map.
			String suffix = name.substring(name.lastIndexOf("_") + 1,
					name.length());
			if (NumberUtils.isNumeric(suffix)) {
				max = NumberUtils.parseInt(suffix, 0);
				if (currentSuffix != max) {
					currentSuffix = max;
					// Example: result, chat_id, content_0, content_1 gives {result, chat_id,
					// content_0} and then {content_1}, with a count of 2. If the first numbered
					// suffix is 1, the params before it form map 0, even when there are none.
					paramsList.add(hashMap);
					hashMap = new HashMap<String, String>();
				}
			}
			hashMap.put(name, value);
			if (j == list.getLength() - 1) {// 最后一对参数，放入数组
				paramsList.add(hashMap);
			}
		}
		return new Pair<Integer, List<HashMap<String,String>>>(max + 1, paramsList);
	}

	/**
	 * Flat map from name to decoded value. A duplicate name keeps its last value, and no params
	 * gives an empty map.
	 */
	public static HashMap<String, String> parseParamMap(InputStream is) {
		HashMap<String,String> hashMap = new HashMap<String, String>();
		NodeList list = XmlUtils.parseElements(is, "param");
		for (int j = 0; j < list.getLength(); j++) {
			Element e = (Element) list.item(j);
			String name = new String(e.getAttribute("name"));
			String value = ServerForJni.stringDecrypt(new String(e.getAttribute("value")));
			hashMap.put(name, value);
		}
		return hashMap;
	}

	public static String parseServerDatetime(InputStream is) {
		HashMap<String,String> hashMap = parseParamMap(is);
		String value = null;
		// Returns null when server_datetime is absent.
		if(hashMap != null && hashMap.containsKey("server_datetime")) {
			value = hashMap.get("server_datetime");
		}
		return value;
	}
}
