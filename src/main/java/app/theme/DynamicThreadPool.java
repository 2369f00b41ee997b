/*
 * Executor whose worker count grows from a core size up to a maximum and shrinks back when the
 * queue runs dry. execute and every worker synchronize on the shared task queue, which also serves
 * as the wait/notify monitor. execute adds a worker when there are none or when the queue already
 * holds more tasks than the threshold, then enqueues the task and wakes one waiter. Workers poll
 * under the lock and run tasks outside it. A surplus worker exits when it finds the queue empty,
 * while core workers wait instead.
 */
package app.theme;

import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * 动态线程池
 */
public class DynamicThreadPool implements Executor {
    /**
     * Shared by all pools and incremented in the constructor, giving each pool its own id for
     * thread names.
     */
    private static int poolCount = 0;
    private final Queue<Runnable> taskQueue;
    private final int coreSize;
    private final int maxSize;
    private final int queueThreshold;
    private final int threadPriority;
    /**
     * Slots 0 to currentSize - 1 hold live workers; the array is sized to maxSize, so it never
     * grows.
     */
    private final Thread[] threads;
    private int currentSize;
    private int poolId = 0;
    private volatile boolean isRunning = true;

    public DynamicThreadPool(Queue<Runnable> taskQueue, int coreSize, int maxSize, int threshold, int priority) {
        this.taskQueue = taskQueue;
        this.coreSize = coreSize;
        this.maxSize = maxSize;
        this.queueThreshold = threshold;
        this.threadPriority = priority;

        poolId = poolCount;
        poolCount++;
        threads = new Thread[this.maxSize];

        for (int i = 0; i < this.coreSize; i++){
            threads[i] = new Worker(poolId, i, threadPriority);
            threads[i].start();
        }
        currentSize = this.coreSize;
    }

    @Override
    public void execute(Runnable command) {
        if (command == null){
            return;
        }

        synchronized (taskQueue){
            if (currentSize < maxSize){
                // With threshold 0, a worker is added on the first execute into an empty pool, or
                // when at least one task is already waiting ahead of this one, and never beyond
                // maxSize.
                if (currentSize == 0 || taskQueue.size() > queueThreshold){
                    threads[currentSize] = new Worker(poolId, currentSize, threadPriority);
                    threads[currentSize].start();
                    currentSize++;
                }
            }
            taskQueue.add(command);
            // A single notify wakes one waiting worker, which is enough for the one task just
            // added.
            taskQueue.notify();
        }
    }

    class Worker extends Thread{
        private final int priority;
        private final int poolId;
        private final int index;
        public Worker(int poolId, int index, int priority){
            // Names look like worker-<poolId>-<priority>-<index>, where index is the slot at
            // creation time.
            super("worker-" + poolId + "-" + priority + "-" + index);
            this.index = index;
            this.poolId = poolId;
            this.priority = priority;
        }

        @Override
        public void run() {
            try {
                // A failure to set the priority is logged and rethrown, so this worker ends before
                // taking any task.
                Thread.currentThread().setPriority(priority);
            } catch (Throwable t){
                KeyboardLog.logError("DynamicThreadPool", t.toString());
                throw t;
            }
            Runnable task;
            while (isRunning){
                synchronized (taskQueue){
                    task = null;
                    if (!taskQueue.isEmpty()){
                        task = taskQueue.poll();
                    } else {
                        //core线程不因空闲退出
                        if (currentSize > coreSize){
                            // A non-core worker leaving moves the last live entry into slot index
                            // and lowers the count, keeping the slots packed, then notifies one
                            // other waiter before returning.
                            threads[index] = threads[currentSize - 1];
                            threads[currentSize - 1] = null;
                            currentSize--;
                            taskQueue.notify();
                            return;
                        } else {
                            try {
                                // An interrupt is swallowed; the loop then checks isRunning and
                                // the queue again.
                                taskQueue.wait();
                            } catch (InterruptedException e) {

                            }
                        }
                    }
                }
                // The task runs outside the lock so other workers can poll meanwhile. Any
                // Throwable is logged and the loop continues.
                try {
                    if (task != null){
                        task.run();
                    }
                } catch (Throwable t){
                    KeyboardLog.logError("DynamicThreadPool", t.toString());
                }
            }
        }
    }
}
