/*
 * Describes one input language, identified by its locale tag: equals and hashCode use only
 * localeTag, so two languages with the same tag but different layouts compare equal. Flags such as
 * ASCII and capitalization support are read from extra values, which are parsed once from a
 * comma-separated key=value string on first use and cached. The stored asciiCapable and
 * unicodeSupported arguments are kept in fields, while isAsciiCapable checks for the AsciiCapable
 * key in the extra values.
 */
package app.theme;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class InputLanguage {
	private static final String TAG = InputLanguage.class.getSimpleName();

	private int mode;
	private String localeTag;
	private String extraValueString;
	private String layoutName;
	private boolean asciiCapable;
	private boolean unicodeSupported;
	private volatile HashMap<String, String> extraValues;

	protected InputLanguage(String localeTag, String layoutName,
			String extraValueString, boolean asciiCapable,
			boolean unicodeSupported, int mode) {
		this.mode = mode;
		this.localeTag = localeTag;
		this.extraValueString = extraValueString;
		this.layoutName = layoutName;
		this.asciiCapable = asciiCapable;
		this.unicodeSupported = unicodeSupported;
	}

	public String getLocaleTag() {
		return this.localeTag;
	}

	public Locale getLocale() {
		return LocaleUtils.constructLocale(this.localeTag);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (this != o) {
			if (o == null || this.getClass() != o.getClass()) {
				result = false;
			} else {
				InputLanguage that = (InputLanguage) o;
				if (this.localeTag != null) {
					result = this.localeTag.equals(that.localeTag);
				} else if (that.localeTag != null) {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return this.localeTag != null ? this.localeTag.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "Multi-lingual subtype: " + this.localeTag;
	}

	public boolean isAsciiCapable() {
		return this.getExtraValues().containsKey("AsciiCapable");
	}

	public boolean isSpecialLanguage() {
		return KeyboardLocaleUtil.isRtlConfig(this);
	}

	public boolean isCapitalizable() {
		return (this.isAsciiCapable() || this.getExtraValues().containsKey(
				"CapitalizationCapable"));
	}

	public String getExtraValue(String key) {
		return this.getExtraValues().get(key);
	}

	/**
	 * Uses double-checked locking: the map is fully built in a local variable and then published
	 * through the volatile field, so other threads see either null or the complete map.
	 */
	private HashMap<String, String> getExtraValues() {
		if (this.extraValues == null) {
			synchronized (this) {
				if (this.extraValues == null) {
					HashMap<String, String> values = new HashMap<String, String>();
					// For example, "AsciiCapable,CombiningRules=a=b" gives AsciiCapable→null and
					// CombiningRules→"a", and a warning is logged for the extra '='.
					String[] pairs = this.extraValueString.split(",");
					for (String pair : pairs) {
						String[] keyValue = pair.split("=");
						if (keyValue.length == 1) {
							values.put(keyValue[0], null);
						} else if (keyValue.length > 1) {
							if (keyValue.length > 2) {
								Log.w(TAG, "ExtraValue has two or more '='s");
							}
							values.put(keyValue[0], keyValue[1]);
						}
					}
					this.extraValues = values;
				}
			}
		}
		return this.extraValues;
	}
}
