package dlxx.framework.suger.manager.Translate.manager;

/**
 * 断点下载管理器
 */
public class BreakDownloadManager extends translateManager{
    private static BreakDownloadManager BreakDownloadManager;
    /**
     * 所有方法必须用此方法获取实例。
     * @return
     */
    public static BreakDownloadManager getBreakDownloadManager(){
        if(BreakDownloadManager==null)
            BreakDownloadManager=new BreakDownloadManager();
        return BreakDownloadManager;
    }
}
