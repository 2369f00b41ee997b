/*
 * Restyles the `OauthActivity` and `LoginAuthActivity` authorization screens at run time through
 * an app-wide activity lifecycle listener. When an `OauthActivity` resumes, the listener walks its
 * view tree, matches views by ids resolved through `ResourceHelper`, and applies the texts,
 * colours, images, positions and privacy text from the `AuthUiConfig`. When a `LoginAuthActivity`
 * resumes, it finds the privacy row through a `CheckBox` and rewrites the row's text. The title
 * and body layouts captured during the walk receive the custom `ButtonItem` views in `addButtons`.
 * Weak references let `finishOauthActivity` close the page without keeping it alive.
 * `registerCallbacks` must run before the pages open. Destroying one of the three listed
 * activities unregisters the listener, so every new flow needs another `registerCallbacks`.
 */
package app.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.tool.AuthUiConfig;
import com.chuanglan.shanyan_sdk.tool.ButtonItem;
import com.chuanglan.shanyan_sdk.tool.ConfigManager;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.sdk.mobile.manager.login.cucc.OauthActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OauthUiManager {
	/**
	 * Refreshed from `ConfigManager` in both `registerCallbacks` and `addButtons`, so changes made
	 * before either call are picked up.
	 */
	private AuthUiConfig config;
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
	private Resources resources = null;
	private Context context = null;

	private RelativeLayout bodyLayout;
	private RelativeLayout titleLayout;
	private static volatile OauthUiManager instance;
	public static WeakReference<Activity> oauthActivity;
	public static WeakReference<Activity> loginAuthActivity;
	private ArrayList<ButtonItem> buttonItems;
	private static String tag = "CUCCUIConfigTool";

	/**
	 * Keeps the application context, so the singleton holds no activity. The `(Application)` casts
	 * in `registerCallbacks` and `onActivityDestroyed` rely on this being the application context.
	 */
	private OauthUiManager(Context context) {
		if (context != null)
			this.context = context.getApplicationContext();
		resources = this.context.getResources();
	}

	/**
	 * Converts dp to whole pixels, rounding half up. Example: 47 dp at density 2.75 gives 129.25 +
	 * 0.5 = 129.75, which truncates to 129 px.
	 */
	private int dpToPx(Context context, float value) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (value * scale + 0.5f);
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static OauthUiManager getInstance(Context context) {
		if (instance == null) {
			synchronized (OauthUiManager.class) {
				if (instance == null) {
					instance = new OauthUiManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Copies the view's current width and height, sets only a top margin given in dp, and pins the
	 * view to the top centre of its `RelativeLayout` parent.
	 */
	private void layoutTopCentered(Context context, View view, float margin) {
		ViewGroup.MarginLayoutParams laParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		laParams.setMargins(0, dpToPx(context, margin), 0, 0);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(laParams);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view.setLayoutParams(relativeLayoutParams);
	}

	/**
	 * Like `layoutTopCentered`, but also adds 47 dp left and right margins, so a match-parent view
	 * is inset on both sides.
	 */
	private void layoutTopWithMargins(Context context, View view, float margin) {
		ViewGroup.MarginLayoutParams laParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		laParams.setMargins(0, dpToPx(context, margin), 0, 0);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(laParams);
		relativeLayoutParams.leftMargin = dpToPx(context, 47);
		relativeLayoutParams.rightMargin = dpToPx(context, 47);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view.setLayoutParams(relativeLayoutParams);
	}
	/**
	 * Pins the view to the top centre and replaces its size with the logo width and height from
	 * `config`, converted from dp.
	 */
	private void layoutTopWithSize(Context context, View view, float margin) {
		ViewGroup.MarginLayoutParams laParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		laParams.setMargins(0, dpToPx(context, margin), 0, 0);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(laParams);
		relativeLayoutParams.width=dpToPx(context, config.getLogoWidthDip());
		relativeLayoutParams.height=dpToPx(context, config.getLogoHeightDip());
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view.setLayoutParams(relativeLayoutParams);
	}

	/**
	 * Returns every descendant in depth-first order, each child followed by all of its own
	 * descendants. The root view itself is not in the list, and a non-`ViewGroup` root gives an
	 * empty list.
	 */
	private static List<View> collectChildViews(View view) {
		List<View> list = new ArrayList<>();
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				list.add(child);
				list.addAll(collectChildViews(child));
			}
		}
		return list;
	}

	/**
	 * Reads the config, creates the listener only once, and then registers it on the application.
	 * The listener reads `config` and the layout fields each time it fires.
	 */
	public void registerCallbacks() {
		config = ConfigManager.getInstance(context).getConfig();
		if (lifecycleCallbacks == null) {
			lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					LogUtil.log(tag, activity + "onActivityCreated");
					// Weak references, so keeping them after the page finishes does not keep the
					// activity in memory.
					if (activity instanceof OauthActivity)
						oauthActivity = new WeakReference<>(activity);
					if (activity instanceof LoginAuthActivity) {
						loginAuthActivity = new WeakReference<>(activity);
					}
				}

				@Override
				public void onActivityStarted(Activity activity) {
					LogUtil.log(tag, activity + "onActivityStarted");
				}

				@Override
				public void onActivityResumed(Activity activity) {
					LogUtil.log(tag, activity + "onActivityResumed");
					if (activity instanceof OauthActivity) {
						try {
							// The walk runs on every resume, so the styling is applied again each
							// time the page comes back to the front.
							List<View> list = collectChildViews(activity.getWindow().getDecorView());
							for (View view : list) {
								if (ResourceHelper.getInstance(context).getId("sy_cucc_title_head") == view.getId()) {
									titleLayout = (RelativeLayout) view;
									titleLayout.setBackgroundColor(config.getNavColor());
								} else if (ResourceHelper.getInstance(context).getId("oauth_title") == view.getId()) {
									TextView tv = (TextView) view;
									tv.setText(config.getNavTitle());
									tv.setTextColor(config.getNavTextColor());
								} else if (ResourceHelper.getInstance(context).getId("oauth_back") == view.getId()) {
									Button btn = (Button) view;
									int resId = context.getResources().getIdentifier(config.getNavReturnImgPath(), "drawable", activity.getPackageName());
									btn.setBackgroundResource(resId);
								} else if (ResourceHelper.getInstance(context).getId("oauth_logo") == view.getId()) {
									ImageView img = (ImageView) view;
									int resId = resources.getIdentifier(config.getLogoImgPath(), "drawable", activity.getPackageName());
									img.setImageResource(resId);
									// The logo's top margin is the configured offset minus 50 dp.
									// Example: an offset of 120 gives a 70 dp margin.
									layoutTopWithSize(context, view, config.getLogoOffsetY()-50);
									if (config.isLogoHidden())
										img.setVisibility(View.GONE);
									else
										img.setVisibility(View.VISIBLE);
								} else if (ResourceHelper.getInstance(context).getId("oauth_mobile_et") == view.getId()) {
									EditText et = (EditText) view;
									et.setTextColor(config.getNumberColor());
									layoutTopCentered(context, view, config.getNumFieldOffsetY());
								} else if (ResourceHelper.getInstance(context).getId("oauth_login") == view.getId()) {
									Button btn = (Button) view;
									int resId = resources.getIdentifier(config.getLogBtnImgPath(), "drawable", activity.getPackageName());
									btn.setBackgroundResource(resId);
									btn.setText(config.getLogBtnText());
									btn.setTextColor(config.getLogBtnTextColor());
									layoutTopWithMargins(context, view, config.getLogBtnOffsetY());
								} else if (ResourceHelper.getInstance(context).getId("sysdk_cucc_slogan_tv") == view.getId()) {
									TextView tv = (TextView) view;
									tv.setTextColor(config.getSloganTextColor());
								} else if (ResourceHelper.getInstance(context).getId("sysdk_cucc_slogan") == view.getId()) {
									RelativeLayout rl = (RelativeLayout) view;
									layoutTopCentered(context, rl, config.getSloganOffsetY());
								} else if (ResourceHelper.getInstance(context).getId("cucc_authorize_agreement") == view.getId()) {
									TextView tv = (TextView) view;
									PrivacyProtocolSpan.setPrivacyText(context, tv,
											"中国联通认证服务协议",
											config.getClauseOneName(),
											config.getClauseTwoName(),
											"https://ms.zzx9.cn/html/oauth/protocol.html",
											config.getClauseOneUrl(),
											config.getClauseTwoUrl(),
											config.getClauseColorHighlight(),
											config.getClauseColor(),
											tv,
											config.getPrivacyOffsetY());
								} else if (ResourceHelper.getInstance(context).getId("sy_cucc_boby") == view.getId()) {
									bodyLayout = (RelativeLayout) view;
									// `addButtons` also uses `titleLayout`. Title-bar buttons
									// therefore need the title layout to have been reached earlier
									// in this walk or on an earlier resume.
									addButtons();
								}

							}

						} catch (Exception e) {
							// A failure here, such as a matched id on a widget of another type, is
							// reported with code 1014 and the page is closed.
							e.printStackTrace();
							ErrorReporter.getInstance().report(1014, "onActivityResumed()" + e.toString());
							activity.finish();
						}
					}

					if (activity instanceof LoginAuthActivity) {
						try {
							List<View> list = collectChildViews(activity.getWindow().getDecorView());
							for (View view : list) {
								// The privacy row of this page is found through its check box's grandparent.
								if (view instanceof CheckBox) {
									// The row that holds the privacy text is taken to be the check
									// box's grandparent. Its `TextView`s get the privacy text, and
									// the whole row is repositioned by `setPrivacyText`.
									View sloganView = (View) view.getParent().getParent();
									// Reassigning `list` does not affect the outer for-each, which
									// keeps iterating the original list through its own iterator.
									list = collectChildViews(sloganView);
									for (View v : list) {
										if (v instanceof TextView) {
											TextView tv = (TextView) v;
											PrivacyProtocolSpan.setPrivacyText(context, tv,
													"中国移动认证服务条款",
													config.getClauseOneName(),
													config.getClauseTwoName(),
													"http://wap.cmpassport.com/resources/html/contract.html",
													config.getClauseOneUrl(),
													config.getClauseTwoUrl(),
													config.getClauseColorHighlight(),
													config.getClauseColor(),
													sloganView,
													config.getPrivacyOffsetY());
										}
										if (v instanceof LinearLayout) {
											// Every `LinearLayout` inside the privacy row is
											// hidden.
											v.setVisibility(View.GONE);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ErrorReporter.getInstance().report(1014, "onActivityResumed()" + e.toString());
							activity.finish();
						}
					}
				}

				@Override
				public void onActivityPaused(Activity activity) {
					LogUtil.log(tag, activity + "onActivityPaused");
				}

				@Override
				public void onActivityStopped(Activity activity) {
					LogUtil.log(tag, activity + "onActivityStopped");
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					LogUtil.log(tag, activity + "onActivitySaveInstanceState");
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					try {
						// Destroying any of these three activities unregisters the listener. Later
						// pages get no styling until `registerCallbacks` is called again.
						if (activity instanceof OauthActivity || activity instanceof LoginAuthActivity || activity instanceof ShanYanOneKeyActivity) {
							((Application) context).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
							if (activity instanceof OauthActivity) {
								// If the page is destroyed before its first resume, these fields
								// are still null. The resulting exception is printed below, and
								// the callbacks have already been unregistered by then.
								titleLayout.removeAllViews();
								bodyLayout.removeAllViews();
								bodyLayout = null;
								titleLayout = null;
								if (buttonItems != null) {
									buttonItems.clear();
									buttonItems = null;
								}
							}
						}
						LogUtil.log(tag, activity + "onActivityDestroyed");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
		}
		((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/**
	 * Re-reads the config and copies its widgets into `buttonItems`, then adds each widget's view
	 * to the title or body layout according to `inTitleBar`. Both layouts must already be captured
	 * by the resume walk. If the config has no widgets, the list and the layouts are left
	 * unchanged.
	 */
	public void addButtons() {
		config = ConfigManager.getInstance(context).getConfig();
		if (buttonItems == null) {
			buttonItems = new ArrayList();
		}
		if (config.getWidgets() != null) {
			buttonItems.clear();
			buttonItems.addAll(config.getWidgets());
			for (int i = 0; i < buttonItems.size(); i++) {
				if ((buttonItems.get(i)).inTitleBar) {
					// A view that already has a parent is first removed from the target layout.
					// `addView` throws for a view that still has a parent, so this lets a repeat
					// call on the same layout succeed.
					if (buttonItems.get(i).view.getParent() != null) {
						titleLayout.removeView(buttonItems.get(i).view);
					}
					titleLayout.addView((buttonItems.get(i)).view);
				} else {
					if (buttonItems.get(i).view.getParent() != null) {
						bodyLayout.removeView(buttonItems.get(i).view);
					}
					bodyLayout.addView((buttonItems.get(i)).view);
				}
				// The listener looks the item up by index at click time, so it reads whatever
				// `buttonItems` holds when the click happens.
				final int index = i;
				buttonItems.get(i).view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The page is finished before the item's own listener runs, and that
						// listener gets the application context.
						if (((ButtonItem) buttonItems.get(index)).finishOnClick)
							finishOauthActivity();
						if (((ButtonItem) buttonItems.get(index)).listener != null) {
							((ButtonItem) buttonItems.get(index)).listener.handleClick(context, v);
						}
					}
				});
			}
		}
	}

	/**
	 * Does nothing when no `OauthActivity` was recorded or when it has already been
	 * garbage-collected.
	 */
	public void finishOauthActivity() {
		if (oauthActivity != null && oauthActivity.get() != null)
			oauthActivity.get().finish();

	}
}
