/*
 * Keeps a process-wide, lazily loaded registry of input languages keyed by locale tag, along with
 * the user's enabled list, downloaded list and chosen keyboard layout per locale. Most public
 * methods trigger ensureInitialized, directly or through getSubtypeById; it parses the subtype
 * XML, reads the stored comma-separated preferences and fills the display-name and layout maps
 * from string arrays. The last entry of enabledSubtypes is the current language, so activating or
 * cycling reorders that list and writes it back to preferences. Layout lookups go from the stored
 * choice, to the first listed layout for the locale, to qwerty. reset clears everything so the
 * next call reloads it.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubtypeManager {
	/**
	 * Volatile so the unlocked first check in ensureInitialized sees the write made inside the
	 * lock by another thread.
	 */
	private volatile static boolean initialized = false;
	/**
	 * Guards the one-time load in ensureInitialized.
	 */
	private static final Object lock = new Object();

	// @formatter:off
	private static final Map<String, InputLanguage> subtypes = new ConcurrentHashMap<>(); // LocaleTag - InputLanguage
	private static final Map<String, String> displayNames = new HashMap<>(); // LocaleTag - DisplayName
	private static final Map<String, String> keyboardLayouts = new HashMap<>(); // LocaleTag - KeyboardLayout
	private static final Map<String, String> enabledLayouts = new HashMap<>(); // LocaleTag - EnabledLayout
	/**
	 * Order matters: the last tag is the current subtype, and activation and cycling move tags
	 * within this list before it is saved comma-joined.
	 */
	private static final List<String> enabledSubtypes = new ArrayList<>(); //LocaleTag
	/**
	 * Saved comma-joined under key_downloaded_subtype; tags are added once each through
	 * addDownloadedSubtype.
	 */
	private static final List<String> downloadedSubtypes = new ArrayList<>(); //LocaleTag
	/**
	 * Compared with the device locale's language to decide whether en_US is put ahead of it in the
	 * first-run enabled list.
	 */
	private static final String englishLanguage = Locale.ENGLISH.getLanguage();

	/**
	 * Returned by getCurrentSubtype when no enabled tag resolves to a registered subtype.
	 */
	private static final InputLanguage defaultSubtype = new InputLanguage("zz", "keyboard", "KeyboardLayoutSet=qwerty,AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable", false, false, -572473389);

	// @formatter:on

	private static void ensureInitialized() {
		// Fast path without locking once a load has finished.
		if (initialized) {
			return;
		}

		synchronized (lock) {
			// Checked again inside the lock because another thread may have finished the load
			// while this one waited.
			if (initialized) {
				return;
			}

			// The application context is dereferenced just below, so it has to be available before
			// the first call into this class.
			Context context = IMEManager.app;

			SubtypeXmlParser parser = new SubtypeXmlParser(context);
			// Fills the registry from XML, keyed by each element's locale attribute.
			parser.loadSubtypes(subtypes);

			SharedPreferences prefs = context.getSharedPreferences("profile_enable_subtype", Context.MODE_PRIVATE);
			String enabled = prefs.getString("key_enable_subtype", null);
			String downloaded = prefs.getString("key_downloaded_subtype", null);
			String layouts = prefs.getString("key_subtype_enable_layout", null);

			// With no stored enabled list, a default is built from the device locale. Example:
			// locale fr_FR with "fr_FR" registered gives "en_US,fr_FR" and makes fr_FR current;
			// en_US registered gives just "en_US"; a locale whose full tag and language are both
			// unregistered gives "en_US".
			if (TextUtils.isEmpty(enabled)) {
				Locale locale = Locale.getDefault();

				StringBuffer buffer = new StringBuffer();

				// The full locale string (e.g. "de_DE") is tried first, then the bare language
				// ("de").
				if (subtypes.get(locale.toString()) != null) {
					if (!englishLanguage.equals(locale.getLanguage())) {
						buffer.append("en_US");
					}
					// The comma is added only when en_US was put first, so an English device
					// locale yields a single entry.
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(locale.toString());

					MultiProcessPrefs.putString(context, "key_current_subtype", locale.toString());
				} else if (subtypes.get(locale.getLanguage()) != null) {
					if (!englishLanguage.equals(locale.getLanguage())) {
						buffer.append("en_US");
					}

					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(locale.getLanguage());

					MultiProcessPrefs.putString(context, "key_current_subtype", locale.getLanguage());
				} else {
					buffer.append("en_US");
				}

				enabled = buffer.toString();
				// Saving the computed default means this branch runs again only if the stored
				// value becomes empty.
				prefs.edit().putString("key_enable_subtype", enabled).apply();
			}

			String[] enableds = enabled.split(",");

			Collections.addAll(enabledSubtypes, enableds);

			// With nothing stored as downloaded, every enabled tag counts as downloaded and the
			// list is saved at once.
			if (TextUtils.isEmpty(downloaded)) {
				Collections.addAll(downloadedSubtypes, enableds);
				saveDownloadedSubtypes();
			} else {
				String[] downloadeds = downloaded.split(",");
				Collections.addAll(downloadedSubtypes, downloadeds);
			}

			// Stored pairs look like "fr_FR:azerty,de:qwertz", giving the entries fr_FR to azerty
			// and de to qwertz.
			if (!TextUtils.isEmpty(layouts)) {
				String[] enabledLayouts = layouts.split(",");
				for (String enabledLayout : enabledLayouts) {
					String[] subtypes = enabledLayout.split(":");
					// The local array at the line above shadows the static field, hence the
					// qualified name.
					SubtypeManager.enabledLayouts.put(subtypes[0], subtypes[1]);
				}
			}

			Resources resources = context.getResources();

			// The array alternates locale tag and display name; the i + 1 bound drops an unpaired
			// last element, so a length of 5 reads pairs 0-1 and 2-3 and ignores 4.
			String[] displayNameTexts = resources.getStringArray(R.array.locale_to_display_name_map);
			for (int i = 0; i + 1 < displayNameTexts.length; i += 2) {
				String localeTag = displayNameTexts[i];
				String displayName = displayNameTexts[i + 1];
				displayNames.put(localeTag, displayName);
			}

			// Same pairing; each value is a comma-separated layout list whose first entry is
			// treated as the default.
			String[] keyboardLayoutTexts = resources.getStringArray(R.array.locale_to_keyboard_layout_set_map);
			for (int i = 0; i + 1 < keyboardLayoutTexts.length; i += 2) {
				String localeTag = keyboardLayoutTexts[i];
				String layout = keyboardLayoutTexts[i + 1];
				keyboardLayouts.put(localeTag, layout);
			}

			// Set only after every map is filled, so the fast path never returns while the maps
			// are still being built.
			initialized = true;
		}
	}

	public static InputLanguage getDefaultSubtype() {
		return defaultSubtype;
	}

	/**
	 * The last enabled tag is current; an empty list or a tag missing from the registry yields
	 * defaultSubtype.
	 */
	public static InputLanguage getCurrentSubtype() {
		ensureInitialized();
		InputLanguage subtype = null;
		if (enabledSubtypes.size() > 0) {
			subtype = getSubtypeById(enabledSubtypes.get(enabledSubtypes.size() - 1));
		}
		return subtype == null ? defaultSubtype : subtype;
	}

	/**
	 * Returns the stored layout choice if one exists, otherwise the first layout listed for the
	 * locale, which is also stored and saved so later calls take the first path; null and "zz"
	 * subtypes without a stored choice get qwerty.
	 */
	public static String getKeyboardLayout(InputLanguage subtype) {
		ensureInitialized();
		if (subtype == null) {
			Log.e(SubtypeManager.class.getSimpleName(), "Subtype can not be null.");

			return "qwerty";
		}

		if (enabledLayouts.containsKey(subtype.getLocaleTag())) {
			String enabledLayout = enabledLayouts.get(subtype.getLocaleTag());

			// A stored layout starting in lower case is matched back to its spelling in the layout list
			if (!TextUtils.isEmpty(enabledLayout) && enabledLayout.charAt(0) >= 'a') {
				String defaultLayouts = keyboardLayouts.get(subtype.getLocaleTag());
				if (TextUtils.isEmpty(defaultLayouts)) {
					defaultLayouts = findDefaultLayout(subtype);
					if (TextUtils.isEmpty(defaultLayouts)) {
						return "qwerty";
					}
				}

				String[] layouts = defaultLayouts.split(",");
				for (String layout : layouts) {
					// Matching ignores case and the listed spelling replaces the stored value in
					// memory only, e.g. stored "azerty" against the list "QWERTY,AZERTY" returns
					// "AZERTY".
					if (layout.equalsIgnoreCase(enabledLayout)) {
						enabledLayouts.put(subtype.getLocaleTag(), layout);
						return layout;
					}
				}

				// No listed layout matches, so the stored value is returned unchanged.
				return enabledLayout;
			} else {
				return enabledLayout;
			}
		}

		if ("zz".equals(subtype.getLocaleTag())) {
			return "qwerty";
		}

		String defaultLayouts = keyboardLayouts.get(subtype.getLocaleTag());
		if (TextUtils.isEmpty(defaultLayouts)) {
			defaultLayouts = findDefaultLayout(subtype);
			if (TextUtils.isEmpty(defaultLayouts)) {
				return "qwerty";
			}
		}

		String[] layouts = defaultLayouts.split(",");
		// For the list "qwerty,azerty" this stores and returns "qwerty".
		enabledLayouts.put(subtype.getLocaleTag(), layouts[0]);

		saveSubtypeLayouts();

		return layouts[0];
	}

	public static String getLowerCaseKeyboardLayout(InputLanguage subtype) {
		return getKeyboardLayout(subtype).toLowerCase();
	}

	/**
	 * The display name is split at its first '/': special languages keep the part before it,
	 * others the part after, so "A/B" gives "A" or "B". A name without a slash, including "No
	 * Language" and "No Name", comes back whole.
	 */
	public static String getLayoutId(InputLanguage subtype) {
		String name = getSubtypeDisplayName(subtype);
		int index = name.indexOf('/');
		if (index != -1) {
			if (subtype.isSpecialLanguage()) {
				name = name.substring(0, index);
			} else {
				name = name.substring(index + 1, name.length());
			}
		}
		return name;
	}

	/**
	 * Returns the half of the display name that getLayoutId does not, e.g. "B" for a special
	 * language named "A/B".
	 */
	public static String getLayoutVariant(InputLanguage subtype) {
		String name = getSubtypeDisplayName(subtype);
		int index = name.indexOf('/');
		if (index != -1) {
			if (subtype.isSpecialLanguage()) {
				name = name.substring(index + 1, name.length());
			} else {
				name = name.substring(0, index);
			}
		}
		return name;
	}

	public static String getSubtypeDisplayName(InputLanguage who) {
		ensureInitialized();
		String name;
		// containsValue scans every registered value, so unregistered subtypes get the "No
		// Language" placeholder rather than a lookup.
		if (!subtypes.containsValue(who)) {
			name = "No Language";
		} else {
			name = displayNames.get(who.getLocaleTag());
			if (TextUtils.isEmpty(name)) {
				name = "No Name";
			}
		}
		return name;
	}

	/**
	 * Copies the values into a new list; the order follows the concurrent map's iteration, not the
	 * XML.
	 */
	public static List<InputLanguage> getAllSubtypes() {
		ensureInitialized();
		List<InputLanguage> result = new ArrayList<>();
		for (Map.Entry<String, InputLanguage> entry : subtypes.entrySet()) {
			result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Tags with no registered subtype are skipped, so the result can be shorter than the stored
	 * list; order, and thus the current subtype last, is kept.
	 */
	public static List<InputLanguage> getEnabledSubtypes() {
		ensureInitialized();
		List<InputLanguage> result = new ArrayList<>();
		for (String enabledSubtype : enabledSubtypes) {
			InputLanguage subtype = getSubtypeById(enabledSubtype);
			if (subtype != null) {
				result.add(subtype);
			}
		}
		return result;
	}

	public static List<InputLanguage> getDownloadedSubtypes() {
		ensureInitialized();
		List<InputLanguage> result = new ArrayList<>();
		for (String downloadedSubtype : downloadedSubtypes) {
			InputLanguage subtype = getSubtypeById(downloadedSubtype);
			if (subtype != null) {
				result.add(subtype);
			}
		}
		return result;
	}

	/**
	 * The key is found by reference comparison, so only the instance held in the registry is
	 * activated; an equal but distinct object passes the containsValue check yet returns false.
	 */
	public static boolean activateSubtype(InputLanguage who) {
		ensureInitialized();
		if (!subtypes.containsValue(who)) {
			Log.e("SubtypeManager", "The subtype is not in the supported subtype list : " + who);

			return false;
		}

		String localeTag = null;
		for (Iterator<Map.Entry<String, InputLanguage>> iterator = subtypes.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<String, InputLanguage> entry = iterator.next();
			if (who == entry.getValue()) {
				localeTag = entry.getKey();
				break;
			}
		}

		if (localeTag != null) {
			// Removing before adding keeps the tag once and puts it last: [en_US, fr_FR, de]
			// activating en_US becomes [fr_FR, de, en_US].
			enabledSubtypes.remove(localeTag);
			enabledSubtypes.add(localeTag);

			saveEnabledSubtypes();
			return true;
		}

		return false;
	}

	/**
	 * Moves the current last tag to the front so the previous one becomes current: [a, b, c]
	 * becomes [c, a, b] with b current. An empty list makes get throw IndexOutOfBoundsException.
	 */
	public static boolean cycleSubtypeBackward() {
		ensureInitialized();
		String localeTag = enabledSubtypes.get(enabledSubtypes.size() - 1);
		if (localeTag != null) {
			enabledSubtypes.remove(localeTag);
			enabledSubtypes.add(0, localeTag);
			saveEnabledSubtypes();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Moves the first tag to the end and makes it current: [a, b, c] becomes [b, c, a] with a
	 * current.
	 */
	public static boolean cycleSubtypeForward() {
		ensureInitialized();
		String localeTag = enabledSubtypes.get(0);
		if (localeTag != null) {
			enabledSubtypes.remove(localeTag);
			enabledSubtypes.add(localeTag);
			saveEnabledSubtypes();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does not call ensureInitialized, so before the first load the registry is empty and this
	 * returns false. If the list becomes empty, saveEnabledSubtypes writes nothing and the stored
	 * list keeps its old value.
	 */
	public static boolean removeEnabledSubtype(InputLanguage who) {
		boolean removed = false;
		if (!subtypes.containsValue(who)) {
			Log.e(SubtypeManager.class.getSimpleName(), "This locale of subtype is not in subtype supported list.");

			return false;
		}

		if (enabledSubtypes.remove(who.getLocaleTag())) {
			removed = true;

			saveEnabledSubtypes();
		}
		return removed;
	}

	/**
	 * Unknown tags and tags already listed are ignored; the list is saved only when it grows.
	 */
	public static void addDownloadedSubtype(String localeTag) {
		InputLanguage subtype = getSubtypeById(localeTag);
		if (subtype != null && subtypes.containsValue(subtype) && !downloadedSubtypes.contains(localeTag)) {
			downloadedSubtypes.add(localeTag);
			saveDownloadedSubtypes();
		}
	}

	/**
	 * False for tags with no registered subtype, even if they appear in the downloaded list.
	 */
	public static boolean isDownloadedSubtype(String subtypeId) {
		InputLanguage subtype = getSubtypeById(subtypeId);
		if (subtype == null || !subtypes.containsValue(subtype)) {
			return false;
		}

		return downloadedSubtypes.contains(subtypeId);
	}

	/**
	 * Does not call ensureInitialized; null means the subtype is unregistered or its locale has no
	 * layout list.
	 */
	public static String[] getLayoutOptions(InputLanguage subtype) {
		if (!subtypes.containsValue(subtype)) {
			return null;
		}

		String layouts = keyboardLayouts.get(subtype.getLocaleTag());
		if (layouts == null) {
			return null;
		}
		return layouts.split(",");
	}

	/**
	 * Only a name listed for the locale is accepted, compared case-sensitively. If the subtype is
	 * current, key_keyboard_status is also updated as "tag|layout", e.g. "fr_FR|azerty".
	 */
	public static boolean setSubtypeLayout(InputLanguage subtype, String layout) {
		ensureInitialized();
		if (!subtypes.containsValue(subtype)) {
			Log.e("SubtypeManager", "This subtype is null so can not active any layout when call activeSubtypeLayout : " + subtype);
			return false;
		}

		String layoutList = keyboardLayouts.get(subtype.getLocaleTag());
		if (layoutList == null) {
			return false;
		}
		String[] layouts = layoutList.split(",");
		for (String lay : layouts) {
			if (lay.equals(layout)) {
				enabledLayouts.put(subtype.getLocaleTag(), layout);
				String localeTag = enabledSubtypes.get(enabledSubtypes.size() - 1);
				if (subtype.getLocaleTag().equals(localeTag)) {
					MultiProcessPrefs.putString(IMEManager.app, "key_keyboard_status", localeTag + "|" + layout);
				}
				saveSubtypeLayouts();
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears state without taking the lock; the next call that runs ensureInitialized reloads from
	 * XML and preferences.
	 */
	public static void reset() {
		initialized = false;
		displayNames.clear();
		subtypes.clear();
		enabledLayouts.clear();
		keyboardLayouts.clear();
		enabledSubtypes.clear();
		downloadedSubtypes.clear();
	}

	/**
	 * Exact key lookup; null when the tag is not registered.
	 */
	public static InputLanguage getSubtypeById(String id) {
		ensureInitialized();
		return subtypes.get(id);
	}

	public static boolean hasMultipleSubtypes() {
		ensureInitialized();
		return enabledSubtypes.size() > 1;
	}

	/**
	 * Writes the current tag, the status "tag|layout", then the whole list joined by commas; an
	 * empty list writes nothing.
	 */
	private static void saveEnabledSubtypes() {
		if (enabledSubtypes.size() == 0) {
			return;
		}

		String current = enabledSubtypes.get(enabledSubtypes.size() - 1);

		MultiProcessPrefs.putString(IMEManager.app, "key_current_subtype", current);
		// getKeyboardLayout can itself store and save a default layout for the current subtype
		// here.
		MultiProcessPrefs.putString(IMEManager.app, "key_keyboard_status", current + "|" + getKeyboardLayout(getSubtypeById(current)));

		SharedPreferences sharedPreferences = IMEManager.app.getSharedPreferences("profile_enable_subtype", Context.MODE_PRIVATE);
		StringBuffer buffer = new StringBuffer();
		int size = enabledSubtypes.size();
		for (int i = 0; i < size; i++) {
			buffer.append(enabledSubtypes.get(i));
			if (i != size - 1) {
				buffer.append(",");
			}
		}

		sharedPreferences.edit().putString("key_enable_subtype", buffer.toString()).apply();
	}

	/**
	 * Writes "tag:layout" pairs joined by commas, the format parsed at load; pair order follows
	 * HashMap iteration.
	 */
	private static void saveSubtypeLayouts() {
		if (enabledLayouts.size() == 0) {
			return;
		}

		SharedPreferences sharedPreferences = IMEManager.app.getSharedPreferences("profile_enable_subtype", Context.MODE_PRIVATE);
		StringBuffer buffer = new StringBuffer();
		for (Iterator<Map.Entry<String, String>> iterator = enabledLayouts.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<String, String> entry = iterator.next();
			buffer.append(entry.getKey() + ":" + entry.getValue());
			if (iterator.hasNext()) {
				buffer.append(",");
			}
		}

		sharedPreferences.edit().putString("key_subtype_enable_layout", buffer.toString()).apply();
	}

	/**
	 * Joins the tags with commas in list order; an empty list writes nothing.
	 */
	private static void saveDownloadedSubtypes() {
		if (downloadedSubtypes.size() == 0) {
			return;
		}

		SharedPreferences sharedPreferences = IMEManager.app.getSharedPreferences("profile_enable_subtype", Context.MODE_PRIVATE);
		StringBuffer buffer = new StringBuffer();
		int size = downloadedSubtypes.size();
		for (int i = 0; i < size; i++) {
			buffer.append(downloadedSubtypes.get(i));
			if (i != size - 1) {
				buffer.append(",");
			}
		}

		sharedPreferences.edit().putString("key_downloaded_subtype", buffer.toString()).apply();
	}

	/**
	 * Finds a registered tag equal to the subtype's tag ignoring case, e.g. "EN_us" matches
	 * "en_US", and returns that tag's layout list, which may be null. With an empty tag or no
	 * match it logs the tag through Logs and returns null, and callers then fall back to qwerty.
	 */
	private static String findDefaultLayout(InputLanguage subtype) {
		String localeTag = subtype.getLocaleTag();
		if (!TextUtils.isEmpty(localeTag)) {
			for (Iterator<Map.Entry<String, InputLanguage>> iterator = subtypes.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry<String, InputLanguage> entry = iterator.next();
				if (localeTag.equalsIgnoreCase(entry.getKey())) {
					return keyboardLayouts.get(entry.getKey());
				}
			}
		}

		// No matching locale tag: report it
		String message = "";
		message += ("Cache Subtype:" + subtype.getLocaleTag() + "\n");
		Logs.logMessage("versionCode:2826\nversionName:1.0.0\n" + message);

		return null;
	}
}
