/*
 * Work for TaskQueue; onCancelTask runs when runTask throws InterruptedException.
 */
package dlxx.framework.suger.util.threadpool;

/**
 * 交给TaskQueue执行的任务
 */
public interface TaskObject {

	void runTask() throws InterruptedException;

	void onCancelTask();
}
