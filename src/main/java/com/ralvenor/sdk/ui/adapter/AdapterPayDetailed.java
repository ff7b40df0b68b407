/*
 * Lists price tiers, each showing currency with amount and a goods name, and highlights the
 * selected tier. The constructor picks the portrait or landscape row layout from the orientation
 * at that moment. index holds the selection and starts at the first tier. A click on another tier
 * updates it, calls CallBack.onCut with the new position, and redraws. Highlighting swaps text
 * colors, a check image, the row background and the divider color.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.utils.FileUtil;

import java.util.List;

public class AdapterPayDetailed extends BaseAdapter {
    private List<PayNation.PaymentDTO.PayStallDTO> list;
    private Context context;
    /**
     * Selected position, first tier by default. setIndex itself does not redraw, so a shown list
     * also needs notifyDataSetChanged.
     */
    private int index = 0;
    private CallBack callBack;
    /**
     * Stays true for an undefined orientation, since only landscape sets it false.
     */
    private boolean portrait = true;//是否是竖屏   true 竖屏     false 横屏


    public AdapterPayDetailed(Context context, List<PayNation.PaymentDTO.PayStallDTO> list, CallBack callBack) {
        this.context = context;
        this.list = list;
        this.callBack = callBack;

        int ori = context.getResources().getConfiguration().orientation;//获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The layout is chosen only when a row is inflated, and both layouts must contain all
            // five ids looked up below.
            if (portrait) {
                view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_pay_detailed_portrait"), viewGroup, false);
            }else{
                view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_pay_detailed"), viewGroup, false);
            }
            viewHolder.tv_price = view.findViewById(getResId("id", "tv_price"));
            viewHolder.tv_goods_name = view.findViewById(getResId("id", "tv_goods_name"));
            viewHolder.image_pitch_on = view.findViewById(getResId("id", "image_pitch_on"));
            viewHolder.rl_item_onclick = view.findViewById(getResId("id", "rl_item_onclick"));
            viewHolder.view_division = view.findViewById(getResId("id", "view_division"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Currency, a space, then the amount; a currency of USD and money of 4.99 gives "USD
        // 4.99".
        viewHolder.tv_price.setText(list.get(position).getCurrency() + " " + list.get(position).getMoney());
        viewHolder.tv_goods_name.setText(list.get(position).getGoodsName());

        // Every styled property is set in both branches, because recycled rows keep the previous
        // row's colors, background and check image.
        if (index == position) {
            viewHolder.tv_price.setTextColor(context.getResources().getColor(getResId("color", "white")));
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(getResId("color", "white")));
            viewHolder.image_pitch_on.setVisibility(View.VISIBLE);
            viewHolder.rl_item_onclick.setBackground(context.getResources().getDrawable(getResId("drawable", "image_ralvenor_orange_btn_two")));
            viewHolder.view_division.setBackgroundColor(context.getResources().getColor(getResId("color", "white")));
        } else {
            viewHolder.tv_price.setTextColor(context.getResources().getColor(getResId("color", "ralvenor_pay_orange")));
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(getResId("color", "ralvenor_text_color_333")));
            viewHolder.image_pitch_on.setVisibility(View.GONE);
            viewHolder.rl_item_onclick.setBackground(context.getResources().getDrawable(getResId("drawable", "roundbackground_white_7")));
            viewHolder.view_division.setBackgroundColor(context.getResources().getColor(getResId("color", "ralvenor_pay_orange")));
        }

        // Rebound on every bind so the captured position matches the row's current tier.
        viewHolder.rl_item_onclick.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick(View v) {
                // Repeat clicks on the selected tier neither call back nor redraw.
                if (index != position) {
                    index = position;
                    if (callBack != null) {
                        callBack.onCut(index);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        public TextView tv_price;
        public TextView tv_goods_name;
        public ImageView image_pitch_on;
        public LinearLayout rl_item_onclick;
        public View view_division;
    }

    /**
     * Resource ids come from type and name through FileUtil.
     */
    public int getResId(String defType, String resValue) {
        return FileUtil.getResIdFromFileName(context, defType, resValue);
    }


    public static abstract class CallBack {
        public abstract void onCut(int position);
    }
}
