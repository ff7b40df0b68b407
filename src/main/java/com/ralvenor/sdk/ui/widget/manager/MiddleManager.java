/*
 * Switches screens inside one RelativeLayout, keeping one instance per screen class in a static
 * cache, a most-recent-first history of screen names and the current screen. setMiddle must be
 * called first: changeUI does nothing without it, and getContext, goBack and goRemove read it.
 * changeUI posts its work to the layout's message queue, stops the current screen, attaches the
 * new one and starts it, while goBack and goRemove take a screen out of both cache and history and
 * pick the new current screen from the history head.
 */
package com.ralvenor.sdk.ui.widget.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.MemoryManager;
import com.ralvenor.sdk.utils.SoftMap;
import com.ralvenor.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MiddleManager {
	private static MiddleManager middleManager=new MiddleManager();
	/**
	 * Keyed by simple class name, so two screen classes with the same simple name would share one
	 * entry.
	 */
	private static Map<String, BaseView> UICACHE;//UI缓存
	/**
	 * The head is the most recently added screen; a name appears at most once.
	 */
	private static LinkedList<String> history;//历史纪录
	private static BaseView currentUI=null; //当前的UI
	private RelativeLayout middle;
	static {
		// The cache type is chosen once, when the class is first loaded.
		if (MemoryManager.hasAcailMemory()) {
			UICACHE=new HashMap<>();
		}else{
			UICACHE=new SoftMap<>();
		}
		history=new LinkedList<>();
	}
	public static MiddleManager getInstance(){
		return middleManager;
	}
	public void setMiddle(RelativeLayout middle) {
		this.middle = middle;
	}

	public RelativeLayout getMiddle() {
		return middle;
	}


	public BaseView getCurrentUI(){
		return currentUI;
	}

	/**
	 * Returns null for a screen not in the cache.
	 */
	public BaseView getSpecifyUI(Class<? extends BaseView> UI){
		String name = UI.getSimpleName();
		return UICACHE.containsKey(name) ? UICACHE.get(name) : null;
	}

	/**
	 * 跳转UI界面
	 * @param clazz UI界面
	 * @param bundle 需要携带的数据
	 */
	public void changeUI(final Class<? extends BaseView> clazz, final Bundle bundle){
		if (middle == null){
			return;
		}
		// The switch runs later on the layout's thread, so code right after this call still sees
		// the old currentUI.
		middle.post(new Runnable() {
			@Override
			public void run() {
				// Asking for the screen already shown changes nothing, and the new bundle is not
				// applied.
				if (currentUI != null && currentUI.getClass() == clazz){
					//如果跳转界面就是当前界面，就直接返回
					return;
				}
				BaseView baseView = null;
				String UIName = clazz.getSimpleName();
				if (UICACHE.containsKey(UIName)) {
					baseView = UICACHE.get(UIName);
				}else{
					//new 出对应的UI界面
					try {
						// LoginSelectView is built with the service activity; other screens need a
						// public constructor taking a Context and get the layout's context. Any
						// failure leaves baseView null and ends in the exception below.
						if (UIName.equals("LoginSelectView")) {
							baseView = new LoginSelectView(TzService.getInstance().activity);
						}else{
							baseView=clazz.getConstructor(Context.class).newInstance(getContext());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (baseView == null){
					throw new RuntimeException("界面加载失败");
				}
				// The bundle is set before onStart so that onStart can read it.
				baseView.setBundle(bundle);

				//将当前UI预备消失
				if (currentUI != null){
					currentUI.onStop();
				}
				// The previous screen's view stays attached to middle; only goBack and goRemove
				// remove views. A cached screen that is still attached is moved to the top.
				View view = baseView.getChild();
				middle.removeView(view);
				middle.addView(view);
				baseView.onStart();
				UICACHE.put(UIName,baseView);
				currentUI=baseView;
				//将UI放入历史堆中
				if (!history.contains(UIName)){
					history.addFirst(UIName);
				}
			}
		});
	}
	public void changeUI(Class<? extends BaseView> clazz) {
		changeUI(clazz, null);
	}
	public Context getContext(){
		return middle.getContext();
	}

	/**
	 * Returns true when it handled back, either by closing the current screen's dialog or by
	 * removing the screen, and false when there is nothing to go back to.
	 */
	public boolean goBack(){
		//若当前UI为空，则说明没有其它的界面可以被退后
		if (currentUI == null){
			return false;
		}
		//若当前UI含有dialog，并且与其界面相关的dialog已经弹出来了，则首先将界面相关的dialog关闭
		if (currentUI.dialog != null && currentUI.dialog.isShowing()){
			currentUI.closeDialog();
			return true;
		}

		// With fewer than two entries only one screen remains, so the caller handles back.
		if (history.size() < 2){
			return false;
		}
		String currentName = history.getFirst();
		BaseView currentView = UICACHE.get(currentName);

		Animation goBackAmin = AnimationUtils.loadAnimation(getContext(),
				FileUtil.getResIdFromFileName(getContext(),"anim", "ia_view_goback"));
		currentView.getChild().startAnimation(goBackAmin);
		currentView.onStop();
		middle.removeView(currentView.getChild());
		//将当前UI信息移除缓存和历史堆
		currentName = history.removeFirst();
		UICACHE.remove(currentName);
		//显示出上一个UI
		BaseView lastView = UICACHE.get(history.getFirst());
		currentUI = lastView;
		if (lastView == null){
			((Activity)(getContext())).finish();
			ToastUtil.toastLongMessage(getContext().getApplicationContext(),getContext().getResources().getString(FileUtil.getResIdFromFileName(getContext(),"string","tz_yingyong_dineicun")));
			return true;
		}
		lastView.onStart();
		return true;
	}
	/**
	 * Removes a named screen from anywhere in history; unlike goBack, it does not call onStart on
	 * the screen that becomes current, which is whatever is now at the history head.
	 */
	public void goRemove(Class<? extends BaseView> clazz) {
		String currentName = clazz.getSimpleName();
		BaseView currentView = UICACHE.get(currentName);
		currentView.onStop();
		middle.removeView(currentView.getChild());
		//将当前UI信息移除缓存和历史堆
		history.remove(currentName);
		UICACHE.remove(currentName);
		//显示出上一个UI
		currentUI = UICACHE.get(history.getFirst());
	}

	//**********清理********************************************
	public void clearUI(){
		// The layout is kept, so changeUI still works afterwards; no screen gets onStop and no
		// view is removed from the layout.
		history.clear();
		currentUI = null;
		UICACHE.clear();
	}

	public void clear(){
		// Also drops the layout, so changeUI returns at once until setMiddle is called again.
		history.clear();
		currentUI = null;
		middle = null;
		UICACHE.clear();
	}
}
