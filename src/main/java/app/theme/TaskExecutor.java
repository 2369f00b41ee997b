/*
 * Process-wide executor singleton built in the static initializer. execute and submit wrap plain
 * Runnables in a PriorityRunnable, 10 if urgent and 5 otherwise, and hand them to a
 * ThreadPoolExecutor. Its PriorityBlockingQueue orders waiting tasks by that priority, and its
 * threads come from a factory that names them with a running counter. submit returns the wrapper
 * so the caller can cancel the task before it starts.
 */
package app.theme;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor implements Executor {
    public static final int CORE_POOL_SIZE;
    private static final TaskExecutor INSTANCE;
    private ExecutorService backgroundPool;
    private ExecutorService cachedPool;

    public static TaskExecutor getInstance() {
        return TaskExecutor.INSTANCE;
    }

    static {
        // Core size is the CPU count capped at 4: 8 cores give 4, and 2 cores give 2.
        CORE_POOL_SIZE = Math.min(Runtime.getRuntime().availableProcessors(), 4);
        INSTANCE = new TaskExecutor();
    }

    private TaskExecutor() {
        // Threads above the core count end after 30 seconds idle. The priority queue needs every
        // queued task to be Comparable, which PriorityRunnable provides.
        this.backgroundPool = new ThreadPoolExecutor(TaskExecutor.CORE_POOL_SIZE, 32, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue(), new TaskExecutor.NamedThreadFactory());
        this.cachedPool = Executors.newCachedThreadPool();
    }

    public void execute(Runnable command) {
        this.submit(command, false);
    }

    public TaskExecutor.PriorityRunnable submit(Runnable task, boolean isUrgent) {
        TaskExecutor.PriorityRunnable runnableTask = null;
        // A task that is already a PriorityRunnable keeps its own priority, and isUrgent is
        // ignored.
        if(!(task instanceof TaskExecutor.PriorityRunnable)) {
            runnableTask = new TaskExecutor.PriorityRunnable(task, isUrgent?10:5);
        } else {
            runnableTask = (TaskExecutor.PriorityRunnable)task;
        }

        if(this.backgroundPool != null) {
            this.backgroundPool.execute(runnableTask);
        }

        return (TaskExecutor.PriorityRunnable)runnableTask;
    }

    static final class NamedThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger();

        NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            this.group = s != null?s.getThreadGroup():Thread.currentThread().getThreadGroup();
        }

        public Thread newThread(Runnable r) {
            // The counter numbers threads from 0 upward. Stack size 0 leaves the size to the VM,
            // and the checks below force non-daemon status and normal priority 5 whatever the
            // creating thread had.
            Thread t = new Thread(this.group, r, "Simeji-" + this.threadNumber.getAndIncrement(), 0L);
            if(t.isDaemon()) {
                t.setDaemon(false);
            }

            if(t.getPriority() != 5) {
                t.setPriority(5);
            }

            return t;
        }
    }

    /**
     * cancel takes effect only if it is set before run starts, since run checks the flag once;
     * finished is set even when the task was skipped.
     */
    public static class PriorityRunnable implements Comparable, Runnable {
        private Runnable task;
        private int priority;
        private boolean finished;
        private boolean cancelled;

        @Override
        public int compareTo(Object o) {
            return this.comparePriority((TaskExecutor.PriorityRunnable)o);
        }

        public PriorityRunnable(Runnable task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        public void cancel() {
            this.cancelled = true;
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        public final void run() {
            if(!this.isCancelled() && this.task != null) {
                this.task.run();
            }

            this.finished = true;
        }

        public int comparePriority(TaskExecutor.PriorityRunnable o) {
            // Returns -1 unless this priority is lower than the other, so the queue's head holds
            // the largest priority. Example: urgent 10 against normal 5 gives -1 for the urgent
            // task, so it is taken first; equal priorities also give -1.
            return o != null && this.priority < o.priority?1:-1;
        }
    }
}
