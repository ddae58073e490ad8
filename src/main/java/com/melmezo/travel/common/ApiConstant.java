/*
 * Holds the server endpoint URLs and a few fixed strings that the client code reads. All API URLs
 * are built by appending a path to TRAVEL517_DOMAIN, which is read once from the system property
 * travel517.domain when the interface is initialized, so that property has to be set before any of
 * these fields is first read; changing it afterwards has no effect. Entries containing %s are
 * String.format templates whose placeholders are filled in the order they appear in the string.
 * Entries without %s are used as they are. The image URL reads its host from a separate property,
 * travel517.image.
 */
package com.melmezo.travel.common;

/**
 * Fields are implicitly public static final. The ones built from System.getProperty are not
 * compile-time constants, so they are evaluated when this interface is first initialized rather
 * than copied into calling classes. WX_APP_ID, CUT_TYPE and FULL_TYPE are literal constants, so
 * their values are inlined into callers.
 */
public interface ApiConstant {
    /**
     * 微信app id
     */
    String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 剪切
     */
    String CUT_TYPE = "c";
    /**
     * 充满
     */
    String FULL_TYPE = "f";

    /**
     * The API host; the system property travel517.domain points it elsewhere (the stub server).
     */
    String TRAVEL517_DOMAIN = System.getProperty("travel517.domain", "http://www.tripapp.example");

    /**
     * Concatenates the same path as TRAVEL517_API_TRACK, so the two fields hold equal strings.
     */
    String TRAVEL517_API_ = TRAVEL517_DOMAIN + "/Mobile/track";

    /**
     * 检测邮件
     */
    String TRAVEL517_API_CHECKMAIL = TRAVEL517_DOMAIN + "/Mobile/checkemail?email=%s";

    /**
     * 资料设置
     */
    String TRAVEL517_API_SETUSERINFO = TRAVEL517_DOMAIN + "/Mobile/setuserinfo";

    /**推荐*/
    String TRAVEL517_API_TRAVELS_RECOMMEND = TRAVEL517_DOMAIN + "/Mobile/travels?count=%s&page=%s";
    /**指定用户的游记*/
    String TRAVEL517_API_TRAVELS_OTHER = TRAVEL517_DOMAIN + "/Mobile/travels?uid=%s&count=%s&page=%s";
    /**国内*/
    String TRAVEL517_API_PLACETRAVELS_DOMESTIC = TRAVEL517_DOMAIN + "/Mobile/placetravels?pid=%s&count=%s&page=%s";
    /**海外*/
    String TRAVEL517_API_PLACETRAVELS_ABROAD = TRAVEL517_DOMAIN + "/Mobile/placetravels?count=%s&page=%s";
    /**国内海外placephotos*/
    String TRAVEL517_API_PLACEPHOTOS = TRAVEL517_DOMAIN + "/Mobile/placephotos?pid=%s&count=%s&page=%s";
    /**游记详情*/
    String TRAVEL517_API_TRAVEL_DETAIL = TRAVEL517_DOMAIN + "/Mobile/travel?travelId=%s";

    /**
     * Three placeholders, filled in order uid, count, page. For example,
     * String.format(TRAVEL517_API_WALLPHOTOS, 7, 20, 1) yields the domain followed by
     * /Mobile/wallphotos?uid=7&count=20&page=1.
     */
    String TRAVEL517_API_WALLPHOTOS = TRAVEL517_DOMAIN + "/Mobile/wallphotos?uid=%s&count=%s&page=%s";

    /**
     * 国内外
     */
    String TRAVEL517_API_PLACES = TRAVEL517_DOMAIN + "/Mobile/places?type=%s";
    /**
     * 评论
     */
    String TRAVEL517_API_COMMENT = TRAVEL517_DOMAIN + "/Mobile/comment";
    /**
     * 添加照片
     */
    String TRAVEL517_API_ADDTRACKPHOTO = TRAVEL517_DOMAIN + "/Mobile/addtrackphoto";
    /**
     * These two paths use mixed case, unlike most paths here. The string is sent as written, so
     * the case must stay as it is.
     */
    String TRAVEL517_API_SETBADGE = TRAVEL517_DOMAIN + "/Mobile/setBadge";
    String TRAVEL517_API_CHECKMSG = TRAVEL517_DOMAIN + "/Mobile/checkMsg";

