package app.theme;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device and carrier facts sent with the one-key login reports. The carrier is read from the SIM's
 * MCC+MNC: CMCC (China Mobile), CUCC (China Unicom), CTCC (China Telecom), or "" when unknown.
 */
public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTelecom(Context context) {
        String op = getSimOperator(context);
        switch (op) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                return "";
        }
    }

    public static String getCarrierName(Context context) {
        switch (getTelecom(context)) {
            case "CMCC":
                return "中国移动";
            case "CUCC":
                return "中国联通";
            case "CTCC":
                return "中国电信";
            default:
                return "";
        }
    }

    /**
     * The SIM's own number when the system gives it, else "".
     */
    public static String getMobile(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm != null ? tm.getLine1Number() : null;
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm != null ? tm.getSimOperator() : null;
        return op != null ? op : "";
    }
}
