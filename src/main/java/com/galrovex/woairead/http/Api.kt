/*
 * Holds every server address the app calls as a string property of one singleton, each computed
 * once in the object's initializer. The initializer first fixes the host (BASE_URL, which the JVM
 * system property api.base.url can override) and the path prefix VERSION. It then builds each
 * endpoint by joining host, prefix and a fixed path, so callers read finished URLs and never
 * assemble them. Every property has a private setter, and the initializer is the only writer
 * shown, so values stay as first computed. The one ordering the code needs is that BASE_URL and
 * VERSION are assigned before any endpoint that embeds them.
 */
package com.galrovex.woairead.http

/**
 * object: API 常量池 版本
 */
object Api {

    // 版本号，不能为空
    var API_VERSION: String
        /**
         * The setter is private, as on every property below, so only code inside this object can
         * assign. The init block gives each property its single value, and code elsewhere can only
         * read it.
         */
        private set

    var BASE_H5: String
        private set

    // API部分
    // api域名：Host
    var BASE_URL: String
        private set

    //API版本
    var VERSION: String
        /**
         * This holds the path segment inserted between the host and every endpoint path, not a
         * version number. API_VERSION is a separate string and is embedded in none of the URLs
         * built below.
         */
        private set

    // 手机验证码  register
    var SEND_CODE: String
        private set

    // 手机注册  register
    var REGISTER: String
        private set

    // 账号登录
    var LOGIN: String
        private set

    // 微信登录
    var WECHAT_LOGIN: String
        private set

    // 绑定微信 授权
    var BIND_WECHAT: String
        private set

    // 获取用户信息
    var USER_INFO: String
        private set

    // 忘记密码 找回密码
    var FIND_PASSWORD: String
        private set

    // 修改密码
    var CHANGE_PASSWORD: String
        private set

    // 修改头像
    var CHANGE_USER_IMG: String
        private set

    // 修改用户名称
    var CHANGE_NICK_NAME: String
        private set

    // 修改身份证
    var CHANGE_ID_CARD: String
        private set

    // 修改性别
    var CHANGE_USER_SEX: String
        private set

    // 修改学校和学校地址
    var CHANGE_SCHOOL: String
        private set

    // 修改科目信息
    var CHANGE_COURSE: String
        private set

    // 修改手机号码
    var CHANGE_PHONE: String
        private set

    // 注销账号
    var DELETE_ACCOUNT: String
        private set

    // 首页banner图
    var HOME_BANNER: String
        private set

    // 首页动态列表
    var HOME_DYNAMIC: String
        private set

    // 动态详情
    var HOME_DYNAMIC_DETAIL: String
        private set

    // 点赞 动态 朗读  取消点赞
    var DYNAMIC_LIKE: String
        private set

    // 动态评论  朗读打分
    var DYNAMIC_COMMENT: String
        private set

    // 回复动态留言点赞
    var DYNAMIC_COMMENT_REPLAY: String
        private set

    // 删除动态 动态留言 动态回复
    var DYNAMIC_COMMENT_REPLAY_DELETE: String
        private set

    // 动态评论列表 留言列表
    var DYNAMIC_COMMENT_LIST: String
        private set

    // 微朗读 书籍列表
    var MINUTE_READ_ALOUD_BOOK_LIST: String
        private set


    // 微朗读
    var MINUTE_READ_ALOUD: String
        private set

    // 微朗读 评论数据
    var MINUTE_READ_ALOUD_DATA: String
        private set

    // 微打卡 书籍列表
    var SIGNIN_BOOK_LIST: String
        private set

    // 微打卡 评论数据
    var SIGNIN_BOOK_DATA: String
        private set

    // 微打卡
    var SIGNIN_BOOK: String
        private set

    // 写动态
    var DYNAMIC_EDIT: String
        private set

    // 微打卡 打卡分享
    var SIGNIN_BOOK_SHARE: String
        private set

    // 微打卡 分享成功
    var SIGNIN_BOOK_SHARE_SUCCESS: String
        private set

    //积分排名
    var INTEGRAL_LIST: String
        private set

    //个人积分
    var INTEGRAL_RANKING: String
        private set

    /**
     * STORE_INDEX through ORDER_BUY_PAY all resolve under scoreshop/, with one exception:
     * READ_EXPRESS, which the initializer points at my/order_kd.
     */
    var STORE_INDEX: String
        private set
    var STORE_SORT: String
        private set
    /**
     * COMMODITY_DETAIL ends in scoreshop/details and BOOK_DETAIL in bookshop/details. The last
     * segment is identical, so only the middle segment tells the store item apart from the book.
     */
    var COMMODITY_DETAIL: String
        private set
    var ADD_SHOP_CART: String
        private set
    var SHOP_CART_LIST: String
        private set

    //编辑衣柜
    var SHOP_CART_EDIT: String
        private set

    //搜索商品
    var COMMODITY_SEARCH: String
        private set

    //立即购买
    var SHOP_CART_BUY: String
        private set

    //创建订单
    var SHOP_CART_GOLD: String
        /**
         * SHOP_CART_GOLD, SHOP_CART_MONEY and CREATE_ORDER carry the same comment. They resolve to
         * three separate paths: order_pay_cart, pay_cart and order.
         */
        private set

    //创建订单
    var SHOP_CART_MONEY: String
        private set

    //创建订单
    var CREATE_ORDER: String
        private set

    //跳转支付
    var ORDER_BUY: String
        /**
         * ORDER_BUY resolves to scoreshop/order_pay and ORDER_BUY_PAY to scoreshop/pay. The two
         * names differ by one word, so check the path when choosing between them.
         */
        private set

    //查看物流
    var READ_EXPRESS: String
        private set

    //提交订单
    var ORDER_BUY_PAY: String
        private set

    //福利吧项目列表
    var DOING_LIST: String
        private set

