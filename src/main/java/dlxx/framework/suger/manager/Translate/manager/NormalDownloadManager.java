/*
 * Keeps one shared NormalDownloadManager, built by the first getNormalDownloadManager call, with
 * its task queue handling inherited from translateManager.
 */
package dlxx.framework.suger.manager.Translate.manager;

/**
 * 普通下载管理器
 */
public class NormalDownloadManager extends translateManager {
    private static NormalDownloadManager normalDownloadManager;

    /**
     * 所有方法必须用此方法获取实例。
     * @return
     */
    public static NormalDownloadManager getNormalDownloadManager(){
        if(normalDownloadManager==null)
            normalDownloadManager=new NormalDownloadManager();
        return normalDownloadManager;
    }
}
