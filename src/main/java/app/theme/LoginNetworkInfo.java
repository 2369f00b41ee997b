/*
 * Supplies network facts for one-key login reports through one shared instance: the active
 * connection type, the SIM operator code and a device id taken from TaskServerIdentity. Each call
 * queries the application's system services again, so nothing is cached between calls.
 */
package app.theme;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.simeji.SimejiApplication;

/**
 * Network facts sent with the one-key login reports.
 */
public class LoginNetworkInfo {

    private static final LoginNetworkInfo INSTANCE = new LoginNetworkInfo();

    public static LoginNetworkInfo getInstance() {
        return INSTANCE;
    }

    /**
     * "WIFI", "MOBILE", another connection type name, or "NONE".
     */
    @SuppressWarnings("deprecation")
    public String getNetState() {
        ConnectivityManager cm = (ConnectivityManager) SimejiApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that exists but is not connected counts as NONE, the same as no active network
        // or no connectivity service.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Upper-cased so the name has one form whatever case the system reports it in.
        return info.getTypeName().toUpperCase();
    }

    /**
     * The SIM operator's MCC+MNC, "" when unknown.
     */
    public String getOperatorSection() {
        TelephonyManager tm = (TelephonyManager) SimejiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm != null ? tm.getSimOperator() : null;
        // No telephony service or no operator gives "" rather than null.
        return op != null ? op : "";
    }

    public String getDeviceId() {
        return TaskServerIdentity.getDeviceId();
    }
}
