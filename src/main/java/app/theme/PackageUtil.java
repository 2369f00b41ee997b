/*
 * Static helpers that read the host app's package details: its package name, an uppercase MD5 hex
 * of its first signing certificate, and whether a given permission is granted. The two package
 * lookups return "-1" when the package information cannot be read.
 */
package app.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class PackageUtil {
	public static String getAppPackageName(Context c) {
		String pg = "-1";

		PackageManager pm = c.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(c.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pi != null) {
			pg = pi.packageName;
		}
		return pg;
	}

	/**
	 * Writes each digest byte as two lowercase hex digits, padding values below 16 with a leading
	 * zero. For example, 0x0A becomes "0a", so a 16-byte digest gives 32 characters. If hashing
	 * fails, the text built so far is returned, which may be empty.
	 */
	private static String md5Hex(byte[] src) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(src);
			byte[] md5Bys = md5.digest();
			for (int i = 0; i < md5Bys.length; i++) {
				if (Integer.toHexString(0xFF & md5Bys[i]).length() == 1) {
					sb.append("0").append(Integer.toHexString(0xFF & md5Bys[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & md5Bys[i]));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * `checkCallingOrSelfPermission` answers for the calling process during an IPC call, otherwise
	 * for this app.
	 */
	public static boolean hasPermission(Context c, String permission) {
		boolean result = true;
		int perm = c
				.checkCallingOrSelfPermission(permission);
		if (perm != PackageManager.PERMISSION_GRANTED) {
			result = false;
		}
		return result;
	}

	public static String getSignatureMd5(Context c) {
		String sMd5 = "-1";
		PackageManager pm = c.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(c.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pi != null) {
			Signature[] signatures = pi.signatures;

			if ((signatures != null) && (signatures.length > 0)) {
				// Only the first signature is hashed, and the result is uppercased. For example,
				// "0a1f" becomes "0A1F".
				sMd5 = md5Hex(signatures[0].toByteArray()).toUpperCase();
			}

		}
		return sMd5;
	}
}
