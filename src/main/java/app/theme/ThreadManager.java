/*
 * Builds shared execution resources in init: two DynamicThreadPools sized from cpuCount, a
 * main-looper Handler, and a background HandlerThread with its own Handler. Total memory is read
 * from /proc/meminfo, cached in static fields, and used to cap the low-priority pool. cpuCount is
 * a public static that init reads as it finds it, starting at 1.
 */
package app.theme;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ThreadManager {
	public static String hardwareInfo = "(unknown)";
	public static int cpuCount = 1;
	static long totalMemoryKb = 0;
	static int lowMemoryFlag = -1;
	private static DynamicThreadPool workerPool = null;	//工作线程池, 执行任务。有CPU数量决定
	private static DynamicThreadPool lowPriorityPool = null;	//低优线程池， 执行任务
	private static ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1);
	static private Handler mainHandler = null;    // 主线程
	private static HandlerThread internalThread = null;
	private static Handler internalHandler = null;

	public static void init() {
		// With cpuCount 4 the worker pool gets core 4 and max 18; with the default of 1 it gets
		// core 2 and max 6.
		int coreSize = Math.max(2, cpuCount);
		int maxSize = cpuCount * 4 + 2;
		//基于CPU配置来获取线程池大小
		workerPool = new DynamicThreadPool(new LinkedBlockingQueue<Runnable>(), coreSize, maxSize, 0, 2);

		coreSize = Math.max(2, cpuCount);
		// On a low-memory device the max is cpuCount + 1, otherwise cpuCount * 2; with 4 CPUs that
		// is 5 or 8.
		maxSize = isLowMemory() ? cpuCount + 1 : cpuCount * 2;
		lowPriorityPool = new DynamicThreadPool(new LinkedBlockingQueue<Runnable>(), coreSize, maxSize, 0, Thread.NORM_PRIORITY - 1);
		mainHandler = new Handler(Looper.getMainLooper());

		internalThread = new HandlerThread("internal");
		internalThread.setPriority(Thread.NORM_PRIORITY - 1);
		internalThread.start();
		internalHandler = new Handler(internalThread.getLooper());
	}

	public static boolean isLowMemory() {
		if (lowMemoryFlag == -1) {
			// MemTotal is in kB, so dividing by 1024 gives MB, and under 300 MB counts as low.
			// Example: 2,000,000 kB gives 1953 MB, which is not low. A failed read leaves 0, which
			// counts as low.
			lowMemoryFlag = (int) (getTotalMemory() / 1024);
		}
		return lowMemoryFlag < 300;
	}

	public static Long getTotalMemory() {
		String str1 = "/proc/meminfo";
		String str2;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader localBufferedReader = null;

		// Only a nonzero result is cached, so a failed read is tried again on the next call.
		if (totalMemoryKb != 0) {
			return totalMemoryKb;
		}
		try {
			fis = new FileInputStream(str1);
			isr = new InputStreamReader(fis);
			localBufferedReader = new BufferedReader(isr);
			// Reading stops at end of file or at the first empty line.
			while ((str2 = localBufferedReader.readLine()) != null && str2.length() > 0) {
				if (str2.startsWith("MemTotal:")) {
					String memTotalString = str2.substring("MemTotal:".length()).trim();
					// The text after "MemTotal:" is trimmed and cut at its first space, so a line
					// of "MemTotal: 2048000 kB" yields 2048000; a parse error is swallowed and
					// leaves 0.
					totalMemoryKb = Long.parseLong(memTotalString.substring(0, memTotalString.indexOf(' ')));
					break;
				}
			}
		} catch (Exception localIOException) {
		} finally {
			// Each wrapper layer is closed separately; a failure on one is ignored and does not
			// stop the others.
			closeQuietly(fis);
			closeQuietly(isr);
			closeQuietly(localBufferedReader);
		}
		return totalMemoryKb;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable ignore) {
			}
		}
	}
}
