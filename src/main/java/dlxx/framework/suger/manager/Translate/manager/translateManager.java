/*
 * Wraps one task queue per manager and forwards task submission and thread-count queries to it.
 * setMaxConcurrentDownloads must run first, and each later call swaps in a new queue built with
 * the new limit.
 */
package dlxx.framework.suger.manager.Translate.manager;

import dlxx.framework.suger.util.threadpool.TaskObject;
import dlxx.framework.suger.util.threadpool.TaskQueue;

public class translateManager {
    /**
     * Each manager has its own queue; it is null until setMaxConcurrentDownloads runs.
     */
    private TaskQueue mTaskQueue;

    public void addTask(TaskObject mobject) {
        mTaskQueue.addTask(mobject);
    }

    public TaskQueue getTaskQueue() {
        return mTaskQueue;
    }

    public void setMaxConcurrentDownloads(int max) {
        mTaskQueue = new TaskQueue(max);
    }

    public int getConcurrent() {
        return mTaskQueue.getThreadCount();
    }

}
