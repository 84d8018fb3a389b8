/*
 * Builds the XML request bodies that DataLoggingServer and DataloggingChatServer send. Each body
 * is an XML declaration and a root element holding param elements. Each param has a fixed name
 * attribute and a value attribute made by passing the field through ServerForJni.stringEncrypt.
 * Some text fields go through escapeQuotes before that; the other values are inserted as returned.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

import android.text.TextUtils;

import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.bean.DataLoggingMessage;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.bean.QuestDataBean;
import com.zalrivo.mobvdt200.jnilibs.server.ServerForJni;
import com.zalrivo.mobvdt200.utils.AppConfig;

import java.util.List;

public class DataloggingRequestBuilder {
	/**
	 * Numeric fields become strings through "" + before stringEncrypt, and content is used without
	 * escapeQuotes. The create_time param carries the message's last reply time.
	 */
	public static String buildChatMessageXml(DataLoggingMessage msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<root>");
		sb.append("<param name=\"server_id\" value=\"").append(ServerForJni.stringEncrypt("" + msg.getServer_id())).append("\"/>");
		sb.append("<param name=\"msg_type\" value=\"").append(ServerForJni.stringEncrypt("" + msg.getMsg_type())).append("\"/>");
		sb.append("<param name=\"content\" value=\"").append(ServerForJni.stringEncrypt(msg.getContent())).append("\"/>");
		sb.append("<param name=\"chat_id\" value=\"").append(ServerForJni.stringEncrypt("" + msg.getChat_id())).append("\"/>");
		sb.append("<param name=\"create_time\" value=\"").append(ServerForJni.stringEncrypt("" + msg.getLast_reply_time())).append("\"/>");
		sb.append("</root>");
		return sb.toString();
	}

	/**
	 * Every field goes through escapeQuotes except tel, uuid, attach, year and p1 to p9. The
	 * escaped fields must be non-null, since escapeQuotes calls contains on its argument.
	 */
	public static String buildCreationXml(DataloggingBean model, String attachPath) {
		
		String std = model.getStdVersion();
		// A null or empty standard version falls back to the app's version name.
		if(TextUtils.isEmpty(std)) {
			std = DeviceInfo.getVersionName(MobVdtApplication.getAppContext());
		}
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buf.append("<root>");
		// The car param uses make only when the car folder name is exactly the empty string;
		// otherwise the folder name is used.
		buf.append("<param name=\"car\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes("".equals(model.getCarFolderName()) ? model.getMake() : model.getCarFolderName()))).append("\"/>");
		buf.append("<param name=\"vin\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getVin()))).append("\"/>");
		buf.append("<param name=\"title\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getTitle()))).append("\"/>");
		buf.append("<param name=\"content\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getContent()))).append("\"/>");
		buf.append("<param name=\"shopName\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getShopName()))).append("\"/>");
		buf.append("<param name=\"tel\" value=\"").append(ServerForJni.stringEncrypt(model.getTel())).append("\"/>");
		buf.append("<param name=\"email\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getEmail()))).append("\"/>");
		buf.append("<param name=\"std\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(std))).append("\"/>");
		buf.append("<param name=\"diag\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getDiagVersion()))).append("\"/>");
		buf.append("<param name=\"uuid\" value=\"").append(ServerForJni.stringEncrypt(model.getUuid())).append("\"/>");
		buf.append("<param name=\"attach\" value=\"").append(ServerForJni.stringEncrypt(attachPath)).append("\"/>");
		buf.append("<param name=\"year\" value=\"").append(ServerForJni.stringEncrypt(model.getYear())).append("\"/>");
		buf.append("<param name=\"make\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getMake()))).append("\"/>");
		buf.append("<param name=\"engine\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getEngine()))).append("\"/>");
		buf.append("<param name=\"model\" value=\"").append(ServerForJni.stringEncrypt(escapeQuotes(model.getModel()))).append("\"/>");
		buf.append("<param name=\"p1\" value=\"").append(ServerForJni.stringEncrypt(model.getOpenCloseSataus())).append("\"/>");
		buf.append("<param name=\"p2\" value=\"").append(ServerForJni.stringEncrypt(model.getSendType())).append("\"/>");
		buf.append("<param name=\"p3\" value=\"").append(ServerForJni.stringEncrypt(model.getLanguage())).append("\"/>");
		// p4 comes from AppConfig.getDefaultModel, not from the bean.
		buf.append("<param name=\"p4\" value=\"").append(ServerForJni.stringEncrypt(AppConfig.getDefaultModel())).append("\"/>");
		buf.append("<param name=\"p5\" value=\"").append(ServerForJni.stringEncrypt(model.getDataloggingType())).append("\"/>");
		buf.append("<param name=\"p6\" value=\"").append(ServerForJni.stringEncrypt(model.getVciVersion())).append("\"/>");
		buf.append("<param name=\"p7\" value=\"").append(ServerForJni.stringEncrypt(model.getVciType())).append("\"/>");
		buf.append("<param name=\"p8\" value=\"").append(ServerForJni.stringEncrypt(model.getVciConnectType())).append("\"/>");
		buf.append("<param name=\"p9\" value=\"").append(ServerForJni.stringEncrypt(model.getDiagDataType())).append("\"/>");
		buf.append("</root>");
		return buf.toString();
	}

	/**
	 * Doubles each single quote, e.g. it's becomes it''s; other characters are unchanged. A null
	 * argument throws NullPointerException at contains.
	 */
	public static String escapeQuotes(String msg) {
		String retMsg = msg;
		if(msg.contains("'")) {
			retMsg = msg.replace("'", "''");
		}
		return retMsg;
	}

	/**
	 * Numbers the params by list index, e.g. two quests give id_0, time_0, id_1, time_1. A null or
	 * empty list yields a root with no params.
	 */
	public static String buildQuestDataXml(List<QuestDataBean> quests) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>";

		if(quests != null && quests.size() > 0){
			xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>";
			for(int i = 0; i < quests.size(); i++) {
				xml += "<param name=\"id_" + i + "\" value=\"" + ServerForJni.stringEncrypt("" + quests.get(i).getId()) + "\"/>";
				xml += "<param name=\"time_" + i + "\" value=\"" + ServerForJni.stringEncrypt("" + quests.get(i).getCreate_time()) + "\"/>";
			}
		}

		xml += "</root>";
		return xml;
	}
}
