/*
 * Keeps one shared NormalUploadManager, built by the first getNormalUploadManager call, with its
 * task queue handling inherited from translateManager.
 */
package dlxx.framework.suger.manager.Translate.manager;

/**
 * 普通上传管理器
 */
public class NormalUploadManager  extends translateManager {
    private static NormalUploadManager normalUploadManager;

    /**
     * 所有方法必须用此方法获取实例。
     * @return
     */
    public static NormalUploadManager getNormalUploadManager(){
        if(normalUploadManager==null)
            normalUploadManager=new NormalUploadManager();
        return normalUploadManager;
    }

}
