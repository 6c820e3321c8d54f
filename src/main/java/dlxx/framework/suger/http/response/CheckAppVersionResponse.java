package dlxx.framework.suger.http.response;

/**
 * 描述：获取新的版本号 Model
 * 
 */
public class CheckAppVersionResponse extends BaseResponse {

    public String version; // 版本号。

    public float fileId; // 软件包ID

    public float score;

    public String description; // 版本说明

    public String languages; // 支持的语言

    public String updateDate; // 更新时间

    public String company; // 开发者名称

    public String hashValue; // 文件校验码

    public String path; // url下载路径

    public int isUpdate; // 是否需要更新

    public String updateContent; // 更新内容

    public int fileFlag; // 文件校验标示符

    public String versionName = "";// 版本名称

    public CheckAppVersionResponse() {
    }
}
