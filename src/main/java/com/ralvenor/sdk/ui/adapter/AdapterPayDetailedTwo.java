/*
 * Lists price tiers in one portrait layout, each showing a goods name and currency with amount. At
 * most one tier is highlighted, with a different background, red text and a check image. Index
 * starts at -1, so nothing is highlighted until setState or a click sets it. No callback exists: a
 * click only updates Index and redraws, and callers read the choice through getState.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.utils.FileUtil;

import java.util.List;

public class AdapterPayDetailedTwo extends BaseAdapter {

    private Context context;
    private List<PayNation.PaymentDTO.PayStallDTO> list;
    //记录位置
    private int Index = -1;

    public void setState(int index) {
        this.Index = index;
    }

    public int getState() {
        return Index;
    }

    public AdapterPayDetailedTwo(Context context, List<PayNation.PaymentDTO.PayStallDTO> list) {
        this.context = context;
        this.list = list;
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
            view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_pay_detailed_two_portrait"), viewGroup, false);
            viewHolder.rl_background = view.findViewById(getResId("id", "rl_background"));
            viewHolder.tv_one = view.findViewById(getResId("id", "tv_one"));
            viewHolder.tv_two = view.findViewById(getResId("id", "tv_two"));
            viewHolder.image_gou = view.findViewById(getResId("id", "image_gou"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches restyle the background, both texts and the check so recycled rows drop old
        // highlights.
        if (position == Index) {
            viewHolder.rl_background.setBackground(context.getResources().getDrawable(getResId("drawable", "ralvenor_roundbackground_pitch_on_two")));
            viewHolder.tv_one.setTextColor(context.getResources().getColor(getResId("color", "ralvenor_text_color_fc4335")));
            viewHolder.tv_two.setTextColor(context.getResources().getColor(getResId("color", "ralvenor_text_color_fc4335")));
            viewHolder.image_gou.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_background.setBackground(context.getResources().getDrawable(getResId("drawable", "ralvenor_roundbackground_grey_f7")));
            viewHolder.tv_one.setTextColor(context.getResources().getColor(getResId("color", "ralvenor_text_color_333")));
            viewHolder.tv_two.setTextColor(context.getResources().getColor(getResId("color", "ralvenor_text_color_aaaaaa")));
            viewHolder.image_gou.setVisibility(View.GONE);
        }
        viewHolder.tv_one.setText(list.get(position).getGoodsName());
        // Currency, a space, then the amount.
        viewHolder.tv_two.setText(list.get(position).getCurrency() + " " + list.get(position).getMoney());

        // Rebound on each bind so the captured position follows the recycled row.
        viewHolder.rl_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs even when the tier is already selected, so the list is redrawn anyway.
                Index = position;
                notifyDataSetChanged();

            }
        });

        return view;
    }

    public class ViewHolder {
        public RelativeLayout rl_background;
        private TextView tv_one;
        private TextView tv_two;
        private ImageView image_gou;
    }

    public int getResId(String defType, String resValue) {
        return FileUtil.getResIdFromFileName(context, defType, resValue);
    }
}
