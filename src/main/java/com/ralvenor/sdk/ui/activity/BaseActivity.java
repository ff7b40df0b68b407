/*
 * Template base for the SDK's screens. onCreate first passes the launch Intent's extras to
 * initParam, then inflates the layout id from bindLayout and applies the window flags. It then
 * calls setContentView, initView, setListener and doBusiness in that order, so initView always
 * gets the inflated view. The full-screen and status-bar flags are read after initParam, so a
 * subclass can still switch them off from there. It also offers lookup of resources by name,
 * Intent helpers, a lazily built wait dialog that is closed on destroy, and hiding of the soft
 * keyboard when a touch lands outside the focused EditText.
 */
package com.ralvenor.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvenor.sdk.ui.view.SmallDialog;
import com.ralvenor.sdk.utils.FileUtil;

public abstract class BaseActivity extends Activity {

	/**
	 * 判断是否需要进行状态栏沉浸
	 */
	private boolean isSetStatusBar = true;
	private boolean mAllowFullScreen = true;
	/**
	 * 是否允许屏幕旋转
	 */
	private boolean isAllowScreenRoate = true;
	private View mContextView = null;
	// 日志tag
	protected final String TAG = BaseActivity.class.getSimpleName();
	protected SmallDialog dialog;
	public boolean keyDown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取Bundle
		initParam(getIntent().getExtras());

		// Inflated with a null parent, so the root element's layout_* attributes are not applied;
		// the view is attached later by setContentView.
		mContextView = LayoutInflater.from(this).inflate(bindLayout(), null);

		// requestWindowFeature must be called before setContentView, which is why this block runs
		// ahead of it.
		if (mAllowFullScreen) {
			// 要求无标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 声明全屏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The layout-fullscreen UI flag is set only from KitKat on; older versions get just
			// FLAG_FULLSCREEN.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			// From Android P on, content may extend into a display cutout along the short edges.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
			}
		}

		if (isSetStatusBar) {
			steepStatusBar();
		}

		setContentView(mContextView);

		initView(mContextView);

		setListener();

		doBusiness(this);

	}

	/**
	 * 是否设置全屏
	 * 
	 * @param allowFullScreen
	 */
	public void setAllowFullScreen(boolean allowFullScreen) {
		this.mAllowFullScreen = allowFullScreen;
	}

	/**
	 * Makes the status and navigation bars translucent on KitKat and later; earlier versions are
	 * left unchanged.
	 */
	private void steepStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	public void setScreenRoate(boolean allowscreenroate) {
		this.isAllowScreenRoate = allowscreenroate;
	}

	/**
	 * 绑定布局文件
	 */
	public abstract int bindLayout();

	/**
	 * 初始化控件
	 */
	public abstract void initView(View view);

	/**
	 * 逻辑处理
	 * 
	 */
	public abstract void doBusiness(Context mContext);

	/**
	 * 控件监听
	 * 
	 */
	public abstract void setListener();

	/**
	 * 获取参数
	 * 
	 * @param savedInstanceState
	 */
	public abstract void initParam(Bundle savedInstanceState);

	/**
	 * Lets subclasses resolve resources by type and name strings, for example ("layout",
	 * "ralvenor_activity_login").
	 */
	public int getResId(String fileType, String fileName) {
		return FileUtil.getResIdFromFileName(this, fileType, fileName);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * A null bundle skips putExtras, so the Intent carries no extras.
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public void setSteepStatusBar(boolean steepStatusBar) {
		this.isSetStatusBar = steepStatusBar;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The dialog is built once with the please_wait string and reused. closeDialog nulls it, so
	 * the next call builds a new one.
	 */
	protected void showDialog() {
		if (dialog == null) {
			dialog = new SmallDialog(this, getResources().getString(getResId("string", "please_wait")));
		}
		dialog.show();
	}

	/**
	 * Does nothing when no dialog exists, so onDestroy can call it whatever state the dialog is
	 * in.
	 */
	protected void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Runs only on ACTION_DOWN. The event is always passed on to super, so hiding the keyboard
	 * never consumes the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 拦截MotionEvent事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();// 获取当前获得焦点的View
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * bounds. Its window position is compared with the raw touch coordinates. Example: an EditText
	 * at (100, 200) sized 300x80 gives right 400 and bottom 280. A touch at (150, 250) is inside,
	 * so the result is false; one at (150, 400) returns true. The comparisons are strict, so a
	 * touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {// 判断得到的焦点控件是否包含EditText
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0],// 得到输入框在屏幕中上下左右的位置
			top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom) {
				// 点击位置在输入框中
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 */
	private void hideKeyboard(IBinder token) {
		// Without a window token there is nothing to hide from, so a null token does nothing.
		if (token != null) {
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		closeDialog();
	}

}
