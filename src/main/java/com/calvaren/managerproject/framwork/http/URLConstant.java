/*
 * Endpoint paths for the ticket-checking, user and fan-data modules, meant to be appended to a
 * server root, as SynchronizedDataService does with root_url plus DATA_SYN.
 */
package com.calvaren.managerproject.framwork.http;

/**
 * Only constants; each path starts with a slash and the root has no trailing slash, so plain
 * concatenation gives a full URL, such as ROOT_URL followed by /login.
 */
public class URLConstant {

    /*****************************
     * HTTP请求地址
     ******************************/

     public static final String ROOT_URL = "https://api.service.example";
    /**
     * *********************************************** login
     */
    public static final String LOGIN = "/login";

    /**
     * Token-refresh path; like the others it is a bare suffix and needs a root prepended before
     * use.
     */
    public static final String REFRESH_TOKEN = "/retoken";

    /**
     * Version-check path, sent under the same root as the login paths.
     */
    public static final String CHECK_APP_VERSION = "/check_version";
    /******************************************* 用户模块  *******************************************/
    //退出登录
    public static final String  LOGINOUT = "/logout";

    /******************************************* 验票模块  *******************************************/
    //检票主界面
    public static final String  USER_MSG = "/check_ticket/home";
    //演出场次
    public static final String SEARCH_SHOW = "/check_ticket/search_tour";
    //验票
    public static final String ON_LINE_CHECK_CODE = "/check_ticket/get_check_code";
    //验票
    public static final String CHECK_TICKET_LIST = "/check_ticket/list";
    //获取票根
    public static final String TICKET_MSG = "/check_ticket/ticket";
    //票据列表
    public static final String ALL_ORDER_LIST = "/check_ticket/allorders";
    //手机号验票
    public static final String CHECK_MOBILE = "/check_ticket/by_mobile";
    //账户信息
    public static final String CHILD_ACCOUNT_LIST = "/check_ticket/child_account_list";
    //添加账户
    public static final String ADD_CHILD_ACCOUNT = "/check_ticket/add_account";
    //确认验票
    public static final String CONFIRM_CHECK_TICKET = "/check_ticket/docheck";
    //数据同步
    public static final String DATA_SYN = "/check_ticket/sync";
    //删除账户
    public static final String DELETE_CHILD_ACCOUNT = "/check_ticket/delete_account";
    /**
     * Order search path in the check_ticket group, which every path from USER_MSG to
     * CHECK_TICKET_DETAIL shares.
     */
    public static final String SEARCH_ORDER = "/check_ticket/search_order";
    //下载票务资料
    public static final String DOWNLOAD_TICKET = "/check_ticket/get_package";
    //订单详情
    public static final String ORDER_DETAIL_LIST = "/check_ticket/order_detail";
    /**
     * Last path of the check_ticket group; the fans_data group follows.
     */
    public static final String CHECK_TICKET_DETAIL = "/check_ticket/show_detail";



    /******************************************* 粉丝管理模块  *******************************************/
    public static final String FANS_HOME = "/fans_data/musician_list";

    //性别列表
    public static final String SEX_LIST = "/fans_data/sex_list";

    //地区列表
    public static final String REGION_LIST = "/fans_data/region_list";
    //部落
    public static final String INIT_MUSICIAN_LIST = "/fans_data/init_musician";

    //根据部落加载音乐人信息
    public static final String INIT_MUSICIAN_INFO = "/fans_data/musician_info";

    //粉丝列表
    public static final String FANS_LIST = "/fans_data/fans_list";

    //上传头像
    public static final String UPLOAD_AVATAR = "/fans_data/upload_avatar";

    //修改粉丝信息
    public static final String EDIT_MUSICIAN = "/fans_data/edit_musician";

    /**
     * Add-musician path in the fans_data group; the next constant, CHANGE_AVATAR, holds the same
     * path as UPLOAD_AVATAR and is not final, so code can reassign it.
     */
    public static final String ADD_MUSICIAN = "/fans_data/add_musician";

    //更换头像
    public static String CHANGE_AVATAR = "/fans_data/upload_avatar";

}
