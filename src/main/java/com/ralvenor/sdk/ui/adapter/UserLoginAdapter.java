/*
 * Renders saved login records as rows. Each row shows an icon for the kind of login, a display
 * name, a relative login time, and a marker that appears only on the most recent login. The row
 * layout is picked by screen orientation when a row is first inflated. A recycled row keeps the
 * layout it was created with, even after the orientation changes.
 */
package com.ralvenor.sdk.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.TimeHelper;

import java.util.List;

public class UserLoginAdapter extends BaseAdapter {
    private Context context;
    private List<LoginInfo> loginInfos;

    public UserLoginAdapter(Context context, List<LoginInfo> loginInfos) {
        this.context = context;
        this.loginInfos = loginInfos;
    }

    @Override
    public int getCount() {
        return loginInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return loginInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is discarded when a row is recycled, because the one stored in the row's tag
        // replaces it below.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {

            //获取当前屏幕的方向
            int screenOrientation = context.getResources().getConfiguration().orientation;
            //如果是 竖屏
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {

                convertView = View.inflate(parent.getContext(), FileUtil.getResIdFromFileName(context, "layout", "ralvenor_adapter_login_portrait"), null);

            } else {

                convertView = View.inflate(parent.getContext(), FileUtil.getResIdFromFileName(context, "layout", "ralvenor_adapter_login"), null);
            }

            holder.iv_type_icon = convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_type_icon"));
            holder.tvUsername = convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_username"));
            holder.tvTime = convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_time"));
            holder.tv_cy = convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_cy"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon follows a fixed priority: the account flag, or a non-empty username and
        // password, wins first, then Facebook, then Google, and anything else gets the visitor
        // icon. For example, a record with isFB 1 and a stored username and password still shows
        // the user icon.
        if (loginInfos.get(position).getIsAccount() == 1 || (!TextUtils.isEmpty(loginInfos.get(position).getUsername()) && !TextUtils.isEmpty(loginInfos.get(position).getPassword()))) {

            holder.iv_type_icon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "image_user_icon")));
        } else if (loginInfos.get(position).getIsFB() == 1) {

            holder.iv_type_icon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "image_facebook_icon")));
        } else if (loginInfos.get(position).getIsGoogle() == 1) {
            holder.iv_type_icon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "ralvenor_login_google")));

        } else {
            holder.iv_type_icon.setImageDrawable(context.getResources().getDrawable(FileUtil.getResIdFromFileName(context, "drawable", "image_visitor_icon")));
        }
        // When the username is empty, the nick is shown instead.
        holder.tvUsername.setText(TextUtils.isEmpty(loginInfos.get(position).getUsername()) ? loginInfos.get(position).getNick() : loginInfos.get(position).getUsername());

        holder.tvTime.setText(TimeHelper.friendlyTime(context, loginInfos.get(position).getLogin_time()));
        // Every record is compared with this one, and the marker stays only if no record has a
        // strictly later login time. With times 100, 200 and 200, both rows at 200 show the
        // marker. Each row costs one full pass over the list.
        boolean isMax = true;
        for (int j = 0; j < loginInfos.size(); j++) {
            if (loginInfos.get(position).getLogin_time() < loginInfos.get(j).getLogin_time()) {
                isMax = false;
            }
        }
        if (isMax) {
            holder.tv_cy.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cy.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        private ImageView iv_type_icon;
        private TextView tvUsername;
        private TextView tvTime;
        private TextView tv_cy;
    }
}
