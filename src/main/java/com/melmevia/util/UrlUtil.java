/*
 * Builds the full URL strings for the app's HTTP API by joining a shared base address with a fixed
 * path for each server action. The base is resolved once, when the class is first loaded: the
 * "service.url" system property is used if it is set, and otherwise DOMAIN plus OFFICIAL. Every
 * method reads BASE_URL_NEW when it is called, so assigning that public static field at runtime
 * changes the URL returned by every later call. No method uses its Context parameter, and no call
 * order is needed. The two boolean flags are held here but are not read by any code in this class.
 */
package com.melmevia.util;

import android.content.Context;

public class UrlUtil {

    public static final String DOMAIN = "https://www.service.example:";
    /**
     * Kept as a String rather than an int so it can be appended to DOMAIN without any conversion.
     */
    public static final String OFFICIAL = "9999";  //真实地址

    public static String BASE_URL_NEW = System.getProperty("service.url", DOMAIN + OFFICIAL);  //新地址

    /**
     * As a static final boolean with a constant initializer, this is a compile-time constant that
     * Java inlines into referencing classes, so changing it means recompiling those callers.
     */
    public static final boolean IS_TEST = false;

    /**
     * Public and mutable; per its comment, it marks that this account was signed in on another
     * phone and should be kicked out. This class only declares it: any code may set it, and
     * nothing here resets it.
     */
    public static boolean SIGN_OUT = false; //判断账号在别的手机登录的时候,把此账号踢掉

    /**
     * 请求新版本
     *
     * @param context
     * @return
     */
    public static String getASUpdateInfo(Context context) {
        StringBuilder base = new StringBuilder();
        base.append(BASE_URL_NEW)
                .append("/api/SystemFunc/GetASUpdateInfo");
        return base.toString();
    }

    /**
     * 退出登录
     *
     * @param context
     * @return
     */
    public static String GetPostLogoutURL(Context context) {
        // http://localhost:9999/api/Register/PostLogout
        StringBuilder url = new StringBuilder();
        // A new builder is created on each call, so no buffer is shared between calls or threads.
        url.append(BASE_URL_NEW)
                .append("/api/Register/PostLogout");

        return url.toString();

    }

    /**
     * 获取找回密码的验证码
     *
     * @param context
     * @return
     */
    public static String postGetBackPwd(Context context) {
        // http://localhost:9999/api/Register/PostGetBackPwd
        StringBuilder url = new StringBuilder();
        // Shares the Register controller with the login and registration URLs. Compare
        // getCheckCodeForBackPwdUrl, which fetches the code through GetCheckCodeForGetBackPwd.
        url.append(BASE_URL_NEW)
                .append("/api/Register/PostGetBackPwd");

        return url.toString();

    }

    /**
     * 上传图片给服务器
     *
     * @param context
     * @return
     */
    public static String postPhotoAlbum(Context context) {
        StringBuilder base = new StringBuilder();
        // Unlike getPostFileUrl, the controller segment here is spelled "FileUpload" with a
        // capital F; each path is sent exactly as written.
        base.append(BASE_URL_NEW)
                .append("/api/FileUpload/PostPhotoAlbum");
        return base.toString();
    }

    /**
     * 学生端获取学生发布列表
     *
     * @param context
     * @return
     */
    public static String GetStudentRequestList(Context context) {
        // Returns the full list endpoint; searchStudentRequestPage uses the paged
        // GetStudentRequestPage action on the same controller.
        return BASE_URL_NEW + "/api/Register/GetStudentRequestList";
    }

    /**
     * 教师端获取我的个人档案中所有信息
     *
     * @param context
     * @return
     */
    public static String postGetTeacherInfo(Context context) {
        return BASE_URL_NEW + "/api/Setting/PostGetTeacherInfo";
    }

    /**
     * 搜索教师端的班级
     *
     * @param context
     * @return
     */
    public static String SearchTeacherCenter(Context context) {
        return BASE_URL_NEW + "/api/TeacherClass/SearchTeacherCenter";
    }

