/*
 * Builds a contact panel from the kf_detail array in Global, adding one block per entry with an
 * icon, a "key：value" line and a button that copies the value to the clipboard. bindView inflates
 * a portrait or landscape layout and appends the blocks to its input container. setListener wires
 * the back icon to MiddleManager.goBack, so it needs bindView to have run first. When the tapped
 * entry's key is "FB" and Global holds a non-empty fb_kf link, the copy also opens that link.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.view.MyButton;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.ToastUtil;

import org.json.JSONArray;

public class KefuView extends BaseView {
    private ImageView iv_back;
    private LinearLayout input;
    /**
     * Width in dp shared by each block, its button row and the button itself; both orientations
     * set it to 280.
     */
    private int width = 0;

    public KefuView(Context context) {
        super(context);
    }

    public KefuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KefuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
    }

    @Override
    public void bindView() {
        // Orientation only selects which layout is inflated. The generated blocks are the same
        // either way.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = 280;
            // The layout is inflated into this view, and the root is kept in showInMiddle.
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_kefu_portrait"), this);
        }else {
            width = 280;
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_kefu"), this);
        }
        iv_back = (ImageView)findViewById(getResId("id","iv_back"));
        input = (LinearLayout)findViewById(getResId("id","input"));
        final JSONArray kf_detail = Global.getInstance().getKf_detail();
        // Nothing is built when the array is empty or its first element reads as an empty string;
        // the panel then shows only the inflated layout.
        if (kf_detail.length() > 0 && kf_detail.optString(0).length() > 0){
            for (int i = 0; i < kf_detail.length(); i++){
                LinearLayout li_one = new LinearLayout(context);
                li_one.setGravity(Gravity.CENTER);
                li_one.setOrientation(LinearLayout.VERTICAL);
                // Each block is 280 dp by 123 dp, converted to pixels for the device density by
                // dp2px.
                RelativeLayout.LayoutParams one = new RelativeLayout.LayoutParams(OtherUtils.dp2px(context,width), OtherUtils.dp2px(context,123));
                // Only blocks after the first get an 8 dp top gap, so three entries get top
                // margins of 0, 8 and 8 dp.
                if (i > 0){
                    one.setMargins(0,OtherUtils.dp2px(context,8),0,0);
                }
                li_one.setLayoutParams(one);

                LinearLayout li_two = new LinearLayout(context);
                li_two.setGravity(Gravity.CENTER);
                li_two.setOrientation(LinearLayout.HORIZONTAL);
                li_two.setBackground(getResources().getDrawable(getResId("drawable","ralvenor_roundbackground_grey")));
                // The grey row fills the block width, is 44 dp tall and leaves 8 dp below it,
                // above the button row.
                LinearLayout.LayoutParams two = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dp2px(context,44));
                two.setMargins(0,0,0,OtherUtils.dp2px(context,8));
                li_two.setLayoutParams(two);

                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams three = new LinearLayout.LayoutParams(OtherUtils.dp2px(context,30), OtherUtils.dp2px(context,34));
                three.setMargins(0,0,OtherUtils.dp2px(context,8),0);
                iv.setLayoutParams(three);
                iv.setImageDrawable(getResources().getDrawable(getResId("drawable","image_facebook_icon_two")));
                li_two.addView(iv);

                TextView tv = new TextView(context);
                // The text is capped at 200 dp on one line and ellipsized at the end, so a long
                // value is cut short on screen while the button still copies it in full.
                tv.setMaxWidth(OtherUtils.dp2px(context,200));
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                // optString gives "" for a missing "value", which is what would then be copied.
                // The value is captured as final so the click listener below can use it.
                final String value = kf_detail.optJSONObject(i).optString("value");
                // A full-width colon joins the key and the value.
                tv.setText(kf_detail.optJSONObject(i).optString("key")+"："+value);
                tv.setTextSize(13);
                tv.setTextColor(Color.parseColor("#FF000000"));
                LinearLayout.LayoutParams four = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(four);
                li_two.addView(tv);
                li_one.addView(li_two);

                LinearLayout li_three = new LinearLayout(context);
                li_three.setGravity(Gravity.CENTER);
                li_three.setOrientation(LinearLayout.VERTICAL);
                // The button row is 44 dp tall, with 25 dp above it separating it from the text
                // row.
                RelativeLayout.LayoutParams five = new RelativeLayout.LayoutParams(OtherUtils.dp2px(context,width), OtherUtils.dp2px(context,44));
                five.setMargins(0,OtherUtils.dp2px(context,25),0,0);
                li_three.setLayoutParams(five);

                // The same pixel size goes to the MyButton constructor and to setWidth and
                // setHeight.
                final MyButton btn = new MyButton(context, OtherUtils.dp2px(context, width), OtherUtils.dp2px(context, 44),true);
                btn.setWidth(OtherUtils.dp2px(context,width));
                btn.setHeight(OtherUtils.dp2px(context,44));
                btn.setBackground(getResources().getDrawable(getResId("drawable","ralvenor_roundbackground_red")));
                btn.setText(getResources().getString(getResId("string","tz_copy")));
                btn.setTextColor(Color.parseColor("#ffffffff"));
                btn.setTextSize(14);
                // The loop index is captured so the listener re-reads the key of its own entry
                // when tapped.
                final int position = i;
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The entry's value is put on the primary clip under the label "Label",
                        // and a success toast follows.
                        ClipboardManager cmb = (ClipboardManager) (KefuView.this.context.getSystemService(Context.CLIPBOARD_SERVICE));
                        ClipData clipData = ClipData.newPlainText("Label", value);
                        cmb.setPrimaryClip(clipData);
                        ToastUtil.toastLongMessage(context,getResources().getString(getResId("string","tz_copied_success")));
                        // The match on "FB" is exact and case-sensitive. Only then, with a
                        // non-empty fb_kf, is that string parsed as a URI and opened with
                        // ACTION_VIEW; every other case just logs the current fb_kf.
                        if (kf_detail.optJSONObject(position).optString("key").equals("FB") && !TextUtils.isEmpty(Global.getInstance().getFb_kf())){
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(Global.getInstance().getFb_kf()));
                            context.startActivity(intent);
                        }else {
                            Log.v("ralvenorSdk","没配置好："+ Global.getInstance().getFb_kf());
                        }
                    }
                });
                li_three.addView(btn);
                li_one.addView(li_three);
                // Blocks are appended to input in array order.
                input.addView(li_one);
            }
        }
    }

    @Override
    public void setListener() {
        // iv_back is assigned in bindView, which must therefore run before this.
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MiddleManager.getInstance().goBack();
            }
        });
    }

    @Override
    public void onStart() {
        // Visibility is delegated to BaseView's show and hide.
        show();
    }

    @Override
    public void onStop() {
        hide();
    }

    /**
     * Replaces the view's layout params outright, dropping any existing width, height or margins.
     * The new MATCH_PARENT by WRAP_CONTENT params are LinearLayout ones, which only make sense under
     * a LinearLayout parent.
     */
    public void setTopMargin(final View view, final int topMargin) {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,topMargin, 0, 0);
        view.setLayoutParams(params);
    }

    @Override
    public void setFind() {

    }
}
