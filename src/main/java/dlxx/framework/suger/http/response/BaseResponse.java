/*
 * Base of the response models: holds a result code and a result description, and both start as
 * empty strings until a parser fills them.
 */
package dlxx.framework.suger.http.response;

/**
 * @Description: 登录响应
 */
public class BaseResponse {

    /**
     * 返回码
     */
    public String resultCode = "";

    /**
     * 返回结果
     */
    public String resultDesc = "";


    public BaseResponse() {
    }

}