    //可发布活动列表
    var PUBLISH_DOING_LIST: String
        private set

    //我发起的活动
    var MY_INITIATE_DOING: String
        private set

    //我参与的活动
    var MY_PARTAKE_DOING: String
        private set

    //规则
    var DOING_DETAIL_RULE: String
        private set

    /**
     * DOING_DETAIL_RANKING uses challenge/activity_ranking, and MY_DOING_DETAIL_RANKING uses
     * challenge/my_ranking. The two ranking calls are separate endpoints, not one call with a
     * filter.
     */
    var DOING_DETAIL_RANKING: String
        private set

    var MY_DOING_DETAIL_RANKING: String
        private set

    //活动列表
    var DOING_DETAIL_SIGN_LOG: String
        private set

    //详情活动
    var DOING_DETAIL_SIGN_LOG_DETAIL: String
        private set

    //提交打卡
    var DOING_DETAIL_SIGN: String
        private set

    var DOING_DETAIL_PARTAKE: String
        private set

    //立即支付
    var DOING_DETAIL_PAY: String
        private set

    //点赞
    var DOING_DETAIL_SIGN_LOG_LIKE: String
        private set

    //奖金详情
    var DOING_DETAIL_BONUS: String
        /**
         * DOING_DETAIL_BONUS ends in balance and DOING_DETAIL_BONUS_LIST in balances. The paths
         * differ only by the trailing s.
         */
        private set

    //奖金列表
    var DOING_DETAIL_BONUS_LIST: String
        private set

    var DOING_DETAIL_SHARE: String
        private set

    // 我的发起
    var USER_DOING_LIST: String
        /**
         * USER_DOING_LIST resolves to person/launch, while MY_INITIATE_DOING resolves to
         * challenge/launch. Both end in launch but reach the server under different segments.
         */
        private set

    // 关注的问题列表
    var ISSUE_FOLLOW_LIST: String
        private set

    // 推荐的问题列表
    var ISSUE_RECOMMEND_LIST: String
        private set

    // 热门的问题列表
    var ISSUE_HOT_LIST: String
        private set

    // 问答详情
    var ISSUE_DETAIL: String
        /**
         * ISSUE_DETAIL uses questions/question_infos and ISSUE_REPLY_DETAIL uses
         * questions/question_info. One letter separates the question detail from the reply detail.
         */
        private set

    // 语音提问
    var ADD_ISSUE: String
        private set

    var ADD_ISSUE_TITLE_LIST: String
        private set

    // 关注问题
    var FOLLOW_ISSUE: String
        private set

    // 问题分类列表
    var ISSUE_SORT_LIST: String
        private set

    // 想回答的问题列表
    var ADD_ISSUE_RESULT: String
        private set

    // 邀请回答列表
    var ISSUE_INVITE_LIST: String
        private set

    // 邀请回答
    var ISSUE_INVITE: String
        private set

    // 视频回复问题
    var ADD_ISSUE_REPLY: String
        private set

    // 回复详情
    var ISSUE_REPLY_DETAIL: String
        private set

    // 问题回复列表
    var ISSUE_REPLY_LIST: String
        private set

    // 视频评论回复
    var ADD_ISSUE_REPLY_COMMENT: String
        private set

    // 视频评论回复列表
    var ISSUE_REPLY_COMMENT_LIST: String
        private set

    // 广场数据
    var USER_PLAZA_LIST: String
        private set

    // 收藏答案
    var ISSUE_COLLECT: String
        private set

    // 点赞答案
    var ISSUE_LIKE: String
        private set

    // 书店首页
    var BOOK_STORE_HOME: String
        private set

    // 领域首页
    var BOOK_SORT_LIST: String
        private set

    // 书籍列表
    var BOOK_LIST: String
        private set

    // 我的书架
    var MY_BOOKSHELF: String
        private set

    //书籍详情
    var BOOK_DETAIL: String
        private set

    // 长评列表
    var BOOK_COMMENT_LIST: String
        private set

    // 获取短评
    var BOOK_DETAIL_GET_SHORT_COMMENT: String
        private set

    // 短评选项
    var BOOK_DETAIL_SHORT_COMMENT_OPTION: String
        private set

    // 发表长评
    var BOOK_DETAIL_COMMENT_OPTION: String
        private set

    // 点赞长评
    var BOOK_DETAIL_COMMENT_LIKE: String
        private set

    // 评论回复
    var BOOK_DETAIL_COMMENT_REPLY: String
        private set

    // 长评详情
    var BOOK_DETAIL_COMMENT_DETAIL: String
        /**
         * BOOK_DETAIL_COMMENT_DETAIL resolves to bookshop/detail, while BOOK_DETAIL resolves to
         * bookshop/details. Only the trailing s separates the long-comment detail from the book
         * detail.
         */
        private set

    // 长评评论列表
    var BOOK_DETAIL_COMMENT_REPLY_LIST: String
        private set

    // 长评是否有用
    var BOOK_DETAIL_COMMENT_USEFUL: String
        private set

    // 删除长评评论回复
    var BOOK_DETAIL_COMMENT_DELETE: String
        private set

    // 书籍详情读后感列表
    var BOOK_DETAIL_READ_IDEA_LIST: String
        private set

    // 书籍详情读后感详情
    var BOOK_DETAIL_READ_IDEA_DETAIL: String
        private set

    // 书籍详情读后感评论列表
    var BOOK_DETAIL_READ_IDEA_COMMENT_LIST: String
        private set

    // 书籍详情读后感评论
    var BOOK_DETAIL_READ_IDEA_COMMENT: String
        private set

    // 书籍详情评论点赞
    var BOOK_DETAIL_READ_IDEA_LIKE: String
        private set

    // 长评卡片列表
    var MY_BOOK_COMMENT: String
        private set

    // 添加到书架
    var ADD_BOOKSHELF: String
        private set

