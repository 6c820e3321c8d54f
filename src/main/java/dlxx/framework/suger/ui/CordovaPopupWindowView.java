/*
 * Builds a drop-down menu popup from one inflated layout, showing or hiding each entry according
 * to static settings read from FusionField and FusionCode when it is constructed. Every enabled
 * entry reports clicks to the single listener passed in, so the caller tells entries apart by
 * view. Up to eight dynamic entries are filled from FusionField.cordova_app_map. The map's size
 * picks one of the chained showN methods, and each of those fills its entry through getMethodName
 * and getPictureDrawable. Each showN also writes the entry's method name back into a FusionField
 * field.
 */
package dlxx.framework.suger.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings are read only in the two-argument constructor, so changing FusionField afterwards does
 * not alter a popup that is already built.
 */
public class CordovaPopupWindowView extends PopupWindow {
	private TextView cordova_pop_menu_switch;// 用户切换
	private TextView cordova_pop_menu_refresh;// 刷新
	private TextView cordova_pop_menu_exit;// 退出
	private TextView cordova_pop_menu_loginout;// 注销

	// 后退和前进功能
	private TextView cordova_pop_menu_goback;
	private TextView cordova_pop_menu_forward;
	
	/**
	 * Entries 1 to 3 are fixed entries enabled by FusionField.cordova_app_menuN, entries 4 to 11
	 * are the dynamic entries filled from cordova_app_map, and entry 12 is bound to the
	 * screen_locked views and enabled by FusionCode.IS_CAN_OVERTURN.
	 */
	private TextView cordova_pop_menu_app1;
	private TextView cordova_pop_menu_app2;
	private TextView cordova_pop_menu_app3;
	private TextView cordova_pop_menu_app4;
	private TextView cordova_pop_menu_app5;
	private TextView cordova_pop_menu_app6;
	private TextView cordova_pop_menu_app7;
	private TextView cordova_pop_menu_app8;
	private TextView cordova_pop_menu_app9;
	private TextView cordova_pop_menu_app10;
	private TextView cordova_pop_menu_app11;
	private TextView cordova_pop_menu_app12;

	
	// 用户切换标识
	private View cordova_pop_line_switch;
	//锁定解锁
	private View cordova_pop_line_app12;
	// 后退和前进标识
	private View cordova_pop_line_goback;
	private View cordova_pop_line_forward;
	
	/**
	 * Divider views paired with the entries above; the constructor and showN methods show or hide
	 * each one together with its entry.
	 */
	private View cordova_pop_line_app1;
	private View cordova_pop_line_app2;
	private View cordova_pop_line_app3;
	private View cordova_pop_line_app4;
	private View cordova_pop_line_app5;
	private View cordova_pop_line_app6;
	private View cordova_pop_line_app7;
	private View cordova_pop_line_app8;
	private View cordova_pop_line_app9;
	private View cordova_pop_line_app10;
	private View cordova_pop_line_app11;
	// 注销标识
	private View cordova_pop_line_loginout;
	/**
	 * Root of the inflated layout; it becomes the popup's content view at the end of the
	 * constructor.
	 */
	private View view;
	/**
	 * Scratch holder reused by each showN for the icon it is building; it is replaced on every
	 * call.
	 */
	private Drawable drawable;
	/**
	 * Display text passed from getPictureDrawable to the showN that called it; it is overwritten
	 * on every call, so each showN reads it right after getPictureDrawable and before the next
	 * entry is built.
	 */
	private String menuText;
	private ToastUtil toastUtil;

	/**
	 * Gives callers the entry-12 (lock) view so they can change it after construction; returns
	 * null for a popup made with the one-argument constructor, which never inflates the layout.
	 */
	public TextView getLockedTextView(){
		return cordova_pop_menu_app12;
	}

	/**
	 * Leaves the popup without content: no layout is inflated and every view field stays null.
	 */
	public CordovaPopupWindowView(Context context) {
		super(context);
	}

