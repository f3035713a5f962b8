/*
 * Binds the owning fragment's walletRecords to a list: one row per WalletDetailRecord, showing its
 * description, time and an amount. The amount is fee for type "1" and bean for any other type. It
 * is coloured red when it contains a minus sign and green otherwise.
 */
package com.oblerix.app_android.view.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerix.app_android.R;

class WalletDetailAdapter extends BaseAdapter {

    /**
     * 给钱包记录列表绑定数据
     */
    WalletDetailAdapter(WalletDetailFragment owner){
        this.owner = owner;
    }

    final WalletDetailFragment owner;

    @Override
    public int getCount() {
        return this.owner.walletRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem; row ids are plain positions.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are reused. All three texts and the colour are set on every bind, so a recycled row
        // keeps nothing from its previous record.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.owner.activity.getApplicationContext()).inflate(
                    R.layout.profile_walletdetail_item,
                    viewGroup,
                    false);
        }

        TextView title_tv = (TextView) convertView.findViewById(R.id.tv_wd_01);
        TextView time_tv = (TextView) convertView.findViewById(R.id.tv_wd_02);
        TextView num_tv = (TextView) convertView.findViewById(R.id.tv_wd_03);

        if (this.owner.walletRecords.size() > 0) {
            WalletDetailRecord walletRecord = this.owner.walletRecords.get(position);
            title_tv.setText(walletRecord.describe);
            time_tv.setText(walletRecord.time);
            //类型1显示费用，其他类型显示豆数

            if (walletRecord.type.equals("1")) {
                // Type "1" with fee "-20" shows "-20" in red, while type "2" with bean "15" shows
                // "15" in green.
                num_tv.setText(walletRecord.fee);
                if (walletRecord.fee.contains("-"))
                    num_tv.setTextColor(Color.RED);
                else
                    num_tv.setTextColor(Color.GREEN);
            } else {
                num_tv.setText(walletRecord.bean);
                if (walletRecord.bean.contains("-"))
                    num_tv.setTextColor(Color.RED);
                else
                    num_tv.setTextColor(Color.GREEN);
            }
        }
        return convertView;
    }
}
