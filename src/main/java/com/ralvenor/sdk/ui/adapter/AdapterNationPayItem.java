/*
 * Lists payment methods, each with a Glide-loaded icon and a message. The row whose payId and name
 * both match the stored selection is marked. setState sets that selection from outside. A click on
 * a different method replaces it, passes the new id, name and item to CallBack, and redraws the
 * list.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.utils.FileUtil;

import java.util.List;

public class AdapterNationPayItem extends BaseAdapter {
    private Context context;
    private List<PayNation.PaymentDTO> list;
    private GridView gridView;
    /**
     * Together with name, identifies the selected method. setState must give both non-null values
     * before any row is bound, since getView calls equals on them.
     */
    private String payId;
    private String name;
    private CallBack callBack;

    public AdapterNationPayItem(Context context, List<PayNation.PaymentDTO> list, GridView gridView, CallBack callBack) {
        this.context = context;
        this.list = list;
        this.gridView = gridView;
        this.callBack = callBack;
    }

    public void setState(String payId, String name) {
        this.payId = payId;
        this.name = name;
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
            view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_nation_pay_item"), viewGroup, false);
            viewHolder.image_pay = view.findViewById(getResId("id", "image_pay"));
            viewHolder.tv_pay_id = view.findViewById(getResId("id", "tv_pay_id"));
            viewHolder.rl_pitch_on = view.findViewById(getResId("id", "rl_pitch_on"));
            viewHolder.rl_item_onclick = view.findViewById(getResId("id", "rl_item_onclick"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Glide.with(context).load(list.get(position).getPayImg()).into(viewHolder.image_pay);
        viewHolder.tv_pay_id.setText(list.get(position).getPayMsg());
        // Matching on id and name together lets two methods that share an id still be told apart.
        if (payId.equals(list.get(position).getPayId()) && name.equals(list.get(position).getName())) {
            viewHolder.rl_pitch_on.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_pitch_on.setVisibility(View.GONE);
        }

        // Set again on every bind so the captured position follows the recycled row's current
        // item.
        viewHolder.rl_item_onclick.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick(View v) {
                // A click on the already marked method does nothing, so the callback fires only on
                // a real change.
                if (!payId.equals(list.get(position).getPayId()) || !name.equals(list.get(position).getName())) {
                    // Stored before the callback and the redraw so the marker moves to the clicked
                    // item.
                    payId = list.get(position).getPayId();
                    name = list.get(position).getName();
                    if (callBack != null) {
                        callBack.onCut(payId, name, list.get(position));
                    }
                    notifyDataSetChanged();
                }
            }
        });


        return view;
    }

    public class ViewHolder {
        public ImageView image_pay;
        private TextView tv_pay_id;
        public RelativeLayout rl_pitch_on;
        public RelativeLayout rl_item_onclick;
    }

    /**
     * Resource ids come from type and name through FileUtil rather than R fields.
     */
    public int getResId(String defType, String resValue) {
        return FileUtil.getResIdFromFileName(context, defType, resValue);
    }

    public static abstract class CallBack {
        public abstract void onCut(String payId, String payName, PayNation.PaymentDTO dto);
    }
}