    // 书籍目录列表
    var BOOK_DIRECTOR_LIST: String
        private set

    // 书籍内容
    var BOOK_CONTENT: String
        /**
         * BOOK_CONTENT resolves to bookshop/read. This is unrelated to the read/ segment used by
         * the MINUTE_READ_ALOUD endpoints.
         */
        private set

    // 金币购买
    var BOOK_GOLD_BUY: String
        private set

    // 人名币购买
    var BOOK_MONEY_BUY: String
        /**
         * The last segment pay recurs in BOOK_MONEY_BUY (bookshop/pay), ORDER_BUY_PAY
         * (scoreshop/pay), DOING_DETAIL_PAY (challenge/pay) and DEVELOP_READING_BUY_BOOK_PAY
         * (exam/pay). The middle segment alone decides which payment is made.
         */
        private set

    // 签到
    var BOOK_SIGN_IN: String
        /**
         * BOOK_SIGN_IN resolves to bookshop/clock. This is a different endpoint from the clock/
         * paths used by SIGNIN_BOOK and its siblings.
         */
        private set

    // 书籍开关
    var BOOK_SWITCH: String
        private set

    // 消息列表
    var MESSAGE_LIST: String
        private set

    // 消息读取
    var MESSAGE_READ: String
        private set

    // 消息数量
    var MESSAGE_NUMBER: String
        /**
         * MESSAGE_NUMBER is built under systems/news_t, while the other message endpoints use
         * news/.
         */
        private set

    // 清理消息
    var MESSAGE_CLEAR: String
        private set

    // 我的金币
    var MY_GOLD: String
        private set

    // 积分
    var MY_INTEGRAL: String
        private set

    //金币明细
    var MY_GOLD_TYPE: String
        /**
         * MY_GOLD_TYPE resolves to systems/mapping, not to a path under my/ like MY_GOLD.
         */
        private set

    // 商品订单
    var MY_STORE_ORDER: String
        private set

    // 书店订单
    var MY_BOOK_STORE_ORDER: String
        private set

    // 大家来研读的订单信息
    var MY_DEVELOP_READING_ORDER: String
        private set

    // 关注列表
    var MY_FOLLOW: String
        private set

    // 粉丝列表
    var MY_FANS: String
        private set

    // 勋章
    var MY_MEDAL: String
        private set

    // 问题收藏列表
    var MY_COLLECT: String
        /**
         * MY_COLLECT resolves to my/answer, while ISSUE_COLLECT resolves to
         * questions/question_collect.
         */
        private set

    // 个人主页用户信息
    var PERSONAL_HOME_PAGE_INFO: String
        private set

    // 个人主页签名修改
    var PERSONAL_SIGNATURE: String
        private set

    // 个人主页阅读
    var PERSONAL_HOME_PAGE_READ: String
        private set

    // 个人主页阅读列表
    var PERSONAL_HOME_PAGE_READ_LIST: String
        private set

    // 个人主页文字评论
    var PERSONAL_HOME_PAGE_COMMENT: String
        private set

    // 个人主页书籍评论
    var PERSONAL_HOME_PAGE_BOOK_COMMENT: String
        private set

    // 个人主页书籍读后感
    var PERSONAL_HOME_PAGE_BOOK_JOURNAL: String
        private set

    // 用户发起的提问
    var USER_ISSUE_LIST: String
        private set

    // 用户回复的问题
    var USER_ANSWER_LIST: String
        private set

    // 用户收藏的提问
    var USER_FOLLOW_ISSUE_LIST: String
        private set

    // 用户收藏的回复
    var USER_FOLLOW_ANSWER_LIST: String
        private set

    // 地址列表
    var ADDRESS_LIST: String
        private set

    // 设置默认地址
    var DEFAULT_ADDRESS: String
        private set

    // 删除地址
    var DELETE_ADDRESS: String
        private set

    // 地址详情
    var ADDRESS_DETAIL: String
        private set

    // 编辑地址
    var EDIT_ADDRESS: String
        private set

    // app升级
    var APP_UPDATE: String
        private set

    // app sdk
    var SDK_SWITCH: String
        private set

    /**
     * Uploads go to systems/up_img for images and systems/up_audio for UPLOAD_VOICE. Both sit
     * under systems/, like the address endpoints.
     */
    var COMMON_UPLOAD_IMAGE: String
        private set

    var UPLOAD_VOICE: String
        private set

    /**
     * The follow path occurs in several places: systems/follow here, questions/question_follow for
     * FOLLOW_ISSUE, and my/follow and my/bfollow for MY_FOLLOW and MY_FANS. These are four
     * separate endpoints.
     */
    var FOLLOW_USER: String
        private set

    //学校列表
    var SCHOOLE_CITY_DATA: String
        private set

    //科目列表
    var COURSE_DATA: String
        private set

    //大家来研读的 题目
    var DEVELOP_READING_ANSWER: String
        private set

    //大家来研读的 提交答案
    var DEVELOP_READING_ANSWER_SUBMIT: String
        private set

    //大家来研读的 列表
    var DEVELOP_READING_BOOK_LIST: String
        private set

    //大家来研读的 购买书籍跳转数据
    var DEVELOP_READING_BUY_BOOK_DATA: String
        private set

    //大家来研读的 确认支付
    var DEVELOP_READING_BUY_BOOK_PAY: String
        private set

    //大家来研读的 记录
    var DEVELOP_READING_ANSWER_LOG: String
        private set

    //获取积分途径
    var GET_INTEGRAL_WAY: String
        private set

    //关于我们
    var ABOUT_ME: String
        private set

    //客服电话
    var SERVER_TEL: String
        private set

    //法律条款
    var LAW_CLAUSE: String
        /**
         * LAW_CLAUSE resolves to my/law and THIRD_SDK to my/laws. The two paths differ by one
         * trailing letter.
         */
        private set

