/*
 * Builds a dialog that lists the enabled input languages in reverse order of
 * SubtypeManager.getEnabledSubtypes, so the last enabled language comes first and is shown
 * selected. Tapping a row passes its language to the service's handleInputEvent and dismisses the
 * dialog, and the middle button opens subtype settings. createDialog must be called before any
 * click arrives, because it creates both the adapter and the dialog that the click handlers use.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageSwitchDialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Dialog dialog;
	private SimejiIME context;
	private LanguageAdapter adapter;

	public class LanguageItem {
		private InputLanguage language;

		public LanguageItem(InputLanguage language) {
			this.language = language;
		}

		/**
		 * ArrayAdapter shows each item's toString in the text1 view, so the row text is the
		 * subtype's display name.
		 */
		@Override
		public String toString() {
			return SubtypeManager.getSubtypeDisplayName(language);
		}
	}

	public class LanguageAdapter extends ArrayAdapter<LanguageItem> {
		public LanguageAdapter(Context context, int resource, int textViewId,
				List<LanguageItem> objects) {
			super(context, resource, textViewId, objects);
		}

		/**
		 * Only row 0, the last enabled language after the reversal, has its checkbox marked
		 * selected; recycled rows are set each time, so no stale mark remains.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view != null) {
				view.findViewById(android.R.id.checkbox)
						.setSelected(position == 0 ? true : false);
			}
			return view;
		}
	}

	public LanguageSwitchDialog(SimejiIME context) {
		this.context = context;
	}

	public Dialog createDialog() {
		List<InputLanguage> dynLangs = SubtypeManager.getEnabledSubtypes();
		List<LanguageItem> languages = new ArrayList<LanguageItem>();

		// Walks backwards, so enabled [en, fr, de] is listed as de, fr, en.
		for (int i = dynLangs.size() - 1; 0 <= i; --i) {
			languages.add(new LanguageItem(dynLangs.get(i)));
		}

		DialogBuilder builder = new DialogBuilder(this.context);
		builder.setTitleRes(R.string.language_selection_title);
		adapter = new LanguageAdapter(context,
				R.layout.pref_item_simeji_list_item, android.R.id.text1,
				languages);
		builder.setAdapter(adapter);
		builder.setOnItemClickListener(this);
		builder.setMiddleTextRes(R.string.go_to_settings);
		builder.setMiddleListener(this);
		dialog = builder.create();
		return this.dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LanguageItem item = adapter.getItem(position);
		InputLanguage language = item.language;
		this.context.handleInputEvent(language);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(context.getBaseContext(),
				InputMethodSubtypeSettingActivity.class);
		// NEW_TASK is needed because an activity is started from the service context rather than
		// from an activity; CLEAR_TASK also clears any existing task that the activity would join.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);

		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
