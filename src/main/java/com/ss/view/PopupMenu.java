package com.ss.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ss.utils.U;

/**
 * Popup 메뉴를 보여주는 클래스로서 한 번에 1개만 존재할 수 있습니다.
 * <p>
 * 팝업메뉴가 열려 있는 상태에서 또다른 팝업메뉴를 열면, 이전에 열려 있던 팝업메뉴는 즉시 닫히고 새로 열린 팝업메뉴만 보여지게 됩니다.
 */
public class PopupMenu {

	/**
	 * 어두운 배경일 때 메뉴 패널에 적용되는 ColorFilter
	 */
	public static final int COLOR_FILTER_DARK_BACKGROUND = 0xC0000000;
	/**
	 * 아이콘에 ColorFilter를 적용하지 않습니다.
	 */
	public static final int COLOR_FILTER_NONE = 0;
	
	/** 아이콘을 다양한 색깔로 적용합니다. */
	public static final int COLOR_FILTER_VARIOUS = 1;
	@SuppressLint("StaticFieldLeak")
	private static View instance;
	
	private static class Holder {
		Activity activity;
		OnDismissListener onDismiss;
		Holder(Activity activity, OnDismissListener onDismiss) {
			this.activity = activity;
			this.onDismiss = onDismiss;
		}
	}
	
	/**
	 * 열려 있는 PopupMenu를 닫습니다.
	 * 
	 * @return 닫아지면 true, 열려져 있지 않았으면 false를 리턴합니다.
	 */
	public static boolean dismiss() {
		return dismiss(null);
	}
	