    //第三方sdk信息
    var THIRD_SDK: String
        private set

    //用户协议
    var USER_PROTOCOL: String
        /**
         * USER_PROTOCOL resolves to my/register. REGISTER uses Systems/register, so the shared
         * last segment does not make them the same endpoint.
         */
        private set

    //用户指南
    var USER_GUIDE: String
        private set

    //举报内容类型
    var REPORT_DATA: String
        private set

    //提交举报
    var REPORT: String
        private set

    //意见反馈列表
    var FEED_BACK_LIST: String
        private set

    //提交反馈
    var ADD_FEED_BACK: String
        private set

    //提交反馈留言
    var ADD_FEED_BACK_COMMENT: String
        private set

    //反馈详情
    var FEED_BACK_DETAIL: String
        private set

    //return意见反馈列表
    var FEED_BACK_LIST_ADMIN: String
        /**
         * The feedback endpoints named with ADMIN are built under admin/. The user-side ones,
         * FEED_BACK_LIST through FEED_BACK_DETAIL, are built under my/.
         */
        private set

    //意见反馈详情
    var FEED_BACK_DETAIL_ADMIN: String
        private set

    //回复反馈内容
    var FEED_BACK_DETAIL_REPLYA_ADMIN: String
        private set

    //转为已解决
    var FEED_BACK_DETAIL_RESOLVE_ADMIN: String
        private set

    //系统数据总览
    var ADMIN_DATA: String
        private set

    //查询全部省份信息
    var ALL_PROVINCE_DATA: String
        private set

    //查询学分省份信息
    var ADMIN_PROVINCE_DATA: String
        /**
         * ALL_PROVINCE_DATA resolves to admin/provinces and ADMIN_PROVINCE_DATA to admin/province.
         * The paths differ only by the plural.
         */
        private set

    //查询学生各项学分详情
    var ADMIN_USER_INTEGRAL: String
        private set

    //查询各学校总学分信息
    var ADMIN_SCHOOL_TOTAL_INTEGRAL: String
        private set

    //查询各学校平均学分信息
    var ADMIN_SCHOOL_AVERAGE_INTEGRAL: String
        /**
         * ADMIN_SCHOOL_TOTAL_INTEGRAL uses admin/schools_score and ADMIN_SCHOOL_AVERAGE_INTEGRAL
         * uses admin/school_score. One letter separates the total from the average.
         */
        private set

    //查询各学校学生所在城市信息
    var ADMIN_SELECT_SCHOOL_DATA: String
        private set

    //查询各学校总人数信息
    var ADMIN_SELECT_DATA_TOTAL_NUMBER: String
        private set

    //查询各学校总积分信息
    var ADMIN_SELECT_DATA_TOTAL_INTEGRAL: String
        private set

    //查询各学校总人数详情
    var ADMIN_SELECT_DATA_TOTAL_NUMBER_DETAIL: String
        private set

    //查询各学校总积分详情
    var ADMIN_SELECT_DATA_TOTAL_INTEGRAL_DETAIL: String
        private set

    /**
     * HOME_VIDEO is assigned a complete literal URL rather than being built from BASE_URL and
     * VERSION. Overriding api.base.url or changing VERSION therefore leaves it unchanged, and it
     * must be edited separately whenever the host moves.
     */
    var HOME_VIDEO: String
        private set

