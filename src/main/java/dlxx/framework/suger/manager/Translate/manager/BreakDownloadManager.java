/*
 * Keeps one shared BreakDownloadManager, built by the first getBreakDownloadManager call, with its
 * task queue handling inherited from translateManager.
 */
package dlxx.framework.suger.manager.Translate.manager;

/**
 * 断点下载管理器
 */
public class BreakDownloadManager extends translateManager{
    private static BreakDownloadManager breakDownloadManager;
    /**
     * 所有方法必须用此方法获取实例。
     * @return
     */
    public static BreakDownloadManager getBreakDownloadManager(){
        if(breakDownloadManager==null)
            breakDownloadManager=new BreakDownloadManager();
        return breakDownloadManager;
    }
}
