/*
 * Holds app-wide constants: the API base address, a fixed video stream address, WeChat app ids,
 * and the relative endpoint paths used to build requests. It also has two mutable static fields
 * that act as shared global state.
 */
package com.lanletec.cestlavie;

public class Constant {

    /**
     * Has no trailing slash, while every endpoint path below starts with "/", so appending a path
     * gives exactly one separator.
     */
    public static final String SERVER_URL = "http://api.service.example/api";
    /**
     * 视频主体地址
     */
    public static final String VIDEO_COUNTRY_URL = "http://hot.vrs.sohu.com/ipad2062504_4620996034114_5273825.m3u8?pg=1&pt=5&cv=4.7.1&qd=1187&uid=YOUR_UID&sver=4.7.1&plat=null&ca=3&prod=app";

    /**
     * Not final, so any class can change this flag at run time, and the value is shared across the
     * whole process; it starts false.
     */
    public static boolean IS_CHAGE_LANGUAGE = false;

    /**
     * Also mutable and shared; it starts at 0, so a reader cannot tell an unset value from a
     * stored 0.
     */
    public static long CURRENT_TIME = 0;

    /**
     * 微信AppID
     */
    public static final String APPID = "YOUR_WECHAT_APP_ID";
    /**
     * Kept alongside APPID as a separate id; each caller chooses which one to use.
     */
    public final static String APPID_WJXF = "YOUR_WECHAT_APP_ID_WJXF";
    /**
     * 接口地址
     */
    public static final String SEND_CODE = "/user/send_code";
    public static final String REGISTER = "/user/register";
    public static final String LOGIN = "/user/login";
    public static final String RESET_PASSWORD = "/user/reset_password";

    /**
     * These paths hold no host, so they form a full address only when joined with a base such as
     * SERVER_URL.
     */
    public static final String CITY_LIST = "/city/list";
    public static final String XIE_HOU = "/chef/list";
    public static final String Jingyan = "/course/list";
    public static final String WANG_LAI = "/feast/list";
    public static final String UPDATE_APK = "/app/Version";
    public static final String ARTICLE_LIST = "/article/list";
    public static final String LIKE_ADD = "/like/add";
    public static final String PATH_PERIODICAL_RESERVE = "/periodical/reserve";
    public static final String CHEF_TIME_LIST = "/chef/time_list";
    public static final String COURSE_TIME_LIST = "/courses/time_list";
    public static final String FEAST_TIME_LIST = "/feast/time_list";
    public static final String PAYMENT_PREPARE = "/payment/prepare";
    public static final String ORDER_DETAILS = "/order/detail";

    /***个人中心****/
    public static final String UPDATE_PICK_NAME = "/user/update"; //修改昵称
    public static final String VIP_LIST = "/vips/list";//vip制定门店
    public static final String SERVICE_RESERVE = "/service/reserve";//门店预约
    public static final String CARD_PAYMENT = "/card/payment";
    public static final String CARD_DEPOSIT = "/card/deposit";
    public static final String CARD_SEND_CODE = "/card/send_code";

    public static final String PATH_IMAGE_UPLOAD = "/image/upload";
    public static final String PATH_IMAGE_UPLOAD_UPDATE_HEAD_ICON = "/user/avatar_update";
    public static final String PATH_ORDER_LIST = "/order/list";
    public static final String PATH_SYSTEM_MESSAGE = "/system/message";
    public static final String PATH_FAVORITE_COURSE = "/favorite/course_list";
    public static final String PATH_FAVORITE_CHEF = "/favorite/chefAndFeastFavourite";
    public static final String PATH_FAVORITE_ARTICLE = "/favorite/article_list";
    public static final String PATH_MESSAGE_LIST = "/message/list";
    public static final String PATH_SUBSCRIBE_LIST = "/subscribe/list";
    public static final String PATH_ADDRESS_LIST = "/address/list";
    public static final String SET_DEFAULT_ADDRESS = "/address/default";
    public static final String ADD_ADDRESS = "/address/add";
    public static final String UPDATE_ADDRESS = "/address/update";
    public static final String ROMOVE_ADDRESS = "/address/remove";
    public static final String ORDER_SERVER = "/order/server";
    public static final String UPDATE_USER_DETAILS = "/user/detail";
    /**
     * Unlike the constants above, this is a dotted name in the app's package namespace rather than
     * a path, so joining it with SERVER_URL would not give an endpoint.
     */
    public static final String ACTION = "com.lanletec.cestlavie.payresult";

}
