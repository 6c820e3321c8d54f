/*
 * Keeps one shared BreakUploadManager, built by the first getBreakUploadManager call, with its
 * task queue handling inherited from translateManager.
 */
package dlxx.framework.suger.manager.Translate.manager;

/**
 * 断点上传管理器
 */
public class BreakUploadManager extends translateManager {
    private static BreakUploadManager breakUploadManager;


    /**
     * 所有方法必须用此方法获取实例。
     * @return
     */
    public static BreakUploadManager getBreakUploadManager(){
        if(breakUploadManager==null)
            breakUploadManager=new BreakUploadManager();
        return breakUploadManager;
    }

}
