/*
 * Sends a signed log entry describing one login result to the login-report endpoint, using the
 * executor given to `init`. `init` keeps only the context and executor, so it must run before
 * `reportLoginResult`. The app id and key are read at send time from the stored preferences
 * "clientAppId" and "clientAppkey". Each call gathers device, carrier and phone details, signs
 * them with `MapSigner`, builds POST parameters with `ReportParamsBuilder` and logs the server's
 * reply or failure.
 */
package app.theme;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class LoginLogReporter {
    /**
     * Volatile for the double-checked creation in `getInstance`, so no thread sees a partly built
     * object.
     */
    private static volatile LoginLogReporter instance;
    private Context context;
    private ExecutorService executor;

    public static LoginLogReporter getInstance() {
        if (instance == null) {
            synchronized (LoginLogReporter.class) {
                if (instance == null) {
                    instance = new LoginLogReporter();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String appId, String appKey, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    /**
     * Returns immediately and does the work on `executor`. Calling it before `init` means
     * `executor` is null, and the `execute` call throws in the caller's thread.
     */
    public void reportLoginResult(final String tradeType, final String resultCode, final String errorDetail) {
        this.executor.execute(new Runnable() {
            public void run() {
                try {
                    String randoms = RequestSeed.getRandoms();
                    String timestamp = RequestSeed.getTimestamp();
                    // The sequence number is the random string followed by the timestamp, so it
                    // changes with either part.
                    String sequenceNum = randoms + timestamp;
                    String device = DeviceInfo.getDeviceModel();
                    String telecom = DeviceInfo.getTelecom(LoginLogReporter.this.context);
                    String mobile = DeviceInfo.getMobile(LoginLogReporter.this.context);
                    String osVersion = DeviceInfo.getOsVersion();
                    // A second `getTimestamp` call, so `errorTime` can differ from `timestamp` if
                    // the clock moves between the two reads.
                    String errorTime = RequestSeed.getTimestamp();
                    String appId = (String) SpHelper.get(LoginLogReporter.this.context, "clientAppId", new String());
                    String appKey = (String) SpHelper.get(LoginLogReporter.this.context, "clientAppkey", new String());
                    Map<String, Object> map = new HashMap();
                    map.put("appId", appId);
                    map.put("randoms", randoms);
                    map.put("timestamp", timestamp);
                    map.put("sequenceNum", sequenceNum);
                    map.put("device", device);
                    map.put("osVersion", osVersion);
                    map.put("tradeType", tradeType);
                    map.put("telecom", telecom);
                    map.put("mobile", mobile);
                    map.put("code", resultCode);
                    map.put("msg", errorDetail);
                    map.put("errorTime", errorTime);
                    // The signature covers all twelve map entries. The same values, in the same
                    // order of meaning, are passed to `buildLogParams` below so the server can
                    // check them.
                    String signature = MapSigner.sign(map, appKey);
                    // The log is dropped silently when the stored app id or key, the seed values,
                    // or the carrier string is empty. A device for which `getTelecom` returns an
                    // empty string therefore never sends.
                    if (!StringUtil.isEmpty(appId) && !StringUtil.isEmpty(appKey) && !StringUtil.isEmpty(randoms) && !StringUtil.isEmpty(timestamp) && !StringUtil.isEmpty(telecom)) {
                        Map<String, String> params = ReportParamsBuilder.getInstance().buildLogParams(appId, randoms, timestamp, sequenceNum, device, osVersion, tradeType, telecom, mobile, resultCode, errorDetail, errorTime, signature);
                        HttpClient client = new HttpClient(ServerEnv.loginReportUrl);
                        client.post(params, new TextResponseHandler() {
                            public void onTextReceived(String result) {
                                LogUtil.log("setLoginStatuslistener", "错误上报成功------->" + result);
                            }

                            public void onTextFailed(String reason) {
                                LogUtil.log("setLoginStatuslistener", "错误上报失败------->" + reason.toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure in gathering, signing or posting is printed and ends this one
                    // report; nothing is retried.
                    e.printStackTrace();
                }
            }
        });
    }
}