    /**
     * 我的
     */
    String TRAVEL517_API_MY = TRAVEL517_DOMAIN + "/Mobile/my";

    /**
     * 赞照片
     */
    String TRAVEL517_API_PHOTOZAN = TRAVEL517_DOMAIN + "/Mobile/photozan";

    /**
     * 获取照片评论
     */
    String TRAVEL517_API_PHOTOCOMMENT = TRAVEL517_DOMAIN + "/Mobile/photocomment";

    /**
     * 删除评论
     */
    String TRAVEL517_API_DELPHOTOCOMMENT = TRAVEL517_DOMAIN + "/Mobile/delphotocomment";

    // 上传设备的token
    String TRAVEL517_API_SETTOKEN = TRAVEL517_DOMAIN + "/Mobile/setToken";

    /**
     * Neither URL has a placeholder, so passing it through String.format would return it
     * unchanged.
     */
    String TRAVEL517_API_UPDATESOUND = TRAVEL517_DOMAIN + "/Mobile/updateSound";

    String TRAVEL517_API_UPDATETRACK = TRAVEL517_DOMAIN + "/Mobile/updateTrack";

    // 用户登录
    String TRAVEL517_API_LOGIN = TRAVEL517_DOMAIN + "/Mobile/login";
    // 提交反馈信息
    String TRAVEL517_API_FEEDBACK = TRAVEL517_DOMAIN + "/Mobile/feedback";
    // 退出
    String TRAVEL517_API_LOGOUT = TRAVEL517_DOMAIN + "/Mobile/logout";
    // 推荐app
    String TRAVEL517_API_RECOMMENDAPP = TRAVEL517_DOMAIN + "/Mobile/recommendapp?android=1";
    // check更新
    String TRAVEL517_API_CHECKUPDATE = TRAVEL517_DOMAIN + "/Mobile/checkupdate?android=1";
    /**
     * No query template, so nothing is appended to this URL here.
     */
    String TRAVEL517_API_NEIGHBORS = TRAVEL517_DOMAIN + "/Mobile/neighbors";
    /**
     * 赞
     */
    String TRAVEL517_API_ZAN = TRAVEL517_DOMAIN + "/Mobile/zan";
    /**
     * 默认背景图
     */
    String TRAVEL517_API_DEFAULTBG = TRAVEL517_DOMAIN + "/Mobile/defaultbg";
    /**
     * 设定背景图
     */
    String TRAVEL517_API_SETBG = TRAVEL517_DOMAIN + "/Mobile/setbg";