	/**
	 * Closing takes effect at once: onDismiss runs and instance is cleared before the exit
	 * animation ends, so isShowing() is false right away and open() can add a new popup while the
	 * old one is still animating out.
	 */
	private static boolean dismiss(final Runnable callback) {
		if(instance != null) {
			final Context context = instance.getContext();
			View panel = ((ViewGroup)instance).getChildAt(0);
			
			// Keep our own reference, because instance is cleared below before the animation ends.
			final View oldView = instance;
			final Animation animation = AnimationUtils.loadAnimation(context, R.anim.l_kit_exit_popup_menu);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(callback != null) {
						// A failing callback is caught so the window is still removed.
						try {
							callback.run();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(oldView != null) {
						// The view is hidden first, then removed on a later message so the removal
						// runs outside the animation callback, which is dispatched while drawing.
						oldView.setVisibility(View.INVISIBLE);
						final Holder holder = (Holder) oldView.getTag();
						oldView.post(new Runnable() {
							@Override
							public void run() {
								try {
									WindowManager wm;
									// Must match the WindowManager used in open(): the activity's
									// for a hosted popup, the system service for an overlay.
									if(holder.activity != null)
										wm = holder.activity.getWindowManager();
									else
										wm = (WindowManager) oldView.getContext().getSystemService(Context.WINDOW_SERVICE);
									
									wm.removeView(oldView);
								} catch(Exception e) {
								}
							}
						});
					}
				}
			});
			
			panel.startAnimation(animation);
			Holder holder = (Holder) instance.getTag();
			if(holder.onDismiss != null) {
				holder.onDismiss.onDismiss();
			}
			
			instance = null;
			
			return true;
		}
		return false;
	}
	
	/**
	 * @return 이미 열려 있는 PopupMenu가 있는지를 리턴합니다.
	 */
	public static boolean isShowing() {
		return instance != null;
	}
	
	/**
	 * No descriptions, icon background, padding, selection, adapter callback or dismiss listener.
	 */
	public static void open(Context context, Activity hostActivity, View clickedView, CharSequence title, Object[] icons, CharSequence[] texts, int colorFilter, AdapterView.OnItemClickListener click) {
		open(context, hostActivity, clickedView, title, icons, texts, null, colorFilter, 0, 0, ImageView.ScaleType.CENTER_INSIDE, false, 0, null, click, null);
	}
	
	/**
	 * PopupMenu를 엽니다. 만약 이전에 열려 있는 메뉴가 있다면 즉시 닫고 새로운 것만 열립니다.
	 * 
	 * @param context 실행할 {@linkplain Context}.
	 * @param hostActivity 호스트가 되는 {@link Activity}. null이면 오버레이 창으로 열립니다.
	 * @param clickedView PopupMenu를 연 원인이 되었던 View.
	 * @param title PopupMenu의 타이틀. null이면 안나옵니다.
	 * @param icons 각 메뉴 아이템에 해당하는 아이콘. 리소스 ID, {@link Drawable} 또는 {@link ResolveInfo}.
	 * @param texts 각 메뉴 아이템의 명칭
	 * @param contextDescriptions 각 메뉴 아이템에 해당하는 부연설명.
	 * @param colorFilter 메뉴 아이콘에 적용될 색. {@link #COLOR_FILTER_NONE}이면 안 적용되고, {@link #COLOR_FILTER_VARIOUS}이면 아이템마다 다른 색이 적용됩니다.
	 * @param iconBackground 아이콘의 배경 리소스 ID.
	 * @param iconPadding 아이콘의 패딩값.
	 * @param scaleType 아이콘에 적용될 스케일 타입.
	 * @param selectMode 단일 선택 모드 여부
	 * @param initialSelectedIndex 최초 선택된 아이템 인덱스
	 * @param adapterCallback 어댑터의 getView()에 대한 콜백. null이면 생략됨.
	 * @param click 아이템 클릭 리스너.
	 * @param onDismiss 닫힐 때의 리스너.
	 */
	public static void open(final Context context, Activity hostActivity, View clickedView, CharSequence title, final Object[] icons, final CharSequence[] texts, final CharSequence[] contextDescriptions, final int colorFilter, final int iconBackground, int iconPadding, final ImageView.ScaleType scaleType, boolean selectMode, int initialSelectedIndex, AdapterCallback adapterCallback, final AdapterView.OnItemClickListener click, OnDismissListener onDismiss) {
		// Any open popup is closed first, so at most one is registered in instance.
		dismiss(null);
		
		instance = View.inflate(context, R.layout.l_kit_popupmenu, null);
		instance.setTag(new Holder(hostActivity, onDismiss));
		
		// Taps that reach the full-screen root close the menu.
		instance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(null);
			}
		});
		
		if(hostActivity != null) { // 시스템 바 등의 인셋만큼 패딩을 준다.
			Rect insets = new Rect();
			U.getInsets(hostActivity, insets);
			instance.setPadding(insets.left, insets.top, insets.right, insets.bottom);
		}
		TextView textTitle = instance.findViewById(R.id.textTitle);
		if(title == null) 
			textTitle.setVisibility(View.GONE);
		else 
			textTitle.setText(title);
		
		final ListView listMenu = instance.findViewById(R.id.listMenu);
		boolean dark = U.getDarkness(textTitle.getTextColors().getDefaultColor()) < 0.5f;

		if(dark) {// 제목 글자색이 밝으면 어두운 배경으로 보고 패널과 구분선 색을 조정한다.
			((ViewGroup)instance).getChildAt(0).getBackground().setColorFilter(COLOR_FILTER_DARK_BACKGROUND, PorterDuff.Mode.SRC_ATOP);
			listMenu.setDivider(new ColorDrawable(0x4DA0A0A0));
			listMenu.setDividerHeight(1);
		}
		
		// Set after the dark divider, so a menu with icons always uses this divider.
		if(icons != null) {
			listMenu.setDivider(context.getResources().getDrawable(R.drawable.l_kit_divider_popupmenu));
		}
		listMenu.setVerticalFadingEdgeEnabled(true); 
		
		listMenu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(keyCode) {
				case KeyEvent.KEYCODE_BACK : {
					dismiss(null);
					return true;
				}
				}
				return false;
			}
		});
		
		// With a listener, the list is disabled so no second item can be picked. The popup starts
		// closing after 250 ms, and the click is delivered only after the exit animation ends.
		listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				if(click != null) {
					listMenu.setEnabled(false);
					
					Runnable whenDismiss = new Runnable(){ 
						@Override
						public void run() {
							// A menu closed or replaced in the meantime is left alone: the click
							// goes to the listener at once.
							if(parent.getRootView() != instance) {
								click.onItemClick(parent, view, position, id);
								return;
							}
							dismiss(new Runnable() {
								@Override
								public void run() {
									click.onItemClick(parent, view, position, id);
								}
							}); 
						}
					};
					
					parent.postDelayed(whenDismiss, 250);
				}
				else
					dismiss(null);
			}
		});
		
		// texts must not be null. icons and contextDescriptions, when given, are indexed by
		// position and need at least texts.length entries.
		ArrayAdapter menuAdapter = new ArrayAdapter<CharSequence>(context, 0, texts){
			
			// With COLOR_FILTER_VARIOUS the 15 colors repeat, so position 15 gets the same color
			// as position 0.
			private int[] colors = {0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF29B6F6, 0xFF26C6DA, 0xFF4DB6AC, 0xFF81C784, 0xFF9CCC65, 0xFFCDDC39, 0xFFFDD835, 0xFFFFA726, 0xFFFF8A65,};
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Row views are reused. Setup here runs once per created view, and onCreateView is
				// called only then.
				if(convertView == null) {
					if(selectMode) {
						convertView = new CheckableItemView(getContext());
					} else {
						convertView = View.inflate(getContext(), R.layout.l_kit_item_icon_text, null);
						convertView.findViewById(R.id.radioButton1).setVisibility(View.GONE);
					}
					if(icons == null) {
						convertView.findViewById(R.id.icon).setVisibility(View.GONE);
					}
					if(adapterCallback != null)
						adapterCallback.onCreateView(convertView);
				}
				
				if(icons != null) {
					ImageView icon = convertView.findViewById(R.id.icon);
					icon.setScaleType(scaleType);
					if(iconBackground > 0) {
						icon.setBackgroundResource(iconBackground);
					}
					icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
					// Any value other than COLOR_FILTER_NONE or COLOR_FILTER_VARIOUS is applied as
					// an ARGB color, so 0 and 1 can't be used as colors.
					if(colorFilter != COLOR_FILTER_NONE) {
						if(colorFilter == COLOR_FILTER_VARIOUS)
							icon.setColorFilter(colors[position % colors.length]);
						else
							icon.setColorFilter(colorFilter);
					}
					
					// An icon of any other type hides the icon view; a reused row may have hidden it.
					icon.setVisibility(View.VISIBLE);
					if(icons[position] instanceof Integer)
						icon.setImageResource((Integer) icons[position]);
					else if(icons[position] instanceof Drawable)
						icon.setImageDrawable((Drawable) icons[position]);
					else if(icons[position] instanceof ResolveInfo) { // ResolveInfo인 경우 앱 아이콘을 불러온다
						icon.setImageDrawable(((ResolveInfo)icons[position]).loadIcon(getContext().getPackageManager()));
					} else {
						icon.setVisibility(View.GONE);
					}
				}
				
				
				((TextView)convertView.findViewById(R.id.text)).setText(texts[position]);
				
				// Visibility is set both ways because a reused row may have been hidden before.
				if(contextDescriptions != null) {
					TextView textDesc = convertView.findViewById(R.id.textDesc);
					if(TextUtils.isEmpty(contextDescriptions[position])) {
						textDesc.setVisibility(View.GONE);
					} else {
						textDesc.setVisibility(View.VISIBLE);
						textDesc.setText(contextDescriptions[position]);
					}
				}
				
				if(adapterCallback != null)
					adapterCallback.onGetView(convertView, position);
				
				return convertView;
			}
		};
		
		listMenu.setAdapter(menuAdapter);
		
		if(selectMode) {
			listMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// initialSelectedIndex should be a valid position in texts.
			listMenu.setItemChecked(initialSelectedIndex, true);
		}
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		
		// Only the listed flags are copied from the host window.
		if(hostActivity != null) {
			WindowManager.LayoutParams hostParams = hostActivity.getWindow().getAttributes();
			// 호스트 액티비티의 전체화면 여부를 따른다
			params.flags |= hostParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
					params.flags |= hostParams.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; 
					params.flags |= hostParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 노치 영역까지 레이아웃을 허용한다
					params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				}
				
				// 호스트 액티비티의 반투명 상태바/내비게이션바 설정을 따른다
				params.flags |= hostParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				params.flags |= hostParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			}
			else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int flag = U.resolveTransparentStatusBarFlag();
				if(flag !=0 )
					params.systemUiVisibility |= hostParams.systemUiVisibility & flag;
			}
			
		} else { // 액티비티 없이 오버레이 창으로 띄운다
			// An overlay window needs the overlay permission. The type changes at API 26.
			params.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		
		params.format = PixelFormat.TRANSLUCENT;
		// No window animation. The panel's own animations are used instead.
		params.windowAnimations = 0;
		
		WindowManager wm;
		if(hostActivity != null)
			wm = hostActivity.getWindowManager();
		else
			wm = (WindowManager) instance.getContext().getSystemService(Context.WINDOW_SERVICE);
		
		wm.addView(instance, params);
		
		instance.requestFocus();
		// Stays invisible until the panel has a size, so the enter animation starts from its first
		// frame.
		instance.setVisibility(View.INVISIBLE);
		
		instance.post(new Runnable() {
			@Override
			public void run() {
				// The popup was closed before its layout finished.
				if(instance == null) return;

				View panel = ((ViewGroup)instance).getChildAt(0);
				if(panel.getWidth() > 0) {
					instance.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(instance.getContext(), R.anim.l_kit_enter_popup_menu);
					panel.startAnimation(animation);
				} else { // 레이아웃이 끝날 때까지 다시 시도한다
					instance.post(this);
				}
			}
		});

	}
	
	public static void open(Context context, Activity hostActivity, View clickedView, CharSequence title, Object[] icons, CharSequence[] texts, CharSequence[] contextDescriptions, int colorFilter, int iconBackground, int iconPadding, boolean selectMode, int initialSelectedIndex, AdapterView.OnItemClickListener click, OnDismissListener onDismiss) {
		open(context, hostActivity, clickedView, title, icons, texts, contextDescriptions, colorFilter, iconBackground, iconPadding, ImageView.ScaleType.CENTER_INSIDE, selectMode, initialSelectedIndex, null, click, onDismiss);
	}
	
	/**
	 * onCreateView runs once for each new row view. onGetView runs on every bind, after the
	 * built-in binding, so it can override it.
	 */
	public interface AdapterCallback {
		public void onCreateView(View convertView);
		public void onGetView(View convertView, int position);
	}
	
	/**
	 * PopupMenu가 닫혀질 때의 콜백입니다.
	 */
	public interface OnDismissListener {
		/**
		 * PopupMenu가 닫혀질 때 호출됩니다.
		 */
		public void onDismiss();
	}
	
	/**
	 * In CHOICE_MODE_SINGLE the ListView checks rows that implement Checkable. This forwards that
	 * state to the row's radio button.
	 */
	private static class CheckableItemView extends FrameLayout implements Checkable {
		private RadioButton radioButton;

		public CheckableItemView(Context context) {
			super(context);
			inflate(context, R.layout.l_kit_item_icon_text, this);
			radioButton = findViewById(R.id.radioButton1);
		}

		@Override
		public boolean isChecked() {
			return radioButton.isChecked();
		}

		@Override
		public void setChecked(boolean checked) {
			radioButton.setChecked(checked);
		}

		@Override
		public void toggle() {
			radioButton.toggle();
		}
	}
}
