/*
 * Shows a single row of countries, each with a Glide-loaded flag and a name, and marks one at a
 * time with an underline view. The constructor reads the screen orientation once. In portrait
 * only, it fixes the screen width, item size and spacing. getCount then uses these to resize the
 * passed GridView to one column per item. A click stores the new position in index, reports it
 * through CallBack and redraws every row.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.List;

public class AdapterNation extends BaseAdapter {
    private Context context;
    private List<PayNation> list;
    private GridView gridView;

    //记录位置
    private int index = 0;
    private CallBack callBack;

    //是否是竖屏   true 竖屏     false 横屏
    private boolean portrait = true;

    /**
     * Stays 0 unless the device is in portrait when the adapter is built.
     */
    private int width = 0;//屏幕宽度
    private int viewWidth;//设置item 的宽度
    private int viewHeight;//设置item 的高度

    private int horizontalSpacing;//item间距

    /**
     * Total row width written by getCount and read by getView, so getView relies on getCount
     * having run first.
     */
    private int gridviewWidth = 0;

    public AdapterNation(Context context, List<PayNation> list, GridView gridView, CallBack callBack) {
        this.context = context;
        this.list = list;
        this.gridView = gridView;
        this.callBack = callBack;

        // Read only once. An undefined orientation leaves portrait at its default true, but width
        // stays 0.
        int ori = context.getResources().getConfiguration().orientation;//获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
        }

        // In landscape all three sizes stay 0, so getCount only sets the column count there.
        if (portrait) {
            horizontalSpacing = OtherUtils.dp2px(context, 3);
            viewHeight = OtherUtils.dp2px(context, 35);
            viewWidth = OtherUtils.dp2px(context, 100);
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
        // Item widths plus the gaps between them plus a 20 dp margin. For example, 4 items with
        // dp2px giving 300, 9 and 60 px come to 1200 + 27 + 60 = 1287.
        int viewLine = (viewWidth * list.size()) + ((list.size() - 1) * horizontalSpacing) + OtherUtils.dp2px(context, 20);
        gridviewWidth = viewLine;
        if (portrait) {
            LinearLayout.LayoutParams params;
            // On a 1080 px wide screen the 1287 px row width is kept, so the grid is wider than
            // the screen; otherwise the grid takes the screen width.
            if (width < viewLine) {//是我item的宽度高 gridview的宽度
                params = new LinearLayout.LayoutParams(viewLine, viewHeight);
            } else {//反之 就是gridview的宽度高  就设置他们的宽度相等
                params = new LinearLayout.LayoutParams(width, viewHeight);
            }

            gridView.setLayoutParams(params);//设置gridView的宽度
            gridView.setNumColumns(list.size());//设置显示多少列
        } else {
            gridView.setNumColumns(list.size());//设置显示多少列
        }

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
            view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_adapter_nation"), viewGroup, false);
            viewHolder.image_national_flag = view.findViewById(getResId("id", "image_national_flag"));
            viewHolder.tv_name = view.findViewById(getResId("id", "tv_name"));
            viewHolder.view_division = view.findViewById(getResId("id", "view_division"));
            viewHolder.li_click = view.findViewById(getResId("id", "li_click"));
            // Only freshly inflated rows get the fixed 100 by 35 dp size, and only when the row is
            // wider than the screen; recycled rows keep whatever they were given.
            if (portrait && width < gridviewWidth) {
                viewHolder.li_click.setLayoutParams(new RelativeLayout.LayoutParams(OtherUtils.dp2px(context, 100), OtherUtils.dp2px(context, 35)));
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Glide.with(context).load(list.get(position).getNationalFlagImg()).into(viewHolder.image_national_flag);
        viewHolder.tv_name.setText(list.get(position).getName());

        // Both branches set visibility because a recycled row may still show the previous row's
        // underline.
        if (index == position) {
            viewHolder.view_division.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view_division.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so the captured position matches the row's current
        // item.
        viewHolder.li_click.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick(View v) {
                // Runs even when this item is already selected. notifyDataSetChanged then redraws
                // all rows so only the new index keeps the underline.
                index = position;
                if (callBack != null) {
                    callBack.onCut(index);
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public class ViewHolder {
        private TextView tv_name;
        private View view_division;
        public ImageView image_national_flag;
        private LinearLayout li_click;
    }

    /**
     * Looks up ids by type and name through FileUtil instead of generated R fields.
     */
    public int getResId(String defType, String resValue) {
        return FileUtil.getResIdFromFileName(context, defType, resValue);
    }


    public static abstract class CallBack {
        public abstract void onCut(int position);
    }
}