    /**
     * 粉丝
     */
    String TRAVEL517_API_FANS = TRAVEL517_DOMAIN + "/Mobile/fans";
    // 关注别人
    String TRAVEL517_API_FOLLOW = TRAVEL517_DOMAIN + "/Mobile/follow";
    // 踪迹详情
    String TRAVEL517_API_TRACK = TRAVEL517_DOMAIN + "/Mobile/track";
    String TRAVEL517_API_SITEFRIEND = TRAVEL517_DOMAIN + "/Mobile/sitefriend";
    String TRAVEL517_API_CELLFRIEND = TRAVEL517_DOMAIN + "/Mobile/cellfriend";
    /**
     * 绑定第三方账户
     */
    String TRAVEL517_API_SETBIND = TRAVEL517_DOMAIN + "/Mobile/setBind";
    /**
     * These three URLs, like most in this interface, carry no query placeholders.
     */
    String TRAVEL517_API_LATLNG = TRAVEL517_DOMAIN + "/Mobile/latlng";
    String TRAVEL517_API_DEL = TRAVEL517_DOMAIN + "/Mobile/del";
    String TRAVEL517_API_NOTIFY = TRAVEL517_DOMAIN + "/Mobile/notify";
    /**
     * 删除踪迹
     */
    String TRAVEL517_API_DELTRACK = TRAVEL517_DOMAIN + "/Mobile/deltrack";
    /**
     * 评论列表
     */
    String TRAVEL517_API_COMMENTS = TRAVEL517_DOMAIN + "/Mobile/comments";
    /**
     * 定位踪迹
     */
    String TRAVEL517_API_LOCATE = TRAVEL517_DOMAIN + "/Mobile/locate";
    /**
     * 我关注的人
     */
    String TRAVEL517_API_FOLLOWS = TRAVEL517_DOMAIN + "/Mobile/follows";
    /**
     * 游记列表
     */
    String TRAVEL517_API_RECORDS = TRAVEL517_DOMAIN + "/Mobile/records";
    /**
     * 赞列表
     */
    String TRAVEL517_API_ZANS = TRAVEL517_DOMAIN + "/Mobile/zans";
    /**
     * 取消关注
     */
    String TRAVEL517_API_UNFOLLOW = TRAVEL517_DOMAIN + "/Mobile/unfollow";
    /**
     * 取消绑定
     */
    String TRAVEL517_API_UNCONNECT = TRAVEL517_DOMAIN + "/Mobile/unconnect";
    /**
     * 添加踪迹
     */
    String TRAVEL517_API_ADDTRACK = TRAVEL517_DOMAIN + "/Mobile/addtrack";
    /**
     * 获取消息
     */
    String TRAVEL517_API_MSG = TRAVEL517_DOMAIN + "/Mobile/msg";
    /**
     * 设定头像
     */
    String TRAVEL517_API_SETFACE = TRAVEL517_DOMAIN + "/Mobile/setface";
    /**
     * 添加记录
     */
    String TRAVEL517_API_ADDRECORDS = TRAVEL517_DOMAIN + "/Mobile/addRecord";
    /**
     * 编辑游记
     */
    String TRAVEL517_API_EDITRECORD = TRAVEL517_DOMAIN + "/Mobile/editRecord";
    /**
     * 删除游记
     */
    String TRAVEL517_API_DELRECORDS = TRAVEL517_DOMAIN + "/Mobile/delRecord";
    /**
     * 编辑踪迹
     */
    String TRAVEL517_API_EDITTRACK = TRAVEL517_DOMAIN + "/Mobile/edittrack";
    /**
     * 获取用户信息
     */
    String TRAVEL517_API_USERINFO = TRAVEL517_DOMAIN + "/Mobile/userinfo";
    /**
     * 添加消息
     */
    String TRAVEL517_API_ADDMSG = TRAVEL517_DOMAIN + "/Mobile/addMsg";
    /**
     * 删除评论
     */
    String TRAVEL517_API_DELCOMMENT = TRAVEL517_DOMAIN + "/Mobile/delcomment";
    /**
     * 搜索建议
     */
    String TRAVEL517_API_SUGGEST = TRAVEL517_DOMAIN + "/Mobile/suggest?kw=%s";
    /**搜索*/
    String TRAVEL517_API_SEARCH = TRAVEL517_DOMAIN + "/Mobile/search?kw=%s";

    /**
     * The host comes from travel517.image, not travel517.domain, so redirecting the API leaves
     * images on their own host unless both properties are set. The four placeholders are filled in
     * order width, height, t, url. For example, 200, 150, "c" and a source address give
     * ...?w=200&h=150&t=c&url= followed by that address. String.format inserts the address
     * verbatim without URL encoding, so any ? or & it contains lands in the query as is.
     */
    String TRAVEL517_IMAGE = System.getProperty("travel517.image", "http://file.tripapp.example") + "/Public/Thumb/?w=%s&h=%s&t=%s&url=%s";
    /**
     * 添加
     */
    String TRAVEL517_API_ADD = TRAVEL517_DOMAIN + "/Mobile/add";

    /** 发布  */
    String TRAVEL517_API_PUBLISH = TRAVEL517_DOMAIN + "/Mobile/publish";

    /**
     * 编辑
     */
    String TRAVEL517_API_EDIT = TRAVEL517_DOMAIN + "/Mobile/edit";
    /**
     * 注册
     */
    String TRAVEL517_API_REG = TRAVEL517_DOMAIN + "/Mobile/reg";
}
