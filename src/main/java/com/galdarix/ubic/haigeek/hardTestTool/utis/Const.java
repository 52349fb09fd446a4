/*
 * Holds shared constants with no behaviour of their own: string names used as keys for stored
 * settings, intent extras and intent actions, integer codes for attribute and command types, a
 * JSON device description, and a table from integer error codes to readable text. The only state
 * is ERROR_DESC_MAP, which the static block fills once when the class is first initialised; every
 * caller then shares the same map. Callers read the fields directly, and no call has to come
 * first. Strings here are matched exactly, so changing a value changes which stored entries or
 * extras a lookup with that constant finds.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import java.util.HashMap;

public class Const {

    public static final String APP_ID = "APP_ID";
    public static final String APP_KEY = "APP_KEY";


    /**
     * Two store names are declared, this one and SP_NAME_CONFIG further down; the key constants
     * below do not say which store they belong to, so the caller's choice of name decides where a
     * value lands.
     */
    public static final String SP_NAME = "sp_genera_app";
    public static final String SP_KEY_UPDATE_TIME = "update_time";//上次更新检测时间
    public static final String SP_KEY_UPDATE_VERSION_CODE = "update_version_code";//升级版本号
    public static final String SP_KEY_UPDATE_CONTENT = "update_content";//升级内容
    public static final String SP_KEY_UPDATE_URL = "update_url";//升级路径

    public static final String SP_KEY_IS_REMEMBER_USER = "sp_key_is_remember_user";//是否记住密码
    public static final String SP_KEY_USERNAME = "sp_key_username";//用户名
    public static final String SP_KEY_PWD = "sp_key_pwd";//用户密码

    public static final String SP_KEY_USER = "app_user";
    /**
     * The value "app_id" differs from APP_ID's value "APP_ID" only by letter case, and string keys
     * compare case-sensitively, so the two are separate keys.
     */
    public static final String SP_KEY_USER_ID = "app_id";


    public static final String KEY_HOME_USER = "key_home_user";
    public static final String KEY_BIND_DEVICE_HOME_USER = "key_bind_device_home_user";
    public static final String KEY_BIND_OK = "key_BIND_OK";

    public static final String R3RESULT_OK = "00000";//R3服务器交互结果返回成功
    public static final String KEY_WEB_TYPE = "key_web_type";


    public static final String KEY_EXTRA_AP = "key_ap";
    public static final String KEY_EXTRA_CONFIG = "key_config";
    public static final String KEY_EXTRA_USER_NAME = "key_username";
    public static final String KEY_EXTRA_PWD = "key_pwd";
    public static final String KEY_EXTRA_DEVICES = "key_device_list";
    public static final String KEY_EXTRA_PHONE_NUM = "key_phone_num";

    public static final String KEY_REMOTE_DEVICES = "key_remote_devices";
    public static final String DATA_INTENT_CMDSET = "data_intent_cmdset";
    public static final String DATA_INTENT = "data_intent";
    public static final String DEVICEID_INTENT = "deviceId_intent";

    public static final String INTENT_REFRESH_CLOUD_STATE = "intent_refresh_cloud_state";
    public static final String INTENT_REFRESH_REMOTE_DEVICES = "intent_refresh_remote_devices";
    public static final String INTENT_REFRESH_IR_DATA = "intent_refresh_ir_data";
    public static final String INTENT_REFRESH_EXE_DATA = "intent_refresh_exe_data";

    public static final String SP_NAME_CONFIG = "haier_config";
    /**
     * Evaluated as int arithmetic before widening to long: 24*60*60*1000 = 86,400,000
     * milliseconds, which is one day and fits well inside the int range, so it does not overflow.
     */
    public static final long TIME_DELAY_UPDATE = 24*60*60*1000;

    public static final String HAIER_WIFI = "Haier-";
    /**
     * This value begins with the value of the constant above, so a startsWith test on the shorter
     * prefix also matches it; test this longer prefix first when the two must be told apart.
     */
    public static final String HAIER_OLD_WIFI = "Haier-u";
    public static final String HAIER_WIFI_TITLE = "U-";

    /**
     * This success marker is a different string from R3RESULT_OK ("00000"), so a result must be
     * compared with the one that matches where it came from.
     */
    public static final String RESULT_OK = "ERROR_OK";

    public static final int ACCTYPE_99 = 99;
    public static final int ACCTYPE_0 = 0;

    public static final String DEFAULT_FILE_NAME = "smarthome.apk";
    public static final String METHOD_NAME_GET_SDK_STATE = "getSDKState";
    /**
     * Built by String.format during class initialisation, giving "getSDKState not support"; it is
     * not a compile-time constant, so it is not inlined into other classes.
     */
    public static final String ERROR_GET_SDK_STATE_NOT_SUPPORT = String.format("%s not support", METHOD_NAME_GET_SDK_STATE);
    public static final String APP_CODE = "versioncode";
    public static final String KEY_INTENT_UPDATE_INFO = "updateinfo";

    /**
     * Unlike the other fields this one is not final, so any code can reassign it at runtime and
     * later readers see the current value.
     */
    public static String INTENT_ACTION_RETRY_DOWNLOAD = "com.action.update.RETRY_DOWNLOAD";

    public static final String IR_ATTR_KEY = "0000ZT";

    public static final String TITLE_V3 = "V3.2";
    public static final String TITLE_V2 = "V2.0";

    /**
     * 2条按钮的界面
     */
    public static final int NUM_BTN_TWO = 2;

    /**
     * 3条按钮的界面
     */
    public static final int NUM_BTN_THREE = 3;

    //////////////////////////////////////新界面协议//////////////////////////////////

    /**
     * 属性类型
     */

    /**
     * 属性按钮
     */
    public static final int ATTR_TYPE_BUTTON = 0;
    /**
     * 属性整型
     */
    public static final int ATTR_TYPE_INT = 1;

    /**
     * 属性数组
     */
    public static final int ATTR_TYPE_ARRAY = 2;

    /**
     * 时-分属性
     */
    public static final int ATTR_TYPE_HOUR_MIN = 3;

    /**
     * 时-分-秒
     */
    public static final int ATTR_TYPE_HOUR_MIN_SEC = 4;

    /**
     * 年-月-日
     */
    public static final int ATTR_TYPE_YEAR_MONTH_DAY = 5;

    /**
     * 浮点型
     */
    public static final int ATTR_TYPE_DOUBLE = 6;

    /**
     * 分-秒 MIN_SEC
     */
    public static final int ATTR_TYPE_MIN_SEC = 7;

    /**
     * CAE中开关机属性
     */
    public static final int ATTR_TYPE_CAE = 8;


    /**
     * 命令类型
     */

    public static final int COMMAND_BUTTON = 0;
    /**
     * Command type codes run from 0 (COMMAND_BUTTON above) to 4; they reuse the numbers 0 to 4 of
     * the ATTR_TYPE codes, so an int alone does not show which set it belongs to.
     */
    public static final int COMMAND_INPUT = 1;
    public static final int COMMAND_ARRAY = 2;
    public static final int COMMAND_TIME = 3;
    public static final int COMMAND_SWITCH = 4;


    /**
     * 单条命令
     */
    public static final int TYPE_SINGLE_CMD = 1;

    /**
     * 组合命令（cmdSet中有多个subCmd）
     */
    public static final int TYPE_GROUP_CMD = 2;


    /**
     * The "type" numbers in this JSON follow the ATTR_TYPE codes: "model" is 2 (array) with four
     * values, "humidity" is 1 (int) with min 0, max 100, step 1, "timedTurnOn" is 3 (hour-minute),
     * and the paired "onOffStatus" entries are 8 with values "true" and "false". The operations
     * use type 10, which matches no constant in this class, and "oneKeySetting" lists four
     * attribute keys. Quotes are escaped, so the string must stay valid JSON when edited.
     */
    public static final String CAE_STD_DEV_JSON = "{\"attributes\":[{\"desc\":\"模式设置\",\"key\":\"model\",\"type\":2,\"writeable\":true,\"values\":[{\"key\":\"0\",\"desc\":\"0\"},{\"key\":\"1\",\"desc\":\"1\"},{\"key\":\"2\",\"desc\":\"2\"},{\"key\":\"3\",\"desc\":\"3\"}]},{\"desc\":\"设置湿度\",\"key\":\"humidity\",\"type\":1,\"writeable\":true,\"max\":100,\"min\":0,\"step\":1},{\"desc\":\"定时开机\",\"key\":\"timedTurnOn\",\"type\":3,\"writeable\":true}],\"exclusiveAttrs\":[{\"positive\":{\"desc\":\"开机\",\"key\":\"onOffStatus\",\"type\":8,\"value\":\"true\",\"writeable\":true},\"negative\":{\"desc\":\"关机\",\"key\":\"onOffStatus\",\"type\":8,\"value\":\"false\",\"writeable\":true}}],\"operations\":[{\"desc\":\"getAllProperty\",\"key\":\"getAllProperty\",\"type\":10,\"writeable\":true,\"values\":[]},{\"desc\":\"getAllAlarm\",\"key\":\"getAllAlarm\",\"type\":10,\"writeable\":true,\"values\":[]},{\"desc\":\"stopAlarm\",\"key\":\"stopAlarm\",\"type\":10,\"writeable\":true,\"values\":[]},{\"desc\":\"oneKeySetting\",\"key\":\"oneKeySetting\",\"type\":10,\"writeable\":true,\"values\":[\"onOffStatus\",\"model\",\"timedTurnOn\",\"humidity\"]}]}";

    /**
     * The reference is final but the HashMap itself can still be changed by any caller and is not
     * synchronized; get returns null for any code not put below, so callers need a fallback text.
     */
    public static final HashMap<Integer, String> ERROR_DESC_MAP = new HashMap<>();

    static {
        //  uSDK_SuperCtrlErrCode = -21000,
        ERROR_DESC_MAP.put(0, "RET_SDK_OK");
        // Codes sit in blocks under the base values named in the comments; 0 is the only key that
        // is not negative.
        ERROR_DESC_MAP.put(-21101 , "uSDK分配内存失败");
        ERROR_DESC_MAP.put(-21102 , "创建socket错误");
        ERROR_DESC_MAP.put(-21103 , "smartconfig没有收到smartlink的确认包");
        ERROR_DESC_MAP.put(-21104 , "绑定端口失败");
        ERROR_DESC_MAP.put(-21105 , "配置过程中，被取消配置了");
        ERROR_DESC_MAP.put(-21106 , "设置socket地址重用失败");
        ERROR_DESC_MAP.put(-21107 , "UDP发送失败");
        ERROR_DESC_MAP.put(-21108 , "UDP接收失败");
        // Some entries store a symbolic name rather than a description, so a caller showing the
        // text displays that name verbatim.
        ERROR_DESC_MAP.put(-21109 , "RET_SDK_DUP_CONFIG");
        ERROR_DESC_MAP.put(-21110 , "RET_SDK_PTHREAD_ERR");
        ERROR_DESC_MAP.put(-21111 , "拒绝停止");
        //	uSDK_APIErrCode = -21000,
        ERROR_DESC_MAP.put(-21011 , "uSDK接口执行超时错误");
        ERROR_DESC_MAP.put(-21012 , "uSDK获取设备信息失败");
        ERROR_DESC_MAP.put(-21013 , "uSDK设置设备信息失败");
        ERROR_DESC_MAP.put(-21014 , "json格式错误");
        ERROR_DESC_MAP.put(-21015 , "softap正在配置中");
        ERROR_DESC_MAP.put(-21016 , "softap正在获取列表中");
        //	uServer_ErrCode = -22000,
        ERROR_DESC_MAP.put(-22001 , "读取配置文件失败");
        ERROR_DESC_MAP.put(-22002 , "文件格式错误");
        ERROR_DESC_MAP.put(-22003 , "没有批评的属性类型");
        ERROR_DESC_MAP.put(-22004 , "分配内存失败");
        ERROR_DESC_MAP.put(-22005 , "没有找到对应的属性");
        ERROR_DESC_MAP.put(-22006 , "没有找到对应的命令");
        ERROR_DESC_MAP.put(-22007 , "无效参数");
        ERROR_DESC_MAP.put(-22008 , "不支持的操作或写");

        ERROR_DESC_MAP.put(-22101 , "么的");
        ERROR_DESC_MAP.put(-22102 , "profile读写失败");
        ERROR_DESC_MAP.put(-22103 , "需要花点钱买大内存手机");
        //	ControlErrCode = -23000,
        ERROR_DESC_MAP.put(-23001 , "RET_SDK_DEVICES_TOO_MANY");
        ERROR_DESC_MAP.put(-23002 , "RET_SDK_DEV_NO_MEMORY");
        ERROR_DESC_MAP.put(-23003 , "RET_SDK_DEV_NOT_FOUND");
        ERROR_DESC_MAP.put(-23004 , "RET_SDK_DEV_NOT_ROUTER");
        ERROR_DESC_MAP.put(-23005 , "RET_SDK_DEV_READ_ERR");
        ERROR_DESC_MAP.put(-23006 , "RET_SDK_DEV_WR_ERR");
        ERROR_DESC_MAP.put(-23007 , "RET_SDK_DEV_OP_ERR");
        ERROR_DESC_MAP.put(-23008 , "RET_SDK_DEV_LOGIN_ERR");
        ERROR_DESC_MAP.put(-23009 , "RET_SDK_DEV_LOGOUT_ERR");
        ERROR_DESC_MAP.put(-23010 , "RET_DEV_NOT_SUPPORT");
        ERROR_DESC_MAP.put(-23011 , "RET_ARGS_INVAID");
        // cae
        ERROR_DESC_MAP.put(-23101 , "RET_CAE_MODULE_INIT_ERR");
        // uwt
        ERROR_DESC_MAP.put(-23201 , "RET_UWT_MODULE_INIT_ERR");
        ERROR_DESC_MAP.put(-23202 , "分配内存失败");
        ERROR_DESC_MAP.put(-23203 , "设备控制超时");
        ERROR_DESC_MAP.put(-23204 , "命令不可用");
        //  MqttErrCode = -24000,
        ERROR_DESC_MAP.put(-24000 , "分配内存失败");
        ERROR_DESC_MAP.put(-24001 , "协议版本错误");
        ERROR_DESC_MAP.put(-24002 , "日志设置错误");
        ERROR_DESC_MAP.put(-24003 , "重复连接一个设备");
        ERROR_DESC_MAP.put(-24004 , "该设备未连接");
        ERROR_DESC_MAP.put(-24005 , "设备不可用不存在");
        ERROR_DESC_MAP.put(-24006 , "不可用会话会话已超时");
        ERROR_DESC_MAP.put(-24007 , "不可用token该token客户端已经不存在");
        ERROR_DESC_MAP.put(-24008 , "不支持的设备类型");
        //	CloudErrCode = -25000,
        ERROR_DESC_MAP.put(-25000 , "分配内存失败");
        ERROR_DESC_MAP.put(-25001 , "设备控制超时");
        ERROR_DESC_MAP.put(-25002 , "用户参数错误[属性名或值不对]");
        ERROR_DESC_MAP.put(-25003 , "不可用token");
        ERROR_DESC_MAP.put(-25004 , "不可用设备");
        ERROR_DESC_MAP.put(-25005 , "用户重复登陆");
        ERROR_DESC_MAP.put(-25006 , "设备重复登陆");
        ERROR_DESC_MAP.put(-25007 , "CAE接口调用错误");
        ERROR_DESC_MAP.put(-25008 , "CAE回调或者ACK错误");
        ERROR_DESC_MAP.put(-25009 , "命令不可用");
        ERROR_DESC_MAP.put(-25010 , "云平台要求重连主网关");
        ERROR_DESC_MAP.put(-25011 , "云平台要求修改主网关地址并重连");
        ERROR_DESC_MAP.put(-25012 , "云平台要求修改接入网关地址并重连");
        //	GatewayErrCode = -25100,
        ERROR_DESC_MAP.put(-25100 , "DNS解析失败");
        ERROR_DESC_MAP.put(-25101 , "socket连接失败");
        ERROR_DESC_MAP.put(-25102 , "socket连接超时");
        ERROR_DESC_MAP.put(-25103 , "ssl连接失败");
        ERROR_DESC_MAP.put(-25104 , "ssl连接超时");
        ERROR_DESC_MAP.put(-25105 , "ssl获取对端证书失败");
        ERROR_DESC_MAP.put(-25106 , "ssl证书验证失败");
        ERROR_DESC_MAP.put(-25107 , "socket读失败");
        ERROR_DESC_MAP.put(-25108 , "socket写失败");
        ERROR_DESC_MAP.put(-25109 , "主网关数据头读取失败");
        ERROR_DESC_MAP.put(-25110 , "主网关数据包长度错误");
        ERROR_DESC_MAP.put(-25111 , "主网关数据体读取失败");
        ERROR_DESC_MAP.put(-25112 , "主网关通讯失败");
        ERROR_DESC_MAP.put(-25113 , "主网关通讯超时");
        ERROR_DESC_MAP.put(-25114 , "接入网关连接错误");
        ERROR_DESC_MAP.put(-25115 , "接入网关数据头读取失败");
        ERROR_DESC_MAP.put(-25116 , "接入网关数据包长度错误");
        ERROR_DESC_MAP.put(-25117 , "接入网关数据体读取失败");
        ERROR_DESC_MAP.put(-25118 , "接入网关心跳丢失");
        ERROR_DESC_MAP.put(-25119 , "MQTT连接失败");
        ERROR_DESC_MAP.put(-25120 , "收到不支持的MQTT消息（丢弃）");
        ERROR_DESC_MAP.put(-25121 , "收到未订阅的MQTT消息（丢弃）");
        ERROR_DESC_MAP.put(-25122 , "MQTT消息重传超时");
        ERROR_DESC_MAP.put(-25123 , "网关处于连接中，需要先停止再修改参数");
        ERROR_DESC_MAP.put(-25124 , "网关未连接，不能发送数据");
        ERROR_DESC_MAP.put(-25125 , "网关连接超时");
        ERROR_DESC_MAP.put(-25126 , "用户主动关闭网关连接");
        ERROR_DESC_MAP.put(-25127 , "收到未知用户的消息");
        //	uSDKCommErrCode = -10000,							///> uLink 内部通信错误
        ERROR_DESC_MAP.put(-10001 , "uSDK无效参数错误");
        ERROR_DESC_MAP.put(-10002 , "uSDK未启动");
        ERROR_DESC_MAP.put(-10003 , "uSDK接口超时");
        ERROR_DESC_MAP.put(-10004 , "在主线程执行耗时操作");
        // SocketErrCode = -11000,
        ERROR_DESC_MAP.put(-11001 , "通过socket发送数据失败");
        //	uLinkBaseErrCode = -12000, ///> uLinkBase内部错误
        ERROR_DESC_MAP.put(-12001 , "uSDK启动失败");
        ERROR_DESC_MAP.put(-12002 , "uSDK正在启动");
        ERROR_DESC_MAP.put(-12003 , "SERVER文件加载失败");
        ERROR_DESC_MAP.put(-12004 , "修改uServer权限失败");
        ERROR_DESC_MAP.put(-12005 , "执行uServer失败");
        ERROR_DESC_MAP.put(-12006 , "连接uServer失败");
        // uProfileErrCode = -13000,							///> uProfile操作内部错误
        ERROR_DESC_MAP.put(-13001 , "远程设备重复");
        ERROR_DESC_MAP.put(-13002 , "远程设备不存在");
        ERROR_DESC_MAP.put(-13003 , "WIFI未打开");
        ERROR_DESC_MAP.put(-13004 , "正在扫描设备");
        ERROR_DESC_MAP.put(-13005 , "未注册设备扫描监听器");
        ERROR_DESC_MAP.put(-13006 , "设备正在配置中");
        ERROR_DESC_MAP.put(-13007 , "smartlink配置被取消");
        ERROR_DESC_MAP.put(-13008 , "smartlink配置完成,但未找到上线设备");
        // uDeviceCtrlErrCode = -14000,						///>设备控制内部错误
        ERROR_DESC_MAP.put(-14001 , "设备已连接");
        ERROR_DESC_MAP.put(-14002 , "读取设备属性异常");
        ERROR_DESC_MAP.put(-14003 , "设备未连接(需要先连接设备)");
        ERROR_DESC_MAP.put(-14004 , "设备不可操作(当设备处于就绪或已连接状态下设备才可操作)");

    }


}
