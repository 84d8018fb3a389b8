/*
 * Bridges native code and the Java app. Native callers pass an interface id, a method name and
 * JSON parameters to NativeCallAppReturnJSON. It picks a per-screen or per-service dispatcher by
 * id and turns the dispatcher's reply, or any error marker, into a returned string or null. The
 * other static methods convert text between Java strings and native byte arrays. They use a
 * charset chosen from the current app language, which getCharset resolves through
 * GetCodeNameFromLanguage and caches per language code in a shared map.
 */
package com.zalrivo.mobvdt200.jnilibs;

import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.customannotation.JniCallableDispatcher.JniCallableDispatcher;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class VdtPublicJniInterface
{
	/**
	 * UI screen ids are small offsets from ID_UI_BASE, and together with the service ids from 1000
	 * they must stay strictly between ID_UI_BASE and ID_UI_MAX, or NativeCallAppReturnJSON rejects
	 * them before dispatch.
	 */
	public static final int ID_UI_BASE					= 0x00000000;
	public static final int ID_UI_MAX					= 10000000;

	public static final int ID_UI_MENU					= ID_UI_BASE + 0x00000001;
	public static final int ID_UI_ACT_TEST				= ID_UI_BASE + 0x00000002;
	public static final int ID_UI_LIST					= ID_UI_BASE + 0x00000003;
	public static final int ID_UI_ECU_INFO              = ID_UI_BASE + 0x00000004;
	public static final int ID_UI_DATA_STREAM           = ID_UI_BASE + 0x00000005;
	public static final int ID_UI_FREEZE_FRAME          = ID_UI_BASE + 0x00000006;
	public static final int ID_UI_TROUBLE_CODE	        = ID_UI_BASE + 0x00000007;
	public static final int ID_UI_INPUT					= ID_UI_BASE + 0x00000008;
	public static final int ID_UI_MINI_INPUT			= ID_UI_BASE + 0x00000009;
	public static final int ID_UI_SCAN_SELECT			= ID_UI_BASE + 0x0000000A;			//选择框
	public static final int ID_UI_MULTI_SELECT			= ID_UI_BASE + 0x0000000B;			//多选框
	public static final int ID_UI_MESSAGE_BOX			= ID_UI_BASE + 0x0000000C;			//提示框
	public static final int ID_UI_MINI_MESSAGE_BOX		= ID_UI_BASE + 0x0000000D;			//简单提示框
	public static final int ID_UI_PICTURE				= ID_UI_BASE + 0x0000000E;			//图片显示
	public static final int ID_UI_POWER_BALANCE			= ID_UI_BASE + 0x0000000F;			//动力平衡
	public static final int ID_UI_TIME_PROGRESS			= ID_UI_BASE + 0x00000010;			//有倒计时和进度条的对话框
	public static final int ID_UI_WEB					= ID_UI_BASE + 0x00000011;			//html显示
	public static final int ID_UI_TPMS					= ID_UI_BASE + 0x00000012;
	public static final int ID_UI_DTC                   = ID_UI_BASE + 0x00000013;
	public static final int ID_UI_WEB_EX				= ID_UI_BASE + 0x00000014;			//html显示

	/**
	 * Service ids start at 1000, inside the accepted range, so they go through the same dispatch
	 * switch as the screen ids.
	 */
	private static final int ID_INTERFACE_BASE				= 1000;
	public static final int INTERFACE_ENTRY					= ID_INTERFACE_BASE + 0x000000;		//程序入口
	public static final int INTERFACE_NATIVEUTILS			= ID_INTERFACE_BASE + 0x000001;		//底层工具类
	public static final int INTERFACE_HTTP_CONNECT_HELP		= ID_INTERFACE_BASE + 0x000002;
	public static final int INTERFACE_FILE					= ID_INTERFACE_BASE + 0x000003;		//文件操作
	public static final int INTERFACE_UTIL					= ID_INTERFACE_BASE + 0x000004;		//工具类
	public static final int INTERFACE_NETINTERFACE_UTIL		= ID_INTERFACE_BASE + 0x000005;		//网络工具类

	//Jni调用java接口
	public static String NativeCallAppReturnJSON(final int interfaceId, final String methodName, final String paramJson) 
	{
		// retValue stays null until validation fails or a dispatcher answers, so null after the
		// check below means the parameters passed.
		String retValue = null;
		// Rejects an id of 0 or below, an id of 10000000 or above, or a null or empty method name,
		// by setting a marker string that the checks at the end turn into a log line and a null
		// result.
		if (interfaceId <= ID_UI_BASE || interfaceId >= ID_UI_MAX || TextUtils.isEmpty(methodName)) {
            retValue = "NativeCallAppParaInvalid";
        }

		if (retValue == null) {
            Logger2.log(TAG, "--interfaceId=" + interfaceId + "--methodName=" + methodName + "--paramJson=" + paramJson);
            // Each case hands the same three arguments to one dispatcher, and paired ids such as
            // input and mini input or the two message boxes share a dispatcher. Ids with no case
            // here, for example TPMS, DTC, entry, native utils and HTTP connect help, fall to the
            // default.
            switch (interfaceId) {
                case ID_UI_MENU: {
                    retValue = JniCallableDispatcher.MenuDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }

                case ID_UI_ACT_TEST: {
                    retValue = JniCallableDispatcher.ActTestDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_LIST: {
                    retValue = JniCallableDispatcher.ListDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_ECU_INFO: {
                    retValue = JniCallableDispatcher.EcuInfoDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_DATA_STREAM: {
                    retValue = JniCallableDispatcher.DataStreamDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_FREEZE_FRAME: {
                    retValue = JniCallableDispatcher.FreezeFrameDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }

                case ID_UI_TROUBLE_CODE: {
                    retValue = JniCallableDispatcher.TroubleCodeDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_INPUT:
                case ID_UI_MINI_INPUT: {
                    retValue = JniCallableDispatcher.InputDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_SCAN_SELECT: {
                    retValue = JniCallableDispatcher.ScanSelectDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_MULTI_SELECT: {
                    retValue = JniCallableDispatcher.MultiSelectDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }

                case ID_UI_MINI_MESSAGE_BOX:
                case ID_UI_MESSAGE_BOX: {
                    retValue = JniCallableDispatcher.MessageBoxDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_PICTURE: {
                    retValue = JniCallableDispatcher.PictureDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_POWER_BALANCE: {
                    retValue = JniCallableDispatcher.PowerBalanceDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_TIME_PROGRESS: {
                    retValue = JniCallableDispatcher.TimeProgressDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_WEB:
                {
                    retValue = JniCallableDispatcher.WebDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case ID_UI_WEB_EX:
                {
                    retValue = JniCallableDispatcher.WebExDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }

                case INTERFACE_FILE: {
                    retValue = JniCallableDispatcher.FileDialogDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case INTERFACE_UTIL: {
                    retValue = JniCallableDispatcher.DiagUtilsDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                case INTERFACE_NETINTERFACE_UTIL: {
                    retValue = JniCallableDispatcher.NetCallDispatcher.invoke(interfaceId, methodName, paramJson);
                    break;
                }
                // The default marker is logged below as 'Interface not found' and yields null.
                default: {
                    retValue = "InterfaceNoFound";
                    break;
                }
            }

            // A null or empty reply returns null here, which also keeps the equals calls below
            // from running on a null retValue.
            if (TextUtils.isEmpty(retValue)) {
                return null;
            }
        }

		// Error markers are plain strings checked in order. A dispatcher reply that exactly equals
		// one of them is treated as that error, logged with the id and method, and returned as
		// null.
		if(retValue.equals("NativeCallAppParaInvalid"))
		{																		//传递参数有误
			String asLogPromptInfor = "NativeCallApp Para invliad  \n"
									+ "-Id[ " + interfaceId + " ]   "
		 							+ "-Method[ " + methodName + " ]";
			Logger2.log(TAG, asLogPromptInfor);
			return null;
		}
		else if(retValue.equals("InterfaceNoFound"))
		{
			String asLogPromptInfor = "NativeCallApp Interface not found\n"
									+ "-Id[ " + interfaceId + " ]   "
									+ "-Method[ " + methodName + " ]";
			Logger2.log(TAG, asLogPromptInfor);
			return null;
		}
		else if(retValue.equals("METHOD_NO_FOUND"))
		{
			String asLogPromptInfor = "NativeCallApp Method not found\n"
									+ "-Id[ " + interfaceId + " ]   "
									+ "-Method[ " + methodName + " ]";
			Logger2.log(TAG, asLogPromptInfor);
			return null;
		}
		else if(retValue.startsWith("Exception - "))
		{
			String asExcepInfo = retValue.substring("Exception - ".length());	//获取异常信息
			String asLogPromptInfor = "NativeCallApp method throw Exception !\n"
									+ "-Id[ " + interfaceId + " ]   "
									+ "-Method[ " + methodName + " ]\n"
									+ "-Exception[ " + asExcepInfo + " ]";
			Logger2.log(TAG, asLogPromptInfor);
			return null;
		}
		// Only a reply that passed every marker check reaches the caller, and it reaches it
		// unchanged.
		Logger2.log(TAG, "return -->"+retValue);
		return retValue;
	}
	
	public static void AppCallNative(final int interfaceId, final int methodId, final String paramString)
	{
	}

	/**
	 * Decodes native bytes with the charset mapped from the current language, so with language CN
	 * the bytes are read as gb2312. The String is built from a cloned copy of the array.
	 */
	public static String AscToUnicode(final byte[] data) 
	{
		byte[] bytes = data.clone();
		return new String(bytes, getCharset(LanguageManager.getCurrentLanguage()));
	}
	
	public static String UnicodeToAsc(final String data) 
	{
		// Each char becomes two bytes, high byte first. For example, 'A' (0x0041) becomes 0x00,
		// 0x41. The bytes are then decoded as UTF-16BE, which reads 2 bytes per char, high byte
		// first.
		byte[] bytes = new byte[data.length() * 2];

		for(int i=0; i < data.length(); i++)
		{
			// The (byte) cast keeps only the low 8 bits, so the two writes split the char exactly:
			// 'é' (0x00E9) stores 0x00 and then 0xE9.
			bytes[i*2] = (byte)(data.charAt(i) >> 8);
			bytes[i*2+1] = (byte) data.charAt(i);
		}

		return new String(bytes, Charset.forName("UTF-16BE"));
	}
	
	/**
	 * Encodes with the same language charset that AscToUnicode decodes with. Characters the
	 * charset cannot map become the charset's replacement bytes, as String.getBytes(Charset) does.
	 */
	public static byte[] JStringToNativeByteArray(final String in) 
	{
		// A history replay hands over fields the record does not keep (DTC names, freeze data) as null.
		return in == null ? null : in.getBytes(getCharset(LanguageManager.getCurrentLanguage()));
	}

	public static final String TAG = "VdtPublicJniInterface";

	private static Charset utf32Charset = Charset.forName("utf-32");

	/**
	 * Cache of Charset objects keyed by language code. getCharset fills it lazily and nothing
	 * clears it, so Charset.forName runs once per code.
	 */
	private static Map<String, Charset> charSetMap = new HashMap<String, Charset>();

	/**
	 * The charset name is resolved from LanguageManager.getCurrentLanguage() rather than from the
	 * language argument, and the two agree because both callers pass getCurrentLanguage() as the
	 * key. A code with no mapping yields an empty name, which Charset.forName rejects with an
	 * exception, so a mapped language must be set before any conversion.
	 */
	private static Charset getCharset(String language) {
		if (!charSetMap.containsKey(language)) {
			charSetMap.put(language, Charset.forName(GetCodeNameFromLanguage(LanguageManager.getCurrentLanguage())));
		}
		return charSetMap.get(language);
	}

	/**
	 * Maps a language code to a charset name, ignoring case: 'cn' and 'CN' both give gb2312, and
	 * DE, EN, ES, FR, IT, NL, PT and SE give iso-8859-1. PL gives iso-8859-2 and RU gives
	 * windows-1251, while null, empty or unlisted codes give an empty string.
	 */
	private static String GetCodeNameFromLanguage(String strLanguageName) {

		if(null == strLanguageName || strLanguageName.isEmpty())
		{
			return "";
		}

		if (strLanguageName.equalsIgnoreCase("CN"))// simply Chinese
		{
			return "gb2312";
		}
		if (strLanguageName.equalsIgnoreCase("DE"))// German
		{
			return "iso-8859-1";
		}
		if (strLanguageName.equalsIgnoreCase("EN"))// English
		{
			return "iso-8859-1";
		}
		if (strLanguageName.equalsIgnoreCase("ES"))// Spanish
		{
			return "iso-8859-1";
		}
		if (strLanguageName.equalsIgnoreCase("FR"))// French
		{
			return "iso-8859-1";
		}
		if (strLanguageName.equalsIgnoreCase("HK"))// traditional Chinese
		{
			return "big5";
		}
		if (strLanguageName.equalsIgnoreCase("IT"))// Italy
		{
			return "iso-8859-1";
		}
		if (strLanguageName.equalsIgnoreCase("JP"))// Japan
		{
			return "shift-jis";
		}
		if (strLanguageName.equalsIgnoreCase("KR"))// Korea
		{
			return "ks_c_5601-1987";
		}
		if (strLanguageName.equalsIgnoreCase("NL"))// Netherlands
		{
			return "iso-8859-1";
		}
		if (strLanguageName.equalsIgnoreCase("PL"))// Poland
		{
			return "iso-8859-2";
		}
		if (strLanguageName.equalsIgnoreCase("PT"))// Portugal
		{
			return "iso-8859-1";
		}
		if (strLanguageName.equalsIgnoreCase("RU"))// Russian
		{
			return "windows-1251";
		}
		if (strLanguageName.equalsIgnoreCase("SE"))// Swedish
		{
			return "iso-8859-1";
		}
		return "";
	}

}
