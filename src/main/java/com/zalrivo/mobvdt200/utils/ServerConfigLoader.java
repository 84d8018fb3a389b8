/*
 * Builds a ServerConfig in one of two ways. The first reads an XML file under the app's data path,
 * choosing initE.xml or init.xml by AppConfig.useInitEnabled, and parses it with SAX through a
 * ServerConfigHandler that fills the config. The second reads the bundled R.xml.init resource with
 * a pull parser, mapping each known tag name to a setter.
 */
package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

public class ServerConfigLoader {
	public static ServerConfig loadServerConfig() {
		String path = "";
		if(AppConfig.useInitEnabled) {
			path = MobVdtApplication.dataPath+"/DiagApScan/initE.xml";
		} else {
			path = MobVdtApplication.dataPath+"/DiagApScan/init.xml";
		}
		ServerConfig serverConfig = null;
		File f = new File(path);
		// A missing file gives null. An existing file always gives a config, even if parsing fails
		// partway, in which case fields set before the failure remain.
		if(f.exists()) {
			serverConfig = new ServerConfig();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// The handler fills the config instance passed to it during the parse.
				reader.setContentHandler(new ServerConfigHandler(serverConfig));
				InputSource inputSource = new InputSource(fis);
				reader.parse(inputSource);	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fis!=null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return serverConfig;
	}
	
	public static ServerConfig loadServerConfigFromResources(Context context) {
        ServerConfig serverConfig = null;
        XmlResourceParser parser = context.getResources().getXml(R.xml.init);
        try {
            int eventType = parser.getEventType();
            // The config is created only after getEventType succeeds, so an exception before that
            // returns null. Later failures return the partly filled config.
            serverConfig = new ServerConfig();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only used for START_TAG events, where getName is the element name.
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Tag names are matched case-sensitively and unknown tags are ignored.
                        // nextText reads the element's text and moves to its end tag. A repeated
                        // single-value tag overwrites the earlier value, while each Server element
                        // is appended, which sets the nextServer order.
                        if ("Support".equals(tag)) {
                            serverConfig.setSupport(parser.nextText());
                        } else if ("MsgPush".equals(tag)) {
                            serverConfig.setMsgPush(parser.nextText());
                        } else if ("Update".equals(tag)) {
                            serverConfig.setUpdate(parser.nextText());
                        } else if ("MaxiCloud".equals(tag)) {
                            serverConfig.setMaxiCloud(parser.nextText());
                        } else if ("RemoteProgram".equals(tag)) {
                            serverConfig.setRemoteProgram(parser.nextText());
                        } else if ("DiagProgramSvr".equals(tag)) {
                            serverConfig.setDiagProgramSvr(parser.nextText());
                        } else if ("DiagProgramFileSvr".equals(tag)) {
                            serverConfig.setDiagProgramFileSvr(parser.nextText());
                        } else if ("UploadFTP".equals(tag)) {
                            serverConfig.setUploadFtp(parser.nextText());
                        } else if ("UpdateCheck".equals(tag)) {
                            serverConfig.setUpdateCheck(parser.nextText());
                        } else if ("DataLoggingChat".equals(tag)) {
                            serverConfig.setDataLoggingChat(parser.nextText());
                        } else if ("DataLoggingFTP".equals(tag)) {
                            serverConfig.setDataLoggingFtp(parser.nextText());
                        } else if ("TroubleCodeSvr".equals(tag)) {
                            serverConfig.setTroubleCodeSvr(parser.nextText());
                        } else if ("Server".equals(tag)) {
                            serverConfig.addServer(parser.nextText());
                        } else if ("DataLoggingFTPCheck".equals(tag)) {
                            serverConfig.setDataLoggingFtpCheck(parser.nextText());
                        } else if ("AttachServerPath".equals(tag)) {
                            serverConfig.setAttachServerPath(parser.nextText());
                        } else if ("SmsRegServer".equals(tag)) {
                            serverConfig.setSmsRegServer(parser.nextText());
                        } else if ("AuthSvr".equals(tag)) {
                            serverConfig.setAuthSvr(parser.nextText());
                        } else if ("CloudData".equals(tag)) {
                            serverConfig.setCloudData(parser.nextText());
                        } else if ("Auth".equals(tag)) {
                            serverConfig.setAuth(parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The resource parser is closed whether or not parsing succeeded.
            parser.close();
        }
        return serverConfig;
    }
}