    //查询发布列表
    public static String getPostGetListsUrl(Context context) {
        // Publish and ClientPublish expose the same action names (PostGetLists, RemoveData,
        // QueryEditById, PostNew). Only the controller segment tells the teacher-side URL from the
        // student-side URL, so the right getter must be picked.
        return BASE_URL_NEW + "/api/Publish/PostGetLists";
    }

    //根据Id删除发布
    public static String getRemoveDataByIdUrl(Context context) {
        // The record id is not part of the URL; the caller supplies it separately, because no
        // method here takes any argument other than Context.
        return BASE_URL_NEW + "/api/Publish/RemoveData";
    }

    //学生确认订单（开始上课）
    public static String getStuOrderConfirmURL(Context context) {
        return BASE_URL_NEW + "/api/ClassMessage/BeginClass";
    }

    //老师确认上课
    public static String getTeacherConfirmClassURL(Context context) {
        return BASE_URL_NEW + "/api/TeacherClass/ConfirmClass";
    }

    //老师拒绝上课
    public static String getTeacherRefuseClassURL(Context context) {
        return BASE_URL_NEW + "/api/TeacherClass/RefuseClass";
    }

    //保存1对1课程订单
    public static String postSave121Order(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostSave121Order";
    }

    //学生端我的发布列表
    public static String getMyPublishStuListUrl(Context context) {
        return BASE_URL_NEW + "/api/ClientPublish/PostGetLists";
    }

    //搜索班级
    public static String getClassMessageSearchClassUrl(Context context) {
        return BASE_URL_NEW + "/api/ClassMessage/SearchClass";
    }

    //得到学生信息
    public static String GetStudentInfoURL(Context context) {
        return BASE_URL_NEW + "/api/Setting/GetStudentInfo";
    }

    //删除学生发布的需求
    public static String GetDeleteStuRequestURL(Context context) {
        // Student-side counterpart of getRemoveDataByIdUrl, using the ClientPublish controller.
        return BASE_URL_NEW + "/api/ClientPublish/RemoveData";
    }

    //根据Id获取学生发布需求的详情
    public static String GetStudentReqDetailURL(Context context) {
        // Same action name as getQueryEditByIdUrl, but under ClientPublish.
        return BASE_URL_NEW + "/api/ClientPublish/QueryEditById";
    }

    //提交个人档案的修改
    public static String postAddress(Context context) {
        return BASE_URL_NEW + "/api/Setting/PostAddress";
    }

    //请求注册数据（游过注册信息.学校，职业等等）
    public static String GetInitDataUrl(Context context) {
        return BASE_URL_NEW + "/api/Register/GetInitData";
    }

    //请求验证码
    public static String getCheckCodeUrl(Context context) {
        return BASE_URL_NEW + "/api/Register/GetCheckCode";
    }

    //获取找回密码的验证码
    public static String getCheckCodeForBackPwdUrl(Context context) {
        return BASE_URL_NEW + "/api/Register/GetCheckCodeForGetBackPwd";
    }

    //发布老师一对多班级时查询基础码表
    public static String getTeacherClassBaseCodeUrl(Context context) {
        return BASE_URL_NEW + "/api/TeacherClass/GetBaseCode";
    }

    //上传文件给服务器
    public static String getPostFileUrl(Context context) {
        // The controller is spelled "fileUpload" in lowercase, unlike postPhotoAlbum's
        // "FileUpload".
        return BASE_URL_NEW + "/api/fileUpload/PostFile";
    }

    //得到个人设置的数据(教师版)
    public static String getPostKeyUrl(Context context) {
        return BASE_URL_NEW + "/api/Setting/PostKey";
    }

    public static String postStringListKey(Context context) {
        // A sibling of getPostKeyUrl under the Setting controller; only the action name differs.
        return BASE_URL_NEW + "/api/Setting/PostStringListKey";
    }