	/**
	 * The layout is inflated with a null parent, so the root's layout_ attributes are not applied;
	 * the WRAP_CONTENT size set near the end of this constructor decides the popup's size.
	 */
	public CordovaPopupWindowView(Context context, View.OnClickListener itemclickListener) {
		super(context);
		toastUtil = new ToastUtil(context);
		view = LayoutInflater.from(context).inflate(R.layout.cordova_pop_menu, null);
		// 用户切换区域
		cordova_pop_menu_switch = (TextView) view.findViewById(R.id.cordova_pop_menu_switch);
		cordova_pop_line_switch = view.findViewById(R.id.cordova_pop_line_switch);
		
		// Only when enabled does the user-switch entry get its text size, pressed background and
		// listener; when disabled, it and its divider become GONE rather than INVISIBLE, so they
		// take no space.
		if (FusionField.cordova_userSwitch) {
			cordova_pop_menu_switch.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
			cordova_pop_menu_switch.setBackgroundResource(R.drawable.im_pop_menu_item);
			cordova_pop_menu_switch.setOnClickListener(itemclickListener);
		} else {
			cordova_pop_menu_switch.setVisibility(View.GONE);
			cordova_pop_line_switch.setVisibility(View.GONE);
		}
		
		//前进和后退区域
		cordova_pop_menu_forward = (TextView) view.findViewById(R.id.cordova_pop_menu_forward);
		cordova_pop_line_forward = view.findViewById(R.id.cordova_pop_line_forward);
		cordova_pop_menu_goback = (TextView) view.findViewById(R.id.cordova_pop_menu_goback);
		cordova_pop_line_goback = view.findViewById(R.id.cordova_pop_line_goback);
		//注销登陆
		cordova_pop_menu_loginout = (TextView) view.findViewById(R.id.cordova_pop_menu_screen_logout);
		cordova_pop_line_loginout = view.findViewById(R.id.cordova_pop_line_screen_logout);
		
		// Forward, back and logout always get the listener, and their visibility is left as the
		// layout defines it.
		cordova_pop_menu_forward.setOnClickListener(itemclickListener);
		cordova_pop_menu_goback.setOnClickListener(itemclickListener);
		cordova_pop_menu_loginout.setOnClickListener(itemclickListener);
		
		// app应用1
		cordova_pop_line_app1 = view.findViewById(R.id.cordova_pop_line_app1);
		cordova_pop_menu_app1 = (TextView) view.findViewById(R.id.cordova_pop_menu_app1);
		// Only the value 1 enables a fixed entry, and its title comes straight from the matching
		// FusionField title; any other value hides the entry and its divider. Entries 2 and 3
		// follow the same rule.
		if (FusionField.cordova_app_menu1 == 1) {
			cordova_pop_line_app1.setVisibility(View.VISIBLE);
			cordova_pop_menu_app1.setText(FusionField.cordova_app_title1);
			cordova_pop_menu_app1.setOnClickListener(itemclickListener);
			cordova_pop_menu_app1.setVisibility(View.VISIBLE);
		} else {
			cordova_pop_line_app1.setVisibility(View.GONE);
			cordova_pop_menu_app1.setVisibility(View.GONE);
		}

		// app应用2
		cordova_pop_line_app2 = view.findViewById(R.id.cordova_pop_line_app2);
		cordova_pop_menu_app2 = (TextView) view.findViewById(R.id.cordova_pop_menu_app2);
		if (FusionField.cordova_app_menu2 == 1) {
			cordova_pop_line_app2.setVisibility(View.VISIBLE);
			cordova_pop_menu_app2.setText(FusionField.cordova_app_title2);
			cordova_pop_menu_app2.setOnClickListener(itemclickListener);
			cordova_pop_menu_app2.setVisibility(View.VISIBLE);
		} else {
			cordova_pop_line_app2.setVisibility(View.GONE);
			cordova_pop_menu_app2.setVisibility(View.GONE);
		}

		// app应用3
		cordova_pop_line_app3 = view.findViewById(R.id.cordova_pop_line_app3);
		cordova_pop_menu_app3 = (TextView) view.findViewById(R.id.cordova_pop_menu_app3);
		if (FusionField.cordova_app_menu3 == 1) {
			cordova_pop_line_app3.setVisibility(View.VISIBLE);
			cordova_pop_menu_app3.setText(FusionField.cordova_app_title3);
			cordova_pop_menu_app3.setOnClickListener(itemclickListener);
			cordova_pop_menu_app3.setVisibility(View.VISIBLE);
		} else {
			cordova_pop_line_app3.setVisibility(View.GONE);
			cordova_pop_menu_app3.setVisibility(View.GONE);
		}
		// app应用12
		cordova_pop_line_app12 = view.findViewById(R.id.cordova_pop_line_screen_locked);
		cordova_pop_menu_app12 = (TextView) view.findViewById(R.id.cordova_pop_menu_screen_locked);
		// The icon is set before the IS_CAN_OVERTURN check, so the view has it whether or not the
		// entry is shown.
		cordova_pop_menu_app12.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cordova_goback_default, 0, 0, 0);
		if (FusionCode.IS_CAN_OVERTURN) {
			cordova_pop_line_app12.setVisibility(View.VISIBLE);
			cordova_pop_menu_app12.setVisibility(View.VISIBLE);
			cordova_pop_menu_app12.setOnClickListener(itemclickListener);
		} else {
			cordova_pop_line_app12.setVisibility(View.GONE);
			cordova_pop_menu_app12.setVisibility(View.GONE);
		}
		//******************* app动态应用4-11 start***********************************************
		// app应用4
		cordova_pop_line_app4 = view.findViewById(R.id.cordova_pop_line_app4);
		cordova_pop_menu_app4 = (TextView) view.findViewById(R.id.cordova_pop_menu_app4);
		// app应用5
		cordova_pop_line_app5 = view.findViewById(R.id.cordova_pop_line_app5);
		cordova_pop_menu_app5 = (TextView) view.findViewById(R.id.cordova_pop_menu_app5);
		// app应用6
		cordova_pop_line_app6 = view.findViewById(R.id.cordova_pop_line_app6);
		cordova_pop_menu_app6 = (TextView) view.findViewById(R.id.cordova_pop_menu_app6);
		// app应用7
		cordova_pop_line_app7 = view.findViewById(R.id.cordova_pop_line_app7);
		cordova_pop_menu_app7 = (TextView) view.findViewById(R.id.cordova_pop_menu_app7);
		// app应用8
		cordova_pop_line_app8 = view.findViewById(R.id.cordova_pop_line_app8);
		cordova_pop_menu_app8 = (TextView) view.findViewById(R.id.cordova_pop_menu_app8);
		// app应用9
		cordova_pop_line_app9 = view.findViewById(R.id.cordova_pop_line_app9);
		cordova_pop_menu_app9 = (TextView) view.findViewById(R.id.cordova_pop_menu_app9);
		// app应用10
		cordova_pop_line_app10 = view.findViewById(R.id.cordova_pop_line_app10);
		cordova_pop_menu_app10 = (TextView) view.findViewById(R.id.cordova_pop_menu_app10);
		// app应用11
		cordova_pop_line_app11 = view.findViewById(R.id.cordova_pop_line_app11);
		cordova_pop_menu_app11 = (TextView) view.findViewById(R.id.cordova_pop_menu_app11);
		// The map's size picks the deepest showN to call, and each showN first calls the one below
		// it, so a size of k fills entries 4 through 3+k. Example: size 3 calls show6, which calls
		// show5, which calls show4, filling entries 4, 5 and 6 from keys yd_app_p1.png to
		// yd_app_p3.png. A size of 0 or above 8 fills none, and entries that are not filled keep
		// the visibility the layout gives them.
		if (FusionField.cordova_app_map.size() >= 1) {
			switch (FusionField.cordova_app_map.size()) {
			case 1:
				show4(itemclickListener);
				break;
			case 2:
				show5(itemclickListener);
				break;
			case 3:
				show6(itemclickListener);
				break;
			case 4:
				show7(itemclickListener);
				break;
			case 5:
				show8(itemclickListener);
				break;
			case 6:
				show9(itemclickListener);
				break;
			case 7:
				show10(itemclickListener);
				break;
			case 8:
				show11(itemclickListener);
				break;
			default:
				break;
			}
		}
		// 刷新区域
		cordova_pop_menu_refresh = (TextView) view.findViewById(R.id.cordova_pop_menu_refresh);
		cordova_pop_menu_exit = (TextView) view.findViewById(R.id.cordova_pop_menu_exit);
		// Refresh and exit are wired whatever the settings.
		cordova_pop_menu_refresh.setOnClickListener(itemclickListener);
		cordova_pop_menu_exit.setOnClickListener(itemclickListener);

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		layout.setBackgroundResource(R.drawable.im_pop_menu);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so the popup does not take key focus from the window beneath it.
		setFocusable(false);
		setAnimationStyle(R.style.popupAnimation);
		// A transparent but non-null background is what lets the outside-touch setting below
		// dismiss the popup on older platform versions.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}

