/*
 * Groups app-wide string constants: endpoint and page URLs under Url, intent extra keys under
 * BundleExtra, and preference names under Preferences. In Preferences, KEY_PRE_FILE_NAME names the
 * preference file and the other three are keys inside it. Each key's value matches its field name,
 * including the lower-case k of kEY_USER_NAV_INFO, so changing a value loses access to data
 * already saved under the old key.
 */
package com.tordarex.constants;

public class ProjectConstants {
    /**
     * These fields are public static but not final, so none are inlined as constants, and a
     * runtime assignment changes only that one field. EK_PRODUCT_SEARCH is a query string with
     * positional specifiers %1$s to %5$s in java.util.Formatter syntax and has no host or leading
     * question mark. EK_MESSAGE takes one %s after /Message/Detail/.
     */
    public static class Url{

        public static String URL_HOST = "https://"+ AppConfigConstants.HOST;
        /**
         * app信息接口
         */
        public static String API_INFO = URL_HOST+"/Api/Common/AppInfo";

        /**
         * 顶部导航接口
         */
        public static String API_TOP_NAV = URL_HOST+"/Api/Common/Link";

        /**
         * 上传图片接口
         */
        public static String API_UPLOAD_IMG = URL_HOST+"/Api/Common/Upload";

        /**
         * 获取订单状态
         */
        public static String API_TRADE_STATUS = URL_HOST+"/Api/Common/Enum";

        /**
         * 获得图片
         */
        public static String API_ONE_KEY_SVAE_IMAGE = URL_HOST+"/Api/Common/Download";

        /**
         * 获得可见品类(我的供应)
         */
        public static String API_PRODUCT_CATEGORY = URL_HOST+"/Api/Category/ReadForMy";
        /**
         * 获得可见品类(代运营)
         */
        public static String API_PRODUCT_CATEGORY_PROXY = URL_HOST+"/Api/category/ReadShareCategoryIdsForMy";
        /**
         * 获得可见品类(全行业)
         */
        public static String API_PRODUCT_CATEGORY_UNION = URL_HOST+"/Api/Category/ReadForAll";
        /**
         * 获得可见供应商(我的供应)
         */
        public static String API_PRODUCT_CROP = URL_HOST+"/Api/Tenant/ReadForMySupplier";
        /**
         * 获得可见供应商(全行业)
         */
        public static String API_PRODUCT_CROP_UNION = URL_HOST+"/Api/Tenant/ReadForAllSupplier";
        /**
         * 获得可见供应商(代运营)
         */
        public static String API_PRODUCT_CROP_PROXY = URL_HOST+"/Api/Tenant/ReadShareCorpIdsForMy";
        /**
         * 获得所有商品标签
         */
        public static String API_READALLTAG = URL_HOST+"/Api/Tag/Read";

        /**
         * 获得商品交易状态
         */
        public static String API_PRODUCT_STATUS = URL_HOST+"/AppService/GetProductStatus";

        /**
         * 获得支付参数
         */
        public static String API_APP_PAY = URL_HOST+"/Api/Pay/GetPayParam";




        /**
         * 登陆接口
         */
        public static String EK_USER_LOGIN = URL_HOST+"/Com/User/Login";
        /**
         * 注销接口
         */
        public static String EK_USER_LOGIN_OUT = URL_HOST+"/Com/User/Logout";

        /**
         * 首页url
         */
        public static String EK_TOP = URL_HOST+"/";

        /**
         * 搜索参数
         */
        public static String EK_PRODUCT_SEARCH ="CategoryId=%1$s&Tags=%2$s&CorpId=%3$s&MultiWord=%4$s&Status=%5$s";

        /**
         * 消息接口
         */
        public static String EK_MESSAGE = URL_HOST+"/Message/Detail/%s";

        /**
         * 创建商品
         */
        public static String EK_CREATE = URL_HOST+"/Product/Create?PageNav=Farword&PageBack=Back&PageName=MuYi_Product_Create";
        /**
         * 门店页面
         */
        public static String EK_MODIFY_SHOP = URL_HOST+ "/Shop/ModifyForApp";

        /**
         * 我要需求
         */
        public static String EK_SUPPLY_CREATE = URL_HOST+ "/Demand/Create";

        /**
         * 我的门店
         */
        public static String EK_MY_SHOP = URL_HOST+ "/Pages/Shop";

        /**
         * 员工页面
         */
        public static String EK_CROP_USER_LIST = URL_HOST+ "/Pages/CorpUser";

        /**
         * 创建员工页面
         */
        public static String EK_CREATE_USER = URL_HOST+ "/CorpUser/CreateCorpUser";

        /**
         * 我的部门
         */
        public static String EK_MY_SECTION = URL_HOST+"/CorpDepartment/Create";

    }
    /**
     * Although this is an inner rather than a static nested class, its static final String
     * constants can be read as ProjectConstants.BundleExtra.KEY_... without any instance.
     */
    public class BundleExtra {
        /**
         * Each key's value equals its field name, so sender and receiver must both use these
         * constants for the intent extras to match.
         */
        public static final String KEY_CATEGORY_URL = "KEY_CATEGORY_URL";
        public static final String KEY_CROP_URL = "KEY_CROP_URL";

        public static final String KEY_STATUS_URL = "KEY_STATUS_URL";

        /**
         * WebView url web显示路径
         */
        public static final String KEY_WEB_URL = "KEY_WEB_URL";
        /**
         * WebView 标题
         */
        public static final String KEY_WEB_TITLE = "KEY_WEB_TITLE";
        /**
         * 是否是全行业商品
         */
        public static final String KEY_IS_PRODUCT_UNION = "KEY_IS_PRODUCT_UNION";
        /**
         * 是否显示品类(全行业&代运营)
         */
        public static final String KEY_IS_SHOW_CATEGORY_AND_TAGS = "KEY_IS_SHOW_CATEGORY_AND_TAGS";
        /**
         * 是否显示创建按钮(代运营)
         */
        public static final String KEY_IS_SHOW_CREATE = "KEY_IS_SHOW_CREATE";
        /**
         * 是否是显示Actionbar
         */
        public static final String KEY_IS_INIT_ACTION_BAR = "KEY_IS_INIT_ACTION_BAR";
        /**
         * 默认Fragment
         */
        public static final String KEY_FRAGMENT_NAME = "KEY_FRAGMENT_NAME";
        /**
         * Fragment的argument
         */
        public static final String KEY_FRAGMENT_ARGUMENTS = "KEY_FRAGMENT_ARGUMENTS";
        /**
         * 推送消息
         */
        public static final String KEY_PUSH_ENTITY = "KEY_PUSH_ENTITY";

    }

    /**
     * 数据保存
     */
    public class Preferences {
        /**
         * preference文件名
         */
        static public final String KEY_PRE_FILE_NAME = "WoodPref";
        /**
         * 用户登录信息
         */
        static public final String KEY_USER_ADMIN_INFO = "KEY_USER_ADMIN_INFO";
        /**
         * 用户Cookie信息
         */
        static public final String KEY_USER_COOKIES_INFO_NAME = "KEY_USER_COOKIES_INFO_NAME";
        /**
         * 顶部项目导航板信息
         */
        static public final String kEY_USER_NAV_INFO = "kEY_USER_NAV_INFO";
    }
}