    /**
     * Runs once, when the object is first accessed, and assigns the properties in the order
     * written. Kotlin rejects reading a property in an initializer before it has been assigned, so
     * the configuration region must stay first. An endpoint moved above BASE_URL or VERSION would
     * not compile. Every URL is captured as a finished string at this moment, so nothing changed
     * afterwards alters them, including the api.base.url property.
     */
    init {
        //region 配置
        // 版本
        API_VERSION = "1.0"
        BASE_H5 = ""
        BASE_URL = System.getProperty("api.base.url") ?: "https://api.reading-app.example"
        // VERSION starts with a slash and ends without one, and every template adds a slash before
        // its own path. Each endpoint therefore has the shape BASE_URL + VERSION + "/" + path.
        // Changing this value moves every endpoint below except HOME_VIDEO, which does not embed
        // it.
        VERSION = "/api"
        //endregion

        //region 用户元信息相关接口

        SEND_CODE = "$BASE_URL$VERSION/Systems/send_code"
        // Paths are sent exactly as written, including case. REGISTER and LOGIN use the Systems
        // segment, while DELETE_ACCOUNT and most later endpoints use systems.
        REGISTER = "$BASE_URL$VERSION/Systems/register"
        LOGIN = "$BASE_URL$VERSION/Systems/login"
        WECHAT_LOGIN = "$BASE_URL$VERSION/Systems/wx_login"
        // Binding WeChat goes through my/authorize, while WECHAT_LOGIN uses Systems/wx_login. The
        // two WeChat calls live under different segments.
        BIND_WECHAT = "$BASE_URL$VERSION/my/authorize"
        USER_INFO = "$BASE_URL$VERSION/my/index"
        FIND_PASSWORD = "$BASE_URL$VERSION/Systems/forget"
        // Changing a password uses my/modify_password, while FIND_PASSWORD uses Systems/forget.
        // The two password flows share no path.
        CHANGE_PASSWORD = "$BASE_URL$VERSION/my/modify_password"
        CHANGE_USER_IMG = "$BASE_URL$VERSION/my/modify_face"
        CHANGE_NICK_NAME = "$BASE_URL$VERSION/my/modify_nickname"
        CHANGE_ID_CARD = "$BASE_URL$VERSION/my/modify_idcard"
        CHANGE_USER_SEX = "$BASE_URL$VERSION/my/modify_sex"
        CHANGE_SCHOOL = "$BASE_URL$VERSION/my/modify_pcas"
        CHANGE_COURSE = "$BASE_URL$VERSION/my/modify_subject"
        CHANGE_PHONE = "$BASE_URL$VERSION/my/modify_mobile"
        // This path uses lowercase systems, unlike the capitalised Systems segment in SEND_CODE,
        // REGISTER, LOGIN, WECHAT_LOGIN and FIND_PASSWORD. The string is joined verbatim, so the
        // server receives exactly this casing.
        DELETE_ACCOUNT = "$BASE_URL$VERSION/systems/clear"


        //endregion

        //region 首页相关

        HOME_BANNER = "$BASE_URL$VERSION/index/index"
        // HOME_DYNAMIC resolves to index/dynamiclist and HOME_DYNAMIC_DETAIL to index/dynamic. The
        // list and the single item differ only by the list suffix.
        HOME_DYNAMIC = "$BASE_URL$VERSION/index/dynamiclist"
        HOME_DYNAMIC_DETAIL = "$BASE_URL$VERSION/index/dynamic"
        // The segment liked recurs under bookshop/ and challenge/, and questions/question_liked is
        // similar. Choosing the right constant is what routes a like to the right kind of item.
        DYNAMIC_LIKE = "$BASE_URL$VERSION/systems/liked"
        DYNAMIC_COMMENT = "$BASE_URL$VERSION/systems/comment"
        DYNAMIC_COMMENT_REPLAY = "$BASE_URL$VERSION/systems/forum"
        // The delete endpoint is the forum path with del appended. It sits beside
        // DYNAMIC_COMMENT_REPLAY's systems/forum, so the two are easy to confuse.
        DYNAMIC_COMMENT_REPLAY_DELETE = "$BASE_URL$VERSION/systems/forumdel"
        // DYNAMIC_COMMENT_LIST ends in commentList_t, while BOOK_DETAIL_COMMENT_REPLY_LIST uses
        // bookshop/commentList. The segment differs as well as the suffix.
        DYNAMIC_COMMENT_LIST = "$BASE_URL$VERSION/systems/commentList_t"

        //endregion

        //region 朗读相关
        MINUTE_READ_ALOUD_BOOK_LIST = "$BASE_URL$VERSION/read/book_t"
        MINUTE_READ_ALOUD = "$BASE_URL$VERSION/read/read_t"
        // MINUTE_READ_ALOUD_DATA and SIGNIN_BOOK_DATA both end in to and differ only by read/
        // versus clock/. The book_t lists and the read_t and clock_t actions follow the same
        // split.
        MINUTE_READ_ALOUD_DATA = "$BASE_URL$VERSION/read/to"

        // 微打卡
        SIGNIN_BOOK_LIST = "$BASE_URL$VERSION/clock/book_t"
        // 发布打卡提醒页
        SIGNIN_BOOK_DATA = "$BASE_URL$VERSION/clock/to"
        SIGNIN_BOOK = "$BASE_URL$VERSION/clock/clock_t"


        //region 写动态相关

        DYNAMIC_EDIT = "$BASE_URL$VERSION/systems/dynamicedit"
        // Although placed in the dynamic-writing region, SIGNIN_BOOK_SHARE and
        // SIGNIN_BOOK_SHARE_SUCCESS are built under clock/, like the other SIGNIN_BOOK endpoints.
        SIGNIN_BOOK_SHARE = "$BASE_URL$VERSION/clock/share"
        SIGNIN_BOOK_SHARE_SUCCESS = "$BASE_URL$VERSION/clock/sharefinish"

        //endregion

        //region
        INTEGRAL_LIST = "$BASE_URL$VERSION/point/pointranking"
        // INTEGRAL_LIST resolves to point/pointranking and INTEGRAL_RANKING to point/rankingList.
        // Choose by the path each one builds rather than by its name.
        INTEGRAL_RANKING = "$BASE_URL$VERSION/point/rankingList"


        //endregion

        //region 商城

        //商城首页
        STORE_INDEX = "$BASE_URL$VERSION/scoreshop/index"
        //商品分类列表
        STORE_SORT = "$BASE_URL$VERSION/scoreshop/cate"
        // 商品详情
        COMMODITY_DETAIL = "$BASE_URL$VERSION/scoreshop/details"
        //添加到衣柜
        ADD_SHOP_CART = "$BASE_URL$VERSION/scoreshop/addcart"
        //衣柜列表
        SHOP_CART_LIST = "$BASE_URL$VERSION/scoreshop/cart"
        //编辑衣柜
        SHOP_CART_EDIT = "$BASE_URL$VERSION/scoreshop/editcart"
        //搜索商品
        COMMODITY_SEARCH = "$BASE_URL$VERSION/scoreshop/searchgoods"
        //立即购买
        SHOP_CART_BUY = "$BASE_URL$VERSION/scoreshop/ordercart"
        //创建订单
        SHOP_CART_GOLD = "$BASE_URL$VERSION/scoreshop/order_pay_cart"
        //创建订单
        SHOP_CART_MONEY = "$BASE_URL$VERSION/scoreshop/pay_cart"
        //创建订单
        CREATE_ORDER = "$BASE_URL$VERSION/scoreshop/order"
        //跳转支付
        ORDER_BUY = "$BASE_URL$VERSION/scoreshop/order_pay"
        //查看物流
        READ_EXPRESS = "$BASE_URL$VERSION/my/order_kd"
        //提交订单
        ORDER_BUY_PAY = "$BASE_URL$VERSION/scoreshop/pay"


        //endregion

        //region 福利吧
        //福利吧项目列表
        DOING_LIST = "$BASE_URL$VERSION/challenge/index"
        //可发布活动列表
        PUBLISH_DOING_LIST = "$BASE_URL$VERSION/challenge/add"
        //我发起的活动
        MY_INITIATE_DOING = "$BASE_URL$VERSION/challenge/launch"
        //我参与的活动
        MY_PARTAKE_DOING = "$BASE_URL$VERSION/challenge/partake"

        //规则
        DOING_DETAIL_RULE = "$BASE_URL$VERSION/challenge/rule"
        //排名列表
        DOING_DETAIL_RANKING = "$BASE_URL$VERSION/challenge/activity_ranking"
        //我的排名
        MY_DOING_DETAIL_RANKING = "$BASE_URL$VERSION/challenge/my_ranking"
        //活动列表
        DOING_DETAIL_SIGN_LOG = "$BASE_URL$VERSION/challenge/activity_record"
        //详情活动
        DOING_DETAIL_SIGN_LOG_DETAIL = "$BASE_URL$VERSION/challenge/record_info"
        //提交打卡
        DOING_DETAIL_SIGN = "$BASE_URL$VERSION/challenge/record"
        // DOING_DETAIL_PARTAKE resolves to challenge/activity_partake. MY_PARTAKE_DOING above
        // resolves to challenge/partake, so the two are separate endpoints.
        DOING_DETAIL_PARTAKE = "$BASE_URL$VERSION/challenge/activity_partake"
        //立即支付
        DOING_DETAIL_PAY = "$BASE_URL$VERSION/challenge/pay"
        //点赞
        DOING_DETAIL_SIGN_LOG_LIKE = "$BASE_URL$VERSION/challenge/liked"
        //奖金详情
        DOING_DETAIL_BONUS = "$BASE_URL$VERSION/challenge/balance"
        //奖金列表
        DOING_DETAIL_BONUS_LIST = "$BASE_URL$VERSION/challenge/balances"

        // DOING_DETAIL_SHARE is built under challenge/share, which is distinct from
        // SIGNIN_BOOK_SHARE's clock/share.
        DOING_DETAIL_SHARE = "$BASE_URL$VERSION/challenge/share"

        // 我的发起列表
        USER_DOING_LIST = "$BASE_URL$VERSION/person/launch"

        //endregion

        //region 问答相关
        // 关注问题列表
        ISSUE_FOLLOW_LIST = "$BASE_URL$VERSION/questions/question_gz"

        // 推荐
        ISSUE_RECOMMEND_LIST = "$BASE_URL$VERSION/questions/question_tj_t"

        // Most question endpoints live under questions/. ISSUE_SORT_LIST below is served from
        // systems/topic.
        ISSUE_HOT_LIST = "$BASE_URL$VERSION/questions/question_hot"

        // 问题详情
        ISSUE_DETAIL = "$BASE_URL$VERSION/questions/question_infos"

        // 语音提问
        ADD_ISSUE = "$BASE_URL$VERSION/questions/question_add"

        // ADD_ISSUE_TITLE_LIST resolves to questions/add_list and ADD_ISSUE_RESULT to
        // questions/add_result. The two share the add_ prefix but are separate endpoints.
        ADD_ISSUE_TITLE_LIST = "$BASE_URL$VERSION/questions/add_list"

        // 关注问题
        FOLLOW_ISSUE = "$BASE_URL$VERSION/questions/question_follow"

        // 问题分类列表
        ISSUE_SORT_LIST = "$BASE_URL$VERSION/systems/topic"

        // 我想回答列表
        ADD_ISSUE_RESULT = "$BASE_URL$VERSION/questions/add_result"

        // 邀请回答列表
        ISSUE_INVITE_LIST = "$BASE_URL$VERSION/questions/question_invite"

        // 邀请回答
        ISSUE_INVITE = "$BASE_URL$VERSION/questions/question_invited"

        //提交回答
        ADD_ISSUE_REPLY = "$BASE_URL$VERSION/questions/answer_add"

        // 回答详情
        ISSUE_REPLY_DETAIL = "$BASE_URL$VERSION/questions/question_info"

        // 答案列表
        ISSUE_REPLY_LIST = "$BASE_URL$VERSION/questions/answer_page"

        // 答案评论
        ADD_ISSUE_REPLY_COMMENT = "$BASE_URL$VERSION/questions/comment_add"

        // 回复列表
        ISSUE_REPLY_COMMENT_LIST = "$BASE_URL$VERSION/questions/answer_comment"

        // 广场数据
        USER_PLAZA_LIST = "$BASE_URL$VERSION/questions/users_square"

        //收藏答案
        ISSUE_COLLECT = "$BASE_URL$VERSION/questions/question_collect"
        //点赞答案
        ISSUE_LIKE = "$BASE_URL$VERSION/questions/question_liked"


        //endregion

        //region 书店首页
        //书店首页
        BOOK_STORE_HOME = "$BASE_URL$VERSION/bookshop/index"

        // 领域首页
        BOOK_SORT_LIST = "$BASE_URL$VERSION/bookshop/cate"

        // 书籍列表
        BOOK_LIST = "$BASE_URL$VERSION/bookshop/catebook"

        // 我的书架
        MY_BOOKSHELF = "$BASE_URL$VERSION/bookshop/bookrack"

        //书籍详情
        BOOK_DETAIL = "$BASE_URL$VERSION/bookshop/details"

        // The review paths bookreviewList, mysbookreview, sbookreview, lbookreview and
        // mybookreview differ only in short prefixes and suffixes. The exact string decides which
        // endpoint is called.
        BOOK_COMMENT_LIST = "$BASE_URL$VERSION/bookshop/bookreviewList"

        // 获取短评
        BOOK_DETAIL_GET_SHORT_COMMENT = "$BASE_URL$VERSION/bookshop/mysbookreview"

        // 短评选项
        BOOK_DETAIL_SHORT_COMMENT_OPTION = "$BASE_URL$VERSION/bookshop/sbookreview"

        // 发表长评
        BOOK_DETAIL_COMMENT_OPTION = "$BASE_URL$VERSION/bookshop/lbookreview"

        // 点赞长评
        BOOK_DETAIL_COMMENT_LIKE = "$BASE_URL$VERSION/bookshop/liked"

        // 评论回复
        BOOK_DETAIL_COMMENT_REPLY = "$BASE_URL$VERSION/bookshop/comment"

        // 长评详情
        BOOK_DETAIL_COMMENT_DETAIL = "$BASE_URL$VERSION/bookshop/detail"

        // 评论回复列表
        BOOK_DETAIL_COMMENT_REPLY_LIST = "$BASE_URL$VERSION/bookshop/commentList"

        // 长评是否有用
        BOOK_DETAIL_COMMENT_USEFUL = "$BASE_URL$VERSION/bookshop/detailUseful"

        // 删除长评评论回复
        BOOK_DETAIL_COMMENT_DELETE = "$BASE_URL$VERSION/bookshop/del"

        // The reading-journal family mixes camel case and lowercase (readList, then readdetail and
        // readliked). Each string is sent verbatim, so the casing shown here is what reaches the
        // server.
        BOOK_DETAIL_READ_IDEA_LIST = "$BASE_URL$VERSION/bookshop/readList"
        BOOK_DETAIL_READ_IDEA_DETAIL = "$BASE_URL$VERSION/bookshop/readdetail"
        // The comment list ends in readcomments and posting a comment, on the next line, ends in
        // readcomment. A single trailing s separates the two.
        BOOK_DETAIL_READ_IDEA_COMMENT_LIST = "$BASE_URL$VERSION/bookshop/readcomments"
        BOOK_DETAIL_READ_IDEA_COMMENT = "$BASE_URL$VERSION/bookshop/readcomment"
        BOOK_DETAIL_READ_IDEA_LIKE = "$BASE_URL$VERSION/bookshop/readliked"

        // 长评卡片列表
        MY_BOOK_COMMENT = "$BASE_URL$VERSION/bookshop/mybookreview"

        // 添加到书架
        ADD_BOOKSHELF = "$BASE_URL$VERSION/bookshop/addbook"

        // 书籍目录列表
        BOOK_DIRECTOR_LIST = "$BASE_URL$VERSION/bookshop/chapter"

        // 书籍内容
        BOOK_CONTENT = "$BASE_URL$VERSION/bookshop/read"

        // 金币购买
        BOOK_GOLD_BUY = "$BASE_URL$VERSION/bookshop/order"

        // 人名币购买
        BOOK_MONEY_BUY = "$BASE_URL$VERSION/bookshop/pay"

        // 签到
        BOOK_SIGN_IN = "$BASE_URL$VERSION/bookshop/clock"

        // 书籍开关
        BOOK_SWITCH = "$BASE_URL$VERSION/systems/book"


        //endregion

        // region 系统消息
        // 消息列表
        MESSAGE_LIST = "$BASE_URL$VERSION/news/index_t"

        // 消息读取
        MESSAGE_READ = "$BASE_URL$VERSION/news/read_t"

        // 消息数量
        MESSAGE_NUMBER = "$BASE_URL$VERSION/systems/news_t"

        // 消息清理
        MESSAGE_CLEAR = "$BASE_URL$VERSION/news/readdel"


        // endregion

        //region 个人中心

        // 个人金币
        MY_GOLD = "$BASE_URL$VERSION/my/gold"

        // 个人积分
        MY_INTEGRAL = "$BASE_URL$VERSION/my/points"

        //金币明细
        MY_GOLD_TYPE = "$BASE_URL$VERSION/systems/mapping"

        // 个人商品订单列表
        MY_STORE_ORDER = "$BASE_URL$VERSION/my/order_shops"

        // 个人书店订单列表
        MY_BOOK_STORE_ORDER = "$BASE_URL$VERSION/my/order_book"

        // 大家来研读订单列表
        MY_DEVELOP_READING_ORDER = "$BASE_URL$VERSION/my/order_exam"


        // 关注列表
        MY_FOLLOW = "$BASE_URL$VERSION/my/follow"

        // 粉丝列表
        MY_FANS = "$BASE_URL$VERSION/my/bfollow"

        // 勋章
        MY_MEDAL = "$BASE_URL$VERSION/my/medal"

        // 答案收藏列表
        MY_COLLECT = "$BASE_URL$VERSION/my/answer"

        // 个人主页用户信息
        PERSONAL_HOME_PAGE_INFO = "$BASE_URL$VERSION/person/index"

        // 个人主页签名修改
        PERSONAL_SIGNATURE = "$BASE_URL$VERSION/my/modify_remarks"

        // 个人主页阅读
        PERSONAL_HOME_PAGE_READ = "$BASE_URL$VERSION/person/read"

        // 个人主页阅读列表
        PERSONAL_HOME_PAGE_READ_LIST = "$BASE_URL$VERSION/person/read_list"

        // 个人主页文字评论
        PERSONAL_HOME_PAGE_COMMENT = "$BASE_URL$VERSION/person/dynamic"

        // 个人主页书籍评论
        PERSONAL_HOME_PAGE_BOOK_COMMENT = "$BASE_URL$VERSION/person/bookreview"


        // 个人主页读后感阅读
        PERSONAL_HOME_PAGE_BOOK_JOURNAL = "$BASE_URL$VERSION/person/reads"


        // 用户历史提问列表
        USER_ISSUE_LIST = "$BASE_URL$VERSION/person/question"

        // 用户历史答案列表
        USER_ANSWER_LIST = "$BASE_URL$VERSION/person/answer"

        // 用户收藏提问列表
        USER_FOLLOW_ISSUE_LIST = "$BASE_URL$VERSION/person/gquestion"

        // 用户收藏答案列表
        USER_FOLLOW_ANSWER_LIST = "$BASE_URL$VERSION/person/ganswer"

        // 地址相关
        ADDRESS_LIST = "$BASE_URL$VERSION/systems/site"
        // The address endpoints all sit under systems/. DEFAULT_ADDRESS, DELETE_ADDRESS and
        // ADDRESS_DETAIL use defaultsite, delsite and siteinfo.
        DEFAULT_ADDRESS = "$BASE_URL$VERSION/systems/defaultsite"
        DELETE_ADDRESS = "$BASE_URL$VERSION/systems/delsite"
        ADDRESS_DETAIL = "$BASE_URL$VERSION/systems/siteinfo"
        // EDIT_ADDRESS resolves to systems/addsite, so the edit constant points at an add path.
        EDIT_ADDRESS = "$BASE_URL$VERSION/systems/addsite"

        // APP UPDATE
        APP_UPDATE = "$BASE_URL$VERSION/systems/version"

        // APP SDK
        SDK_SWITCH = "$BASE_URL$VERSION/systems/sdkStart"

        // 图片上传
        COMMON_UPLOAD_IMAGE = "$BASE_URL$VERSION/systems/up_img"

        // 上传语音
        UPLOAD_VOICE = "$BASE_URL$VERSION/systems/up_audio"

        // 关注
        FOLLOW_USER = "$BASE_URL$VERSION/systems/follow"

        //学校列表
        SCHOOLE_CITY_DATA = "$BASE_URL$VERSION/systems/city_school_t"

        //科目列表
        COURSE_DATA = "$BASE_URL$VERSION/systems/subject"

        //大家来研读的 题目
        DEVELOP_READING_ANSWER = "$BASE_URL$VERSION/exam/index"

        //大家来研读的 提交答案
        DEVELOP_READING_ANSWER_SUBMIT = "$BASE_URL$VERSION/exam/complete"

        //大家来研读的 列表
        DEVELOP_READING_BOOK_LIST = "$BASE_URL$VERSION/exam/books"

        //大家来研读的 购买书籍跳转数据
        DEVELOP_READING_BUY_BOOK_DATA = "$BASE_URL$VERSION/exam/order"

        //大家来研读的 确认支付
        DEVELOP_READING_BUY_BOOK_PAY = "$BASE_URL$VERSION/exam/pay"

        //大家来研读的 记录
        DEVELOP_READING_ANSWER_LOG = "$BASE_URL$VERSION/exam/exams"

        //获取积分途径
        GET_INTEGRAL_WAY = "$BASE_URL$VERSION/my/acquire"

        //关于我们
        ABOUT_ME = "$BASE_URL$VERSION/my/about"

        //客服电话
        SERVER_TEL = "$BASE_URL$VERSION/my/service_tel"

        //法律条款
        LAW_CLAUSE = "$BASE_URL$VERSION/my/law"

        //第三方sdk信息
        THIRD_SDK = "$BASE_URL$VERSION/my/laws"

        //用户协议
        USER_PROTOCOL = "$BASE_URL$VERSION/my/register"

        //用户指南
        USER_GUIDE = "$BASE_URL$VERSION/my/with"

        //举报内容类型
        REPORT_DATA = "$BASE_URL$VERSION/systems/complains"

        //提交举报
        REPORT = "$BASE_URL$VERSION/systems/complain"

        //意见反馈列表
        FEED_BACK_LIST = "$BASE_URL$VERSION/my/feedback"

        //提交反馈
        ADD_FEED_BACK = "$BASE_URL$VERSION/my/feedback_add"

        //提交反馈留言
        ADD_FEED_BACK_COMMENT = "$BASE_URL$VERSION/my/feedback_edit"

        //反馈详情
        FEED_BACK_DETAIL = "$BASE_URL$VERSION/my/feedback_info"

        //return意见反馈列表
        FEED_BACK_LIST_ADMIN = "$BASE_URL$VERSION/admin/feedback"

        //return意见反馈详情
        FEED_BACK_DETAIL_ADMIN = "$BASE_URL$VERSION/admin/feedback_info"

        //return回复反馈内容
        FEED_BACK_DETAIL_REPLYA_ADMIN = "$BASE_URL$VERSION/admin/feedback_comment"

        //return转为已解决
        FEED_BACK_DETAIL_RESOLVE_ADMIN = "$BASE_URL$VERSION/admin/feedback_ok"


        //**************数据总览**************

        //return系统数据总览
        ADMIN_DATA = "$BASE_URL$VERSION/admin/index"

        //return查询全部省份信息
        ALL_PROVINCE_DATA = "$BASE_URL$VERSION/admin/provinces"

        //return查询学分省份信息
        ADMIN_PROVINCE_DATA = "$BASE_URL$VERSION/admin/province"

        //return查询学生各项学分详情
        ADMIN_USER_INTEGRAL = "$BASE_URL$VERSION/admin/personal_score"

        //return查询各学校总学分信息
        ADMIN_SCHOOL_TOTAL_INTEGRAL = "$BASE_URL$VERSION/admin/schools_score"

        //return查询各学校平均学分信息
        ADMIN_SCHOOL_AVERAGE_INTEGRAL = "$BASE_URL$VERSION/admin/school_score"

        //return查询各学校学生所在城市信息
        ADMIN_SELECT_SCHOOL_DATA = "$BASE_URL$VERSION/admin/sel_school"

        //return查询各学校总人数信息及排名列表
        ADMIN_SELECT_DATA_TOTAL_NUMBER = "$BASE_URL$VERSION/admin/user"

        //return查询各学校总积分信息及排名列表
        ADMIN_SELECT_DATA_TOTAL_INTEGRAL = "$BASE_URL$VERSION/admin/point"


        //return查询某校总人数及排名情况
        ADMIN_SELECT_DATA_TOTAL_NUMBER_DETAIL = "$BASE_URL$VERSION/admin/schoolu"

        //return查询某校总积分及排名情况
        ADMIN_SELECT_DATA_TOTAL_INTEGRAL_DETAIL = "$BASE_URL$VERSION/admin/schoolp"

        //视频
        HOME_VIDEO = "http://www.reading-app.example/portal/list/index/id/4.html"
        //endregion
    }
}