    //学生端根据查询条件，得到老师的list
    public static String postStudentQueryTeacherList(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostStudentQueryTeacherList";
    }

    //老师发布1对1课程
    public static String getPostTeacher121Lesson(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostTeacher121Lesson";
    }

    //删除教师所创建的1对1课程
    public static String postDeleteTeacher121Lesson(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostDeleteTeacher121Lesson";
    }

    //根据查询条件，查询出接口1对1的老师可接单的时间
    public static String postTeacherUsableTimeList(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostTeacherUsableTimeList";
    }

    //实时找老师，老师发送“已阅”，得到老师没有做其他事的可单时间
    public static String postGetUsableTime(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostGetUsableTime";
    }

    //查询老师所创建的1对1课程
    public static String postQueryTeacher121LessonList(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostQueryTeacher121LessonList";
    }

    //得到班级消息
    public static String getClassMessageGetMesageClassUrl(Context context) {
        // The action segment "GetMesageClass" is sent exactly as spelled.
        return BASE_URL_NEW + "/api/ClassMessage/GetMesageClass";
    }

    //得到老师的基础信息（实时，电话）
    public static String postGetTeacherDetail(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostGetTeacherDetail";
    }

    //删除老师所创建的班级课程
    public static String postDeleteClassLesson(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostDeleteClassLesson";
    }

    //根据查询条件，查询出老师的班级课程
    public static String postQueryTeacherClassLesson(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostQueryTeacherClassLesson";
    }

    //查询老师所创建的1对1课程 （班级课和1对我的数据）
    public static String postQueryTeacher121Lesson(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostQueryTeacher121Lesson";
    }

    //创建或修改我的收藏的课程（老师社区的课程，卡片）
    public static String postNewMyFavorited(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostNewMyFavorited";
    }

    //得到老师版个人相册
    public static String postGetTeacherAlbum(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostGetTeacherAlbum";

    }

    //老师删除个人相册中的图片
    public static String postDeletePhoto(Context context) {
        return BASE_URL_NEW + "/api/Setting/PostDeletePhoto";
    }

    //删除我的收藏的课程
    public static String postDeleteMyFavorited(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostDeleteMyFavorited";
    }

    //查询我的收藏的课程（老师社区的课程，卡片）
    public static String postQueryMyFavorited(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostQueryMyFavorited";
    }

    //班级课程处理订单
    public static String postCancelClassLessonOrder(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostCancelClassLessonOrder";
    }

    //（老师社区版）取消1对1课程订单
    public static String postCancel121LessonOrder(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostCancel121LessonOrder";
    }

    //得到我的钱包信息
    public static String postgetMyWalletInfoUrl(Context context) {
        // PostGetWalletInfo and getMyWalletInfoUrl's GetWalletInfo are separate actions on the
        // same Account controller; per their comments, this is the current one and the other is
        // the old one.
        return BASE_URL_NEW + "/api/Account/PostGetWalletInfo";
    }

    //得到老钱包信息
    public static String getMyWalletInfoUrl(Context context) {
        return BASE_URL_NEW + "/api/Account/GetWalletInfo";
    }

    //获取钱包里面的文字列表
    public static String postLSZ(Context context) {
        // The controller segment is lowercase "account" here and in postSavePayInfo, while other
        // wallet URLs use "Account".
        return BASE_URL_NEW + "/api/account/PostLSZ";
    }

    //微信支付(订单ID换支付订单号)
    public static String postGetBuyOrderNo(Context context) {
        // The first step of the payment flow, as its comment says: it exchanges an order ID for a
        // payment order number. The server calls used afterwards are the separate
        // PostGetWXPrepayid, PostSavePayInfo and PayOk URLs.
        return BASE_URL_NEW + "/api/Account/PostGetBuyOrderNo";
    }

