/*
 * Constants that name record tables, parameter-map keys, event-type codes and upload kinds.
 * RealAgent passes Key.table names and Key.eventType codes to RecordSaver.save and
 * DurationManager, and fills parameter maps with Key.field names. A table string can also serve as
 * a duration key; for example, onPause ends the span that onResume started under the onResume
 * name. Changing a value used by RealAgent changes the names and codes handed to RecordSaver.
 */
package com.tellanix.glog;

public final class Key {

    /**
     * Record names and duration keys. onCreate is the start key in RealAgent.onCreate and the end
     * key in onDestroy, and onResume likewise pairs with onPause, so one constant keeps each pair
     * matched.
     */
    public static final class table {
        public static final String device_info = "DeviceInfo";
        public static final String app_info = "AppInfo";
        public static final String misc_info = "MiscInfo";
        public static final String onResume = "onResume";
        public static final String onPause = "onPause";
        public static final String onCreate = "onCreate";
        public static final String onDestroy = "onDestroy";
        public static final String error = "Error";
        public static final String anr_info = "AnrInfo";
    }

    /**
     * Keys for parameter maps. Code refers to the constant name, but the string value is what ends
     * up in the map, and the two can differ.
     */
    public static final class field {
        public static final String device_id = "device_id";
        public static final String api_params = "api_params";                   //involved method's params
        public static final String device_name = "device_name";                 //device name, such as HUAWEI-GR500, OPPO-R8268, OPPO-R8215, HM-3S.
        public static final String mid_md5 = "mid_md5";                         //machine id's md5
        public static final String sub_channel_id = "sub_channel_id";  //sub channel id.
        public static final String channel_id = "channel_id";           //channel id.
        public static final String sndaid_md5 = "sndaid_md5";                   //snda id's md5
        public static final String sdk_appid = "sdk_appid";                     //sdk appid (the same of product appid previous)
        public static final String event_name = "event_name";
        /**
         * Page-end maps store the long returned by DurationManager.endPage under this key.
         */
        public static final String duration = "duration";
        /**
         * RealAgent.onEvent writes this key as a literal string with an ISO 8601 value, so
         * changing this constant alone would not change that entry.
         */
        public static final String timestamp = "timestamp";
        /**
         * Page-start maps put an empty string here.
         */
        public static final String request_id = "request_id";
        public static final String page_id = "page_id";
        /**
         * Page maps set this to "show" on start and "close" on end.
         */
        public static final String active_id = "active_id";
        public static final String button_id = "button_id";
        public static final String page_name = "page_name";
        public static final String button_name = "button_name";
        public static final String product_id = "product_id";
        public static final String group_id = "group_id";
        public static final String biz_type = "biz_type";                       //biz_type, 取提单时的pagePurpose中的bizType
        public static final String area_id = "area_id";                         //area_id, 取提单时的pagePurpose中的areaId

        public static final String api_url = "api_url";                         //api url
        public static final String api_point = "api_point";                     //api出发点，enum:"system","user"
        public static final String api_consuming = "api_consuming";             //api调用时长，毫秒数
        public static final String api_return_code = "api_return_code";         //返回码
        public static final String api_return_msg = "api_return_msg";           //返回消息
        public static final String api_return = "api_return";                   //返回内容，可指空字符串，json格式
        public static final String net_type = "net_type";                       //网络类型: wifi, 2G, 3G
        public static final String os_country = "os_country";                   //国家代码
        public static final String os_timezone = "os_timezone";               //时区，如东8区
        public static final String device_id_server = "device_id_server";       //服务器返回的device_id，用于gpop用机器id查询
        public static final String device_imei = "device_imei";
        public static final String android_id = "android_id";
        /**
         * Constant name and map key differ: the key written is "gpop_guid".
         */
        public static final String file_uuid_for_test = "gpop_guid";            //fileUuid 测试阶段使用
        public static final String phone_md5 = "phone_md5";                     //手机号码md5
        public static final String crashinfo = "crashinfo";
        public static final String crashmd5 = "crashmd5";

        public static final String platform = "platform";//account取值sdk_appid,gpop取any,
        public static final String game_id = "game_id";
        public static final String os_name = "os_name";
        public static final String os_version = "os_version";
        public static final String flow_id = "flow_id";
        public static final String package_name = "package_name";
        /**
         * Set by RealAgent.onEvent from TimeHelper.longToTimeString of the current time.
         */
        public static final String event_time = "event_time";
        public static final String device_board = "device_board";
        public static final String device_brand = "device_brand";
        public static final String device_cpu = "device_cpu";
        public static final String device_manufacturer = "device_manufacturer";
        public static final String device_manutime = "device_manutime";
        public static final String device_manuid = "device_manuid";
        public static final String device_model = "device_model";
        public static final String android_oaid = "android_oaid";
    }

    /**
     * Integer codes handed as the first argument of RecordSaver.save. The values 1 to 14 are all
     * distinct. onDestroy and onCreate take 12 and 13, after the other codes, so numeric order
     * does not follow lifecycle order.
     */
    public static final class eventType {
        public static final int deviceInfo = 1;
        public static final int appInfo = 2;
        public static final int miscInfo = 3;
        public static final int error = 4;
        public static final int onResume = 5;
        public static final int onPause = 6;
        public static final int onPageStart = 7;
        public static final int onPageEnd = 8;
        /**
         * Both the plain and the KV event starts save with this code; the KV start differs only by
         * carrying a parameter map.
         */
        public static final int onEventStart = 9;
        public static final int onEventEnd = 10;
        public static final int onEvent = 11;
        public static final int onDestroy = 12;
        public static final int onCreate = 13;
        public static final int anrInfo = 14;
    }

    /**
     * Upload-kind codes kept outside the nested classes; 1 and 2 overlap eventType deviceInfo and
     * appInfo, so the two sets cannot be told apart by value alone.
     */
    public static final int UPLOAD_ERROR_RECORD = 1;
    public static final int UPLOAD_ANR_RECORD = 2;
    public static final int UPLOAD_RECORD_GLOG = 666;
}
