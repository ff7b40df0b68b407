/*
 * Shows the real-name dialog. initView inflates its layout, places a GameRemindView or a
 * UserRealNameView in the middle container depending on isRemind from the bundle, and shows it as
 * a non-cancelable dialog. The static open flag is set by each constructor and cleared when that
 * dialog is dismissed.
 */
package com.ralvenor.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.utils.FileUtil;

public class RealNameView extends View {

	private RelativeLayout re_middle;
	private LinearLayout liContainer;
	private Bundle bundles;
	/**
	 * Static, so any instance's constructor sets it and any dialog's dismissal clears it. All
	 * instances share the one value.
	 */
	public static boolean open = false;
	private boolean isRemind = false;
	public int getResId(String type,String name){
		return FileUtil.getResIdFromFileName(getContext(),type, name); 
	}
	public RealNameView(Context context, Bundle saveBundle) {
		super(context);
		this.bundles = saveBundle;	
		open = true;
		// isRemind stays false with a null bundle or no isRemind key, which selects the real-name
		// form.
		if (bundles!=null){
			if (bundles.containsKey("isRemind")){
				isRemind = bundles.getBoolean("isRemind");
			}
		}
		
	}
	public RealNameView(Context context) {
		super(context);
		open = true;
	}
	
	public void initView(Context context){
		int id = FileUtil.getResIdFromFileName(context, "layout", "ralvenor_real_name_dialog");
		View	view = LayoutInflater.from(context).inflate(id,null);
		Dialog dialog = new Dialog(context, FileUtil.getResIdFromFileName(context, "style", "tzDialogStyleReal"));
		//初始化一些view
		re_middle = (RelativeLayout)view.findViewById(getResId("id","ii_middle"));
		liContainer = (LinearLayout)view.findViewById(getResId("id","li_container"));
		
		
		if (isRemind){
			GameRemindView gameRemindView = new GameRemindView(context);
			gameRemindView.setBundle(bundles);
			gameRemindView.onStart();
			re_middle.addView(gameRemindView);
		}else{
			UserRealNameView realNameView = new UserRealNameView(context, dialog);
			realNameView.setBundle(bundles);
			realNameView.onStart();
			re_middle.addView(realNameView);

		}

		// Not cancelable, so back presses and outside taps do not close it. The dismiss listener
		// is attached after show but still fires on a later dismissal.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				open = false;
			}
		});
	}
	
	
}
