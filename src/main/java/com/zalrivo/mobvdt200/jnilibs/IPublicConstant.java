/*
 * Shared constants for the native-library layer: fixed strings for errors and JSON keys, the set
 * of value types a JSON result can hold, text alignment codes, message codes and UI event codes.
 * Most codes are derived from a base value, so they move together if that base changes.
 */
package com.zalrivo.mobvdt200.jnilibs;

/**
 * MSG_BASE 1000 gives message codes 1001 to 1015. SHOW_END 100 gives UI codes 101 to 113, then
 * 115. The literal values 114 and 116 fill the gap and extend that same range, but they do not
 * follow SHOW_END if it changes. INIT (-101) and MSG_MAX_INT_VALUE (255) are not derived from
 * either base.
 */
public interface IPublicConstant {
    /* Exception */
    String EXCEPTION_STR = "Exception - ";

    /* InterfaceNoFound */
    String INTERFACE_NO_FOUND_STR = "InterfaceNoFound";

    /**
     * A fixed marker string of the same kind as INTERFACE_NO_FOUND_STR. EXCEPTION_STR, by
     * contrast, ends in " - " so text can follow it.
     */
    String NATIVE_CALL_APP_PARA_INVALID = "NativeCallAppParaInvalid";

    /* 空字符串"" */
    String NULL_STR = "";

    /********************************** 数据类型 **********************************/
    /* Json参照用的Key(数据类型) */
    String KEY_TYPE = "type";

    /* Json参照用的Key(数据) */
    String KEY_DATA = "data";

    /* Json格式的数据类型列表 */
    enum JsonReturnType {Integer, String, Boolean, Long, Double, IntegerArray, StringArray, BooleanArray, LongArray, DoubleArray}

    /* 左对齐 */
    int DT_LEFT = 0;

    /* 居中 */
    int DT_CENTER = 1;

    /* 右对齐 */
    int DT_RIGHT = 2;



    /********************************** 消息定义 **********************************/
    /* 消息基码 */
    int MSG_BASE = 1000;
    /* 初始化 */
    int MSG_INIT = MSG_BASE + 1;
    /* 反初始化 */
    int MSG_UNINIT = MSG_BASE + 2;
    /* 修改标题栏 */
    int MSG_MODIFY_TITLE = MSG_BASE + 3;
    /* 增加 ListView按钮的条数 */
    int MSG_ADD_BUTTON = MSG_BASE + 4;
    /* 修改 ListView按钮的指定条目的文本 */
    int MSG_MODIFY_BUTTON = MSG_BASE + 5;
    /* 清空ListView按钮的所有条目 */
    int MSG_CLEAR_DYNAMIC_BUTTON = MSG_BASE + 6;
    /* 向ListView添加条目 */
    int MSG_ADD_ITEM = MSG_BASE + 7;
    /* 修改ListView指定条目的文本 */
    int MSG_MODIFY_ITEM = MSG_BASE + 8;
    /* 删除ListView中指定的条目 */
    int MSG_DELETE_ITEM = MSG_BASE + 9;
    /* 删除ListView中的所有条目 */
    int MSG_DELETE_ALL_ITEM = MSG_BASE + 10;
    /* 显示ListView */
    int MSG_SHOW = MSG_BASE + 11;
    /* 置ESC状态 */
    int MSG_ENABLE_ESC = MSG_BASE + 12;
    /* 修改ListView中的一个item的内容 */
    int MSG_MODIFY_BUTTON_CAPTION = MSG_BASE + 13;
    /* 修改ListView中的一个item的使能 */
    int MSG_MODIFY_BUTTON_ENABLE = MSG_BASE + 14;
    /*修改一项显示内容的可见性*/
    int MSG_MODIFY_BUTTON_VISIVLE = MSG_BASE + 15;

    /* INT型字节的最大值*/
    int MSG_MAX_INT_VALUE = 255;



    /********************************** 对外接口参照用UI事件码 **********************************/
    /* INIT状态 */
    int INIT = -101;
    /* 显示结束 */
    int SHOW_END = 100;
    /* 刷新标题 */
    int UPDATE_TITLE = SHOW_END + 1;
    /* 刷新列表内容 */
    int UPDATE_LIST = SHOW_END + 2;
    /* 增加ListView的条目数 */
    int UPDATE_ADD_BUTTON = SHOW_END + 3;
    /* 修改一个item的文本 */
    int UPDATE_BUTTON_CAPTION = SHOW_END + 4;
    /* 排他使能状态 */
    int UPDATE_BUTTON_ENABLE = SHOW_END + 5;
    /* 设置ESC状态 */
    int UPDATE_ESC = SHOW_END + 6;
    /* 设置上文本 */
    int UPDATE_UPTEXT = SHOW_END + 7;
    /* 设置下文本 */
    int UPDATE_DOWNTEXT = SHOW_END + 8;
    /* 设置确认文本使能状态 */
    int UPDATE_OK = SHOW_END + 9;
    /* 设置当前界面的 CURPOS 的值 */
    int UPDATE_CURPOS = SHOW_END + 10;
    /* 设置当前界面的 钥匙1 的状态 */
    int UPDATE_LOCK_FIRST = SHOW_END + 11;
    /* 设置当前界面的 钥匙1 的值 */
    int UPDATE_LOCK_FIRST_HIGHT = SHOW_END + 12;
    /* 查询条目 */
    int QUERY_ITEMS = SHOW_END + 13;
    /* 关闭获取数据的进度条 */
    int CLOSE_GET_DATA_PROGRESSBAR = SHOW_END + 15;



    /********************************** 修改非原有状态 **********************************/
    /* 置上一帧与下一帧使能状态 */
    int UPDATE_PREVIOUS_NEXT_FRAME_BUTTON_ENABLE = 114;

    /* 更新等待窗口的剩余秒数值 */
    int UPDATE_COUNT_DOWN_SEC = 116;
}
