/*
 * Binds each country to a row showing its Glide-loaded flag and its name, with no selection or
 * click handling. Each row view is inflated once and its children are cached in a ViewHolder kept
 * as the view's tag. Recycled rows therefore only rebind the image and the text.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.utils.FileUtil;

import java.util.List;

public class AdapterNationTwo extends BaseAdapter {
    private Context context;
    private List<PayNation> list;

    public AdapterNationTwo(Context context, List<PayNation> list) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_nation_new"), viewGroup, false);
            viewHolder.iv_zhu_nation = view.findViewById(getResId("id", "iv_zhu_nation"));
            viewHolder.tv_zhu_nation = view.findViewById(getResId("id", "tv_zhu_nation"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Runs on every bind, so a recycled row's image request is replaced by the one for its new
        // position.
        Glide.with(context).load(list.get(position).getNationalFlagImg()).into(viewHolder.iv_zhu_nation);
        viewHolder.tv_zhu_nation.setText(list.get(position).getName());

        return view;
    }

    public class ViewHolder {
        private TextView tv_zhu_nation;
        public ImageView iv_zhu_nation;
    }

    /**
     * Resolves resource ids by type and name through FileUtil instead of R fields.
     */
    public int getResId(String defType, String resValue) {
        return FileUtil.getResIdFromFileName(context, defType, resValue);
    }
}
