/*
 * Builds the consent sentence shown on the authorization pages and makes each 《title》 in it a
 * clickable span. Tapping a span opens `CTCCPrivacyProtocolActivity` with the matching URL.
 * `setPrivacyText` composes the sentence from up to three titles and the carrier name, attaches
 * one span per title, styles the `TextView` and moves the footer view to the bottom. Each span
 * stores the index of its opening bracket. `onClick` reads the title back from the widget's text
 * at that index and compares it with the three titles to choose a URL.
 */
package app.theme;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.view.CTCCPrivacyProtocolActivity;

public class PrivacyProtocolSpan extends ClickableSpan {
	private Context context;
	/**
	 * The index of this span's opening 《 in the text. `onClick` is correct only while the
	 * `TextView` still shows the text the span was built on.
	 */
	private int start;
	private String title1;
	private String title2;
	private String title3;
	private String url1;
	private String url2;
	private String url3;
	private int linkColor;

	public PrivacyProtocolSpan(Context context, int start, String title1, String title2, String title3, String url1, String url2, String url3, int linkColor) {
		this.context = context;
		this.start = start;
		this.title1 = title1;
		this.title2 = title2;
		this.title3 = title3;
		this.url1 = url1;
		this.url2 = url2;
		this.url3 = url3;
		this.linkColor = linkColor;
	}

	private static int dpToPx(Context context, float value) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (value * scale + 0.5f);
	}
	/**
	 * Pins the view to the bottom centre of its `RelativeLayout` parent, with a bottom margin in
	 * dp and 55 dp margins on both sides.
	 */
	private static void layoutBottomWithSides(Context context, View view, float margin) {
		ViewGroup.MarginLayoutParams laParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		laParams.setMargins(0, 0, 0, dpToPx(context, margin));
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(laParams);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayoutParams.leftMargin = dpToPx(context, 55);
		relativeLayoutParams.rightMargin = dpToPx(context, 55);
		view.setLayoutParams(relativeLayoutParams);
	}
	public static void setPrivacyText(Context context, TextView sloganTV,
									  String title1, String title2, String title3,
									  String url1, String url2, String url3,
									  int linkColor, int baseColor,
									  View footerRL, int privacyOffsetY) {

		String operator = DeviceInfo.getCarrierName(context);
		// `title3` appears only when `title2` is also non-empty. With `title2` empty, the sentence
		// holds a single bracketed title even if `title3` is set.
		String tmp = "同意《" + title1 + "》"
				+ (StringUtil.isNotEmpty(title2) ? "和《" + title2 + "》" : "")
				+ ((StringUtil.isNotEmpty(title2) && StringUtil.isNotEmpty(title3)) ? "、《" + title3 + "》" : "")
				+ "并授权" + operator
				+ "获取本机号码";
		String content = tmp;
		if (!content.contains("《")) {
			sloganTV.setText(tmp);
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			String regex = "《";
			int count = 0;
			// Every 《...》 title becomes a clickable span.
			for (int offset = 0; content.indexOf(regex, offset) != -1; count++) {
				// Each pass spans one bracketed title, from 《 through 》. Example: for
				// "同意《A》和《B》…", the first pass spans indices 2 to 5, `offset` becomes 5, and the
				// next search finds the second 《 at 6.
				int start = content.indexOf(regex, offset);
				int end = content.indexOf("》", start) + 1;

				offset = end;
				if (end < start) {
					continue;
				}
				PrivacyProtocolSpan theActivitySpan = new PrivacyProtocolSpan(context, start, title1, title2, title3, url1, url2, url3,linkColor);
				// Every span gets the same titles and URLs. Which URL opens is decided at click
				// time from the text at the span's own `start`.
				builder.setSpan(theActivitySpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			layoutBottomWithSides(context, footerRL, privacyOffsetY);
			sloganTV.setMovementMethod(LinkMovementMethod.getInstance());
			sloganTV.setTextColor(baseColor);
			// A highlight colour of 0 is transparent, so a tapped link shows no background flash.
			sloganTV.setHighlightColor(0);
			sloganTV.setGravity(Gravity.CENTER);
			sloganTV.setText(builder);

		}
	}

	@Override
	public void onClick(View widget) {
		if (widget instanceof TextView) {
			String content = ((TextView) widget).getText().toString();
			String regex = "》";
			// Finds the first 》 after this span's 《. The text between them, without the brackets,
			// is the title that was tapped.
			int end = content.indexOf(regex, start);
			String clickString = content.substring(start + 1, end);
			// When two titles are equal, the first matching branch wins and its URL opens. A title
			// matching none of the three does nothing.
			if (clickString.equals(title1)) {
				Intent intent2Web = new Intent(context, CTCCPrivacyProtocolActivity.class);
				intent2Web.putExtra("url", url1);
				intent2Web.putExtra("title", title1);
				// `FLAG_ACTIVITY_NEW_TASK` is needed because the context passed in may be an
				// application context, and starting an activity from a non-activity context
				// requires this flag.
				intent2Web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2Web);
			} else if (clickString.equals(title2)) {
				Intent intent2Web = new Intent(context, CTCCPrivacyProtocolActivity.class);
				intent2Web.putExtra("url", url2);
				intent2Web.putExtra("title", title2);
				intent2Web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2Web);
			} else if (clickString.equals(title3)) {
				Intent intent2Web = new Intent(context, CTCCPrivacyProtocolActivity.class);
				intent2Web.putExtra("url", url3);
				intent2Web.putExtra("title", title3);
				intent2Web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2Web);
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Keeps the default link styling, then overrides the colour with `linkColor`, removes the
		// underline and clears any shadow.
		super.updateDrawState(ds);
		ds.setColor(linkColor);
		ds.setUnderlineText(false);
		ds.clearShadowLayer();
	}
}
