/*
 * Builds a JSON snapshot of one network request plus device and app details, then posts it,
 * signed, to the full-report endpoint from a background executor. `getInstance` returns one lazily
 * created shared instance. `init` must run before `reportFull`, because the report reads the
 * context, appId, appKey and executor that `init` stores. `reportFull` reads a persisted
 * "reportFlag" and the time of the last send stored under "reportTimestart" to decide whether to
 * queue the work. The queued work serializes the JSON as the "content" field of a map, signs it
 * with `MapSigner`, turns it into POST parameters through `ReportParamsBuilder` and sends it with
 * `HttpClient`; the reply is only logged.
 */
package app.theme;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FullDataReporter {
   /**
    * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
    * constructed object.
    */
   private static volatile FullDataReporter instance = null;
   private Context context;
   private String appId;
   private String appKey;
   private ExecutorService executor;
   private ExecutorService singleExecutor;
   private DateFormat dataFormat = new SimpleDateFormat("yyyy_MM_dd");

   public static FullDataReporter getInstance() {
      if (instance == null) {
         synchronized (LoginNetworkInfo.class) {
            if (instance == null) {
               instance = new FullDataReporter();
            }
         }
      }

      return instance;
   }

   /**
    * Each call overwrites the stored values and creates a new single-thread executor. `reportFull`
    * needs `context` and `executor` set here, or it fails on the first preference read or
    * `execute` call.
    */
   public void init(Context context, String appId, String appKey, ExecutorService executor) {
      this.context = context;
      this.appId = appId;
      this.appKey = appKey;
      this.executor = executor;
      this.singleExecutor = Executors.newSingleThreadExecutor();
   }

   /**
    * Returns at once. All arguments are captured by the runnable and written unchanged into the
    * JSON. Any exception while reading preferences or scheduling is printed and swallowed, so
    * callers never see a failure.
    */
   public void reportFull(final String reqUrl, final String reqTime, final String resTime, final String resCode, final String resDesc, final String status, final String accessToken, final String processName) {
      try {
         Runnable runnable = new Runnable() {
            public void run() {
               JSONObject object = new JSONObject();

               // If a `put` or helper call throws, the object keeps only the keys added before it,
               // and that partial JSON is still signed and sent.
               try {
                  object.put("osVersion", Build.VERSION.RELEASE);
                  object.put("device", "Android " + Build.BRAND + " " + Build.MODEL);
                  object.put("sdkVersion", "2.1.3");
                  object.put("sdkMode", "0");
                  object.put("processName", processName);
                  object.put("accessToken", accessToken);
                  object.put("netState", LoginNetworkInfo.getInstance().getNetState());
                  object.put("reqUrl", reqUrl);
                  object.put("reqTime", reqTime);
                  object.put("resTime", resTime);
                  object.put("resCode", resCode);
                  object.put("resDesc", resDesc);
                  object.put("status", status);
                  object.put("OperatorSection", LoginNetworkInfo.getInstance().getOperatorSection());
                  object.put("deviceID", LoginNetworkInfo.getInstance().getDeviceId());
                  object.put("packageName", PackageUtil.getAppPackageName(FullDataReporter.this.context));
                  object.put("packageSign", PackageUtil.getSignatureMd5(FullDataReporter.this.context));
                  object.put("appPlatform ", "2");
               } catch (Exception e) {
                  e.printStackTrace();
               }

               String sAppId = FullDataReporter.this.appId;
               String randoms = RequestSeed.getRandoms();
               String timestamp = RequestSeed.getTimestamp();
               String content = object.toString();
               Map<String, Object> map = new HashMap();
               map.put("action", "flash_fullData_report");
               map.put("version", "2.1.3");
               map.put("wsAppId", sAppId);
               map.put("randoms", randoms);
               map.put("timestamp", timestamp);
               map.put("content", content);
               // The signature covers all six map entries, including the serialized content. The
               // `content` passed to `buildFlashReport` must therefore be exactly this string.
               String signature = MapSigner.sign(map, FullDataReporter.this.appKey);
               LogUtil.log("fullReport", "request: " + randoms + object.toString());
               // Any empty credential or seed value drops the report silently, with no retry. The
               // send time was already stored before the runnable ran, so the interval still
               // counts from it.
               if (!StringUtil.isEmpty(FullDataReporter.this.appId) && !StringUtil.isEmpty(FullDataReporter.this.appKey) && !StringUtil.isEmpty(randoms) && !StringUtil.isEmpty(timestamp)) {
                  Map<String, String> params = ReportParamsBuilder.getInstance().buildFlashReport("2.1.3", sAppId, randoms, timestamp, content, signature);
                  HttpClient client = new HttpClient(ServerEnv.fullReportUrl);
                  client.post(params, new TextResponseHandler() {
                     public void onTextReceived(String result) {
                        LogUtil.log("fullReport", "onSuccess");
                     }

                     public void onTextFailed(String reason) {
                        LogUtil.log("fullReport", "onFailure");
                     }
                  });
               }

            }
         };
         // reportFlag: -1 disables reporting, 0 reports every time, otherwise it is the minimum interval in seconds.
         Long reportFlag = (Long)SpHelper.get(this.context, "reportFlag", 1L);
         // With no stored flag, the default 1 is used, which means a minimum gap of one second
         // between reports.
         if (reportFlag != -1L) {
            if (reportFlag == 0L) {
               this.executor.execute(runnable);
            } else {
               Long reportTimestart = (Long)SpHelper.get(this.context, "reportTimestart", 1L);
               Long timestampNow;
               // The stored value 1 means no send has been recorded yet. The first report stamps
               // the current time and is sent without any interval check.
               if (reportTimestart == 1L) {
                  timestampNow = System.currentTimeMillis();
                  SpHelper.put(this.context, "reportTimestart", timestampNow);
                  this.executor.execute(runnable);
               } else {
                  timestampNow = (Long)SpHelper.get(this.context, "reportTimestart", 1L);
                  // The interval is in whole seconds. Example: with flag 60, a last send 90,500 ms
                  // ago gives 90, which is ≥ 60, so the time is restamped and the report is sent.
                  // At 30,000 ms ago the result is 30, so the report is dropped, not deferred.
                  Long interval = (System.currentTimeMillis() - timestampNow) / 1000L;
                  if (interval >= reportFlag) {
                     SpHelper.put(this.context, "reportTimestart", System.currentTimeMillis());
                     this.executor.execute(runnable);
                  }
               }

            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