	/**
	 * @pictureName 获取自定义功能菜单名称
	 * 
	 * */
	private String getMethodName(String pictureName) {
		// Returns item 2 of the map entry under pictureName, or the default text when the entry is
		// missing or that item is empty. A missing entry also shows a toast; because each showN
		// calls this and getPictureDrawable with the same key, a missing key produces two toasts.
		// An entry list with fewer than three items makes get(2) throw.
		String mMethodName;
		ArrayList<String> menu = FusionField.cordova_app_map.get(pictureName);
		if (menu != null) {
			mMethodName = menu.get(2);
			if (TextUtils.isEmpty(mMethodName)) {
				mMethodName = "自定义";
			}
		} else {
			mMethodName = "自定义";
			toastUtil.showToastMessage("自定义图片名称不符合规范!", Toast.LENGTH_SHORT);
		}
		return mMethodName;
	}

	/**
	 * @pictureName 应用的图片资源名字
	 * 
	 * */
	private Drawable getPictureDrawable(String pictureName) {
		// Looks up the same map entry as getMethodName. Item 0 is the picture file name, which
		// getPictureDir turns into a path, and item 1 becomes menuText, falling back to the
		// default text when it is empty or the entry is missing. The icon is decoded from that
		// file if it exists, otherwise from the bundled cordova_app_default resource. A missing
		// entry leaves the path empty, which never exists, so it also gets the default icon.
		Bitmap thumb;
		String mPictureName = "";
		ArrayList<String> menu = FusionField.cordova_app_map.get(pictureName);
		if (menu != null) {
			mPictureName = menu.get(0);
			mPictureName = getPictureDir(mPictureName);
			
			menuText = menu.get(1);
			if (TextUtils.isEmpty(menuText)) {
				menuText = "自定义";
			}
		} else {
			menuText = "自定义";
			toastUtil.showToastMessage("自定义图片名称不符合规范!", Toast.LENGTH_SHORT);
		}
		File mfile = new File(mPictureName);
		if(mfile.exists()){
			thumb = BitmapFactory.decodeFile(mPictureName);
		}else{
			thumb = BitmapFactory.decodeResource(FusionField.mAppContext.getResources(), R.drawable.cordova_app_default);
		}
		return new BitmapDrawable(thumb);
	}
	
