/*
 * Converts a hex string of at most eight digits, with or without a 0x prefix, to an int, placing
 * each digit in its own four bits counted from the right. For example, "0x1F" is lowered to "1f",
 * which gives 1<<4 | 15 = 31, and "ffffffff" fills all 32 bits, which gives -1.
 */
package app.theme;

public class HexParser {

	// 支持十六进制0x形式和前无0x的十六进制
	public static int parseHex(String s) {
		int result = 0;
		String secondS = s.toLowerCase();
		if (secondS.startsWith("0x")) {
			secondS = secondS.substring(2, secondS.length());
		}
		int length = secondS.length();
		if (length > 8) {
			// 超出最大范围
			throw new NumberFormatException("wrong format");
		}
		for (int i = 0; i < length; i++) {
			char c = secondS.charAt(i);
			int tmp = 0;
			if ('0' <= c && c <= '9') {
				tmp = c - '0';
			} else if ('a' <= c && c <= 'f') {
				tmp = c - 'a' + 10;
			} else if ('A' <= c && c <= 'F') {
				tmp = c - 'A' + 10;
			} else {
				// 非数字
				try {
					throw new Exception("not a integer ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			result |= tmp << ((length - i - 1) * 4);
		}
		return result;
	}
}
