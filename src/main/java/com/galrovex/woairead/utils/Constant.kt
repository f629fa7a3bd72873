/*
 * Gathers the preference keys, extra names and event-bus message names in one singleton object, so
 * every place that stores or reads a value spells the key the same way. The keys carry no
 * behaviour; a match depends only on their exact, case-sensitive text. Most are read-only vals,
 * but the login cache key, the voice reminder key and the event names are vars, so reassigning one
 * at runtime changes the text every later reader sees.
 */
package com.galrovex.woairead.utils

object Constant {

    val USER = "user"
    val PHONE = "phone"
    val ID_CARD = "id_card"
    val USER_ID = "user_id"
    val RONG_TOKEN = "rong_token"
    val MOB_ID = "mob_id"
    val NICK_NAME = "nick_name"
    val USER_NAME = "user_name"
    val HEAD_IMG = "head_img"
    val SEX = "sex"
    val SCHOOL_ID = "school_id"
    val SCHOOL = "school"
    val PROVINCE = "province"
    val CITY = "city"
    val AREA = "areA"
    val SUBJECT = "subject"
    val SUBJECT_NAME = "subject_name"
    val AUTH = "auth"
    val UNIONID = "unionid"
    val RANK = "rank"
    val BIND_WECHAT = "bind_wechat"
    val IS_EXAM = "is_exam"
    val REMARKS = "remarks"
    val DATA = "data"
    val FIRST_EXTRA_DATA = "first_extra_data"
    val SECOND_EXTRA_DATA = "second_extra_data"
    val URL = "url"
    val ID = "id"
    val TEMPLATE_ID = "template_id"
    //是否同意使用协议
    val PRIVACY_AGREEMENT = "privacy_agreement"

    val PRIVACY_AGREEMENT_VERSION = "privacy_agreement_version"

    val MAC_ADDRESS = "mac_address"



    val CODE = "code"
    val TYPE = "type"
    val STATUS = "status"
    val TITLE = "title"
    val INDEX = "index"
    val OPTION = "option"
    val BOOT = "boot"

    val LOCATION = "location"
    val LATITUDE = "latitude"
    val LONGITUDE = "longitude"
    val POINAME = "poiname"
    val COMMENT_ID = "store_id"
    val COMMODITY_ID = "commodity_id"
    val COMMODITY_INFO = "commodity_info"
    val COMMODITY_DETAIL = "commodity_detail"
    val DYNAMIC = "dynamic"
    val DYNAMIC_CONTENT = "dynamic_content"

    //登录缓存的用户名
    var LOGIN_USER_NAME = "login_user_name_cache"
    var VOICE_REMIND = "voice_remind"
    //是否显示用户协议
    val SHOW_USER_PROTOCOL = "show_user_protocol"

    //退出登录
    var EVENT_BUS_LOGOUT_SUCCESS = "event_bus_logout_success"
    //登录成功
    var EVENT_BUS_LOGIN_SUCCESS = "event_bus_login_success"

    var EVENT_BUS_REFRESH_FEEDBACK_LIST = "event_bus_refresh_feedback_list";
    var EVENT_BUS_REFRESH_MESSAGE_NUMBER = "event_bus_refresh_message_number";
    var EVENT_BUS_ADD_BOOKSHELF = "event_bus_add_bookshelf";
    /**
     * Unlike the other event names this one is an Int, so it can only equal an Int payload, never
     * a string.
     */
    var EVENT_BUS_RANKING_CLICK = 500
    var EVENT_BUS_REFRESH_HOME_LIST = "event_bus_refresh_home_list";
    var EVENT_BUS_REFRESH_SHOP_CART = "event_bus_refresh_shop_cart";
    var EVENT_BUS_REFRESH_STORE_HOME = "event_bus_refresh_store_home";
    //刷新用户信息
    var EVENT_BUS_REFRESH_USER_INFO = "event_bus_refresh_user_info";
    var EVENT_BUS_REFRESH_COMMODITY_LIST = "event_bus_refresh_commodity_list";

    //时间显示格式化
    val FORMAT_TIME = "HH:mm"
    /**
     * The quoted T is matched as a literal letter between the date and time parts, and the pattern
     * has no zone part.
     */
    val FORMAT_BOOK_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    val WX_APP_ID = "YOUR_WX_APP_ID";
    val WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