	/**
	 * Prefixes the name with localAppPath and an images folder; with localAppPath empty, "a.png"
	 * becomes "/images/a.png", and the log line prints an empty path.
	 */
	private String getPictureDir(String pictureName) {
		String localAppPath = "";
		Logger.d("CordovaPopupWindowView", "judgeDir path : " + localAppPath);
		return localAppPath + "/images/" + pictureName;
	}
	//******************* app动态应用4-11 start***********************************************
	@SuppressWarnings("deprecation")
	private void show4(View.OnClickListener itemclickListener) {
		// Fills the first dynamic entry from the key yd_app_p1.png and stores its method name in
		// FusionField.cordova_app_method4. getPictureDrawable must run before setText because it
		// is what sets menuText. setBounds must run before setCompoundDrawables, which draws the
		// icon at the bounds already on the drawable; without them the icon has zero size.
		cordova_pop_line_app4.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method4 = getMethodName("yd_app_p1.png");
		drawable = getPictureDrawable("yd_app_p1.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app4.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app4.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app4.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app4.setText(menuText);
		cordova_pop_menu_app4.setOnClickListener(itemclickListener);
		cordova_pop_menu_app4.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds entry 4 first through show4, then entry 5 from key yd_app_p2.png in the same way.
	 * Each later showN repeats this pattern one step higher, so the chain always fills entries in
	 * order starting from 4.
	 */
	private void show5(View.OnClickListener itemclickListener) {
		show4(itemclickListener);
		cordova_pop_line_app5.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method5 = getMethodName("yd_app_p2.png");
		drawable = getPictureDrawable("yd_app_p2.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app5.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app5.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app5.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app5.setText(menuText);
		cordova_pop_menu_app5.setOnClickListener(itemclickListener);
		cordova_pop_menu_app5.setVisibility(View.VISIBLE);
	}

	private void show6(View.OnClickListener itemclickListener) {
		show5(itemclickListener);
		cordova_pop_line_app6.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method6 = getMethodName("yd_app_p3.png");
		drawable = getPictureDrawable("yd_app_p3.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app6.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app6.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app6.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app6.setText(menuText);
		cordova_pop_menu_app6.setOnClickListener(itemclickListener);
		cordova_pop_menu_app6.setVisibility(View.VISIBLE);
	}

	private void show7(View.OnClickListener itemclickListener) {
		show6(itemclickListener);
		cordova_pop_line_app7.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method7 = getMethodName("yd_app_p4.png");
		drawable = getPictureDrawable("yd_app_p4.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app7.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app7.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app7.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app7.setText(menuText);
		cordova_pop_menu_app7.setOnClickListener(itemclickListener);
		cordova_pop_menu_app7.setVisibility(View.VISIBLE);
	}

	private void show8(View.OnClickListener itemclickListener) {
		show7(itemclickListener);
		cordova_pop_line_app8.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method8 = getMethodName("yd_app_p5.png");
		drawable = getPictureDrawable("yd_app_p5.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app8.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app8.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app8.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app8.setText(menuText);
		cordova_pop_menu_app8.setOnClickListener(itemclickListener);
		cordova_pop_menu_app8.setVisibility(View.VISIBLE);
	}

	private void show9(View.OnClickListener itemclickListener) {
		show8(itemclickListener);
		cordova_pop_line_app9.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method9 = getMethodName("yd_app_p6.png");
		drawable = getPictureDrawable("yd_app_p6.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app9.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app9.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app9.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app9.setText(menuText);
		cordova_pop_menu_app9.setOnClickListener(itemclickListener);
		cordova_pop_menu_app9.setVisibility(View.VISIBLE);
	}

	private void show10(View.OnClickListener itemclickListener) {
		show9(itemclickListener);
		cordova_pop_line_app10.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method10 = getMethodName("yd_app_p7.png");
		drawable = getPictureDrawable("yd_app_p7.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app10.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app10.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app10.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app10.setText(menuText);
		cordova_pop_menu_app10.setOnClickListener(itemclickListener);
		cordova_pop_menu_app10.setVisibility(View.VISIBLE);
	}

	/**
	 * Top of the chain: by the time entry 11 is filled from key yd_app_p8.png, show10 and the
	 * methods below it have filled entries 4 to 10. Any of the eight keys missing from
	 * cordova_app_map gives that entry the default text and icon.
	 */
	private void show11(View.OnClickListener itemclickListener) {
		show10(itemclickListener);
		cordova_pop_line_app11.setVisibility(View.VISIBLE);
		FusionField.cordova_app_method11 = getMethodName("yd_app_p8.png");
		drawable = getPictureDrawable("yd_app_p8.png");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		cordova_pop_menu_app11.setCompoundDrawables(drawable, null, null, null);
		cordova_pop_menu_app11.setTextSize(TypedValue.COMPLEX_UNIT_PX, FusionField.mAppContext.getResources()
				.getDimension(R.dimen.cordova_pop_menu_text_size));
		cordova_pop_menu_app11.setBackgroundResource(R.drawable.im_pop_menu_item);
		cordova_pop_menu_app11.setText(menuText);
		cordova_pop_menu_app11.setOnClickListener(itemclickListener);
		cordova_pop_menu_app11.setVisibility(View.VISIBLE);
	}
	//******************* app动态应用4-11 end***********************************************
}
