/*
 * Shows payment methods in one horizontal row, each with a flag and a payment icon, and marks the
 * selected one with an overlay. The constructor fixes item size and spacing in dp, whatever the
 * orientation. getCount resizes the GridView to fit exactly one column per item. A click on an
 * unselected item updates index, reports it through CallBack and redraws.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.List;

public class AdapterPaySelect extends BaseAdapter {
    private Context context;
    private List<PayNation.PaymentDTO> list;
    private GridView gridView;

    //记录位置
    private int index = 0;
    private CallBack callBack;

    private int viewWidth;//设置item 的宽度
    private int viewHeight;//设置item 的高度

    private int horizontalSpacing;//item间距

    public AdapterPaySelect(Context context, List<PayNation.PaymentDTO> list, GridView gridView, CallBack callBack) {
        this.context = context;
        this.list = list;
        this.gridView = gridView;
        this.callBack = callBack;

        horizontalSpacing = OtherUtils.dp2px(context, 3);
        viewHeight = OtherUtils.dp2px(context, 51);
        viewWidth = OtherUtils.dp2px(context, 102);

    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getCount() {
        // Covers items and the gaps between them, with no outer margin. For example, 3 items with
        // dp2px giving 306 and 9 px come to 918 + 18 = 936.
        int viewLine = (viewWidth * list.size()) + ((list.size() - 1) * horizontalSpacing);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(viewLine, viewHeight);

        // Width and column count are reset each time getCount runs, so the grid follows the
        // current list size.
        gridView.setLayoutParams(params);//设置gridView的宽度
        gridView.setNumColumns(list.size());//设置显示多少列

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
            view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_pay_select"), viewGroup, false);
            viewHolder.image_national_flag = view.findViewById(getResId("id", "image_national_flag"));
            viewHolder.image_pay = view.findViewById(getResId("id", "image_pay"));
            viewHolder.rl_pay_on = view.findViewById(getResId("id", "rl_pay_on"));
            viewHolder.rl_item_onclick = view.findViewById(getResId("id", "rl_item_onclick"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both images are reloaded on every bind so recycled rows show their new item.
        Glide.with(context).load(list.get(position).getNationalFlagImg()).into(viewHolder.image_national_flag);
        Glide.with(context).load(list.get(position).getPayImg()).into(viewHolder.image_pay);

        // Both branches set visibility because recycled rows may still show the previous overlay.
        if (index == position) {
            viewHolder.rl_pay_on.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_pay_on.setVisibility(View.GONE);
        }

        viewHolder.rl_item_onclick.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick(View v) {
                // Clicks on the already selected item are ignored, so the callback fires only on a
                // change.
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
        public ImageView image_national_flag;
        public ImageView image_pay;
        public RelativeLayout rl_pay_on;
        public RelativeLayout rl_item_onclick;
    }

    public int getResId(String defType, String resValue) {
        return FileUtil.getResIdFromFileName(context, defType, resValue);
    }

    public static abstract class CallBack {
        public abstract void onCut(int position);
    }
}
