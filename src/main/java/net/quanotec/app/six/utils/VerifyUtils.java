package net.quanotec.app.six.utils;

public class VerifyUtils {

	/**
	 * True when any of the values is null or empty.
	 */
	public static boolean isEmpty(String... values) {
		for (String value : values) {
			if (value == null || value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for an 11-digit mainland mobile number, which starts with 1.
	 */
	public static boolean isMobileNo(String tel) {
		return tel != null && tel.matches("1\\d{10}");
	}
}