    //支付成功
    public static String payOkURL(Context context) {
        return BASE_URL_NEW + "/api/ClassMessage/PayOk";
    }

    //保存支付信息
    public static String postSavePayInfo(Context context) {
        return BASE_URL_NEW + "/api/account/PostSavePayInfo";
    }

    // 微信支付-首次课程支付
    public static String postGetWXPrepayid(Context context) {
        return BASE_URL_NEW + "/api/Account/PostGetWXPrepayid";
    }

    //课程列表里面的取消课程
    public static String getPostSaveOrderUrl(Context context) {
        return BASE_URL_NEW + "/api/ClassMessage/SaveOrder";
    }

    //根据选择的教师，或者特定 条件发生送消息
    public static String getSendMessageRequestPage(Context context) {
        return BASE_URL_NEW + "/api/Message/SendMessage";
    }

    //对老人发起其私教的邀请
    public static String getSendInviteRequestPage(Context context) {
        return BASE_URL_NEW + "/api/Message/SendInvite";
    }

    //根据Id获取发布编辑时的数据
    public static String getQueryEditByIdUrl(Context context) {
        return BASE_URL_NEW + "/api/Publish/QueryEditById";
    }

    //新版本创建学生发布的需求
    public static String getPostNewUrl(Context context) {
        return BASE_URL_NEW + "/api/Publish/PostNew";
    }

    //老师发布班级
    public static String postTeacherClassLesson(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostTeacherClassLesson";
    }

    //学生端创建发布的需求
    public static String getPostNewStuUrl(Context context) {
        return BASE_URL_NEW + "/api/ClientPublish/PostNew";
    }

    //学生端提交订单
    public static String getPostOrderStuUrl(Context context) {
        return BASE_URL_NEW + "/api/ClientPublish/PostOrder";
    }

    //学生发布已经购买的班级list, 查询购买课程的基础详情（订单详情数据）
    public static String getClassPayOrderDetailUrl(Context context) {
        return BASE_URL_NEW + "/api/PayOrder/SearchOrder";
    }

    //注册
    public static String postRegisterUrl(Context context) {
        return BASE_URL_NEW + "/api/Register/PostRegister";
    }

    //登陆
    public static String postLoginUrl(Context context) {
        return BASE_URL_NEW + "/api/Register/PostLogin";
    }

    //搜索教师端的数据列表 （在线版）
    public static String SearchClass(Context context) {
        // Both this and SearchClass2 live under the controller spelled "StudentMessag", and
        // getStudentMessagPostGetReuestClassUrl uses it too.
        return BASE_URL_NEW + "/api/StudentMessag/SearchClass";
    }

    //搜索教师端的数据列表 （非在线版）
    public static String SearchClass2(Context context) {
        return BASE_URL_NEW + "/api/StudentMessag/SearchClass2";
    }

    //分页查询学生发布的需求
    public static String searchStudentRequestPage(Context context) {
        return BASE_URL_NEW + "/api/Register/GetStudentRequestPage";
    }

    //根据学生端的Id得到基础信息   （在线版）
    public static String getStudentMessagPostGetReuestClassUrl(Context context) {
        return BASE_URL_NEW + "/api/StudentMessag/PostGetReuestClass";
    }

    //得到列表的详细信息
    public static String getStudentMessagSearchClassUrl(Context context) {
        // Builds exactly the same string as SearchClass, so both methods reach one endpoint.
        return BASE_URL_NEW + "/api/StudentMessag/SearchClass";
    }

    //订单列表（老版的）
    public static String getClientOrderListURL(Context context) {
        return BASE_URL_NEW + "/api/Client/PostGetLists";
    }

    //订单列表 new version.
    public static String postPagingQueryOrderList(Context context) {
        // The "V0102_" prefix marks a separate controller; getClientOrderListURL keeps the older
        // Client/PostGetLists path.
        return BASE_URL_NEW + "/api/V0102_OrderOptimize/PostPagingQueryOrderList";
    }

