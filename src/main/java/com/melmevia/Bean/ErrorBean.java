package com.melmevia.Bean;

/**
 * Error reply. result_code is a String, so compare it with "1003", not 1003, against the table
 * below.
 */
public class ErrorBean {

    /**
     * result_code : 1003
     * request : /api/Student/StudentQueryTeacher
     * msg : 缺少必要参数(PageNo/PageSize)，请检查
     */

    private String result_code;
    /**
     * Holds the API path that failed, as in the sample.
     */
    private String request;
    private String msg;

    /*错误码对照表*/
    /*
    1001	系统错误
    1002	请求错误
    1003	缺少必要参数
    1004	字段数据格式有误
    1011	个人用户信息不存在
    1012	账号已被冻结，请联系客服
    1013	根据条件查询不到数据
    1014	令牌已经过期
    1015	年级/科目该条件查询不到数据
    1016	授权已经过期,请重新授权
    9005	账号信息不存在
    9006	此token为游客身份，禁止访问
    9007	支付密码错误(第N次错误，冻结期间不能进行支付。)
    9008	该账号已被冻结，请联系网站客服
     */



    public String getResult_code() {
        return result_code;
    }

    public String getRequest() {
        return request;
    }

    public String getMsg() {
        return msg;
    }
}
