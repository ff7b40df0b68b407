/*
 * Shows one row per payment entry, and each row holds only that entry's image, loaded with Glide
 * from the entry's image reference. The row layout and view id are looked up by name at runtime. A
 * holder is kept in each row's tag, so a recycled row skips both the inflation and the lookup.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.utils.FileUtil;

import java.util.List;

/**
 * 支付类型适配器
 */
public class AdapterPaySelectTwo extends BaseAdapter {

    private Context context;
    private List<PayNation.PaymentDTO> list;

    public AdapterPaySelectTwo(Context context, List<PayNation.PaymentDTO> list) {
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
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached through the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_pay_select_two_portrait"), parent, false);
            vh.img_wallet = (ImageView) convertView.findViewById(getResId("id", "img_wallet"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // This runs for both new and recycled rows, so a reused row always gets the current
        // entry's image in place of the previous one.
        Glide.with(context).load(list.get(position).getPayImg()).into(vh.img_wallet);

        return convertView;
    }

    /**
     * 获取资源Id
     */
    public int getResId(String resType, String resName) {
        return FileUtil.getResIdFromFileName(context, resType, resName);
    }


    public class ViewHolder {
        public ImageView img_wallet;
    }

}
