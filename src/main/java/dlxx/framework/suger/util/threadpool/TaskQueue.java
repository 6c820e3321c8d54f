/*
 * Runs tasks first in, first out on at most mMaxThreads worker threads. addTask queues a task and
 * starts a worker only while fewer than the limit are counted. Each worker polls under the queue's
 * lock until the queue is empty, then lowers the count and exits, so workers exist only while
 * there is work.
 */
package dlxx.framework.suger.util.threadpool;

import java.util.LinkedList;

/**
 * 任务队列：最多max个工作线程按先后顺序执行任务，队列空时线程退出
 */
public class TaskQueue {

	private final int mMaxThreads;
	private final LinkedList<TaskObject> mTasks = new LinkedList<TaskObject>();
	private int mThreadCount = 0;

	public TaskQueue(int max) {
		mMaxThreads = max < 1 ? 1 : max;
	}

	public void addTask(TaskObject task) {
		synchronized (mTasks) {
			mTasks.add(task);
			if (mThreadCount < mMaxThreads) {
				mThreadCount++;
				new Thread(new Worker(), "TaskQueue-" + mThreadCount).start();
			}
		}
	}

	public int getThreadCount() {
		synchronized (mTasks) {
			return mThreadCount;
		}
	}

	private class Worker implements Runnable {
		@Override
		public void run() {
			boolean idle = false;
			try {
				while (true) {
					TaskObject task;
					synchronized (mTasks) {
						task = mTasks.poll();
						if (task == null) {
							idle = true;
							mThreadCount--;
							return;
						}
					}
					try {
						task.runTask();
					} catch (InterruptedException e) {
						task.onCancelTask();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} finally {
				if (!idle) {
					// 线程因错误结束：让出名额，剩下的任务由新线程执行
					synchronized (mTasks) {
						mThreadCount--;
						if (!mTasks.isEmpty()) {
							mThreadCount++;
							new Thread(new Worker(), "TaskQueue-" + mThreadCount).start();
						}
					}
				}
			}
		}
	}
}