    //评论列表
    public static String getEvaluationListsURL(Context context) {
        // A different action and controller from postGetLists, which queries
        // Evaluation/PostGetLists.
        return BASE_URL_NEW + "/api/Evaluation/GetEvaluationList";
    }

    //查询评论列表
    public static String postGetLists(Context context) {
        return BASE_URL_NEW + "/api/Evaluation/PostGetLists";
    }

    //发布评论
    public static String publishEvaluationURL(Context context) {
        return BASE_URL_NEW + "/api/Client/SaveEvaluation";
    }

    //评论、拼团状态
    public static String canSendEvaluationURL(Context context) {
        return BASE_URL_NEW + "/api/Client/PGetOptype";
    }

    //评论、拼团状态
    public static String canSendEvaluationURL2(Context context) {
        // Identical to canSendEvaluationURL: both return the Client/PGetOptype URL.
        return BASE_URL_NEW + "/api/Client/PGetOptype";
    }

    //系统消息列表
    public static String getSystemMsgURL(Context context) {
        return BASE_URL_NEW + "/api/Message/QueryMessages";
    }

    //老师回复评论
    public static String teacherReplayURL(Context context) {
        return BASE_URL_NEW + "/api/Evaluation/PostReplay";
    }

    //老师得到某门课程的所有评论
    public static String postQueryEvaluationById(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostQueryEvaluationById";
    }

    //老师得到课程评论,分页
    public static String postPagingQueryTeacherEvaluation(Context context) {
        // A paged version under NewClassManager; postQueryEvaluationById fetches all comments for
        // one course in a single call.
        return BASE_URL_NEW + "/api/NewClassManager/PostPagingQueryTeacherEvaluation";
    }

    //意见反馈
    public static String PostSuggestURl(Context context) {
        return BASE_URL_NEW + "/api/Client/PostSuggest";
    }

    //推荐给朋友
    public static String PostTeacherInviteURl(Context context) {
        return BASE_URL_NEW + "/api/Client/PostTeacherInvite";
    }

    //老师得到某次上课老人的评论
    public static String postQueryEvaluationByOrderId(Context context) {
        return BASE_URL_NEW + "/api/NewClassManager/PostQueryEvaluationByOrderId";
    }

    //我的学生的档案
    public static String postQueryTeacherEvaluateStudentList(Context context) {
        return BASE_URL_NEW + "/api/V0102_StudentArchives/PostQueryTeacherEvaluateStudentList";
    }

    /**
     * V0102_Coupon.PostQueryCoupon.分页查询优惠卷用户端
     * @param context
     * @return
     */
    public static String postQueryCoupon(Context context) {
        // The same version-prefixed controller naming as postPagingQueryOrderList.
        return BASE_URL_NEW + "/api/V0102_Coupon/PostQueryCoupon";
    }

    //资讯列表
    public static String postQueryNewsList(Context context) {
        // The five news URLs from here to the end of the class share the "V0103_News" controller
        // and differ only in their action segment.
        return BASE_URL_NEW + "/api/V0103_News/PostQueryNewsList";
    }

    //回复资讯
    public static String postNewsReply(Context context) {
        return BASE_URL_NEW + "/api/V0103_News/PostNewsReply";
    }

    //刷新资讯下一页
    public static String postPagingQueryNews(Context context) {
        // Loads later pages, per its comment; postQueryNewsList fetches the list itself.
        return BASE_URL_NEW + "/api/V0103_News/PostPagingQueryNews";
    }

    //点开资讯
    public static String postQueryNewsById(Context context) {
        return BASE_URL_NEW + "/api/V0103_News/PostQueryNewsById";
    }

    //资讯回复列表
    public static String postQueryReplyList(Context context) {
        // Per their comments, this lists replies to a news item, while postNewsReply submits one.
        return BASE_URL_NEW + "/api/V0103_News/PostQueryReplyList";
    }
}
