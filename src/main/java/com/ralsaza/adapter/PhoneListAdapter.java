/*
 * Supplies a list widget with one row per PersonBean, showing a 1-based index, the person's Name
 * and PhoneNum. setData replaces the backing list and tells observers to redraw. The widget then
 * calls getCount and getView. getView reuses recycled rows through a ViewHolder kept in each row's
 * tag.
 */
package com.ralsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.bean.PersonBean;

import java.util.ArrayList;

public class PhoneListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stays null until setData receives a non-null list; getCount reports a null list as zero
     * rows.
     */
    private ArrayList<PersonBean> mPhoneArray;

    public PhoneListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null argument keeps the previous list but still notifies observers, so the rows redraw
     * with unchanged data.
     */
    public void setData(ArrayList<PersonBean> phones) {
        if (phones != null) {
            mPhoneArray = phones;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPhoneArray != null ? mPhoneArray.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPhoneArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position rather than the person, so an id changes when the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in the tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_phone, null);
            viewHolder = new ViewHolder();
            viewHolder.textView_num = (TextView) convertView.findViewById(R.id.textView_num);
            viewHolder.textView_item_destination = (TextView) convertView.findViewById(R.id.textView_item_destination);
            viewHolder.textView_item_phoneNum = (TextView) convertView.findViewById(R.id.textView_item_phoneNum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Evaluated left to right: for position 0, the addition gives 1 first, and appending the
        // empty string turns it into the text "1".
        viewHolder.textView_num.setText(position + 1 + "");
        viewHolder.textView_item_destination.setText(mPhoneArray.get(position).Name);
        viewHolder.textView_item_phoneNum.setText(mPhoneArray.get(position).PhoneNum);

        return convertView;
    }

    /**
     * Caches the three TextViews of one item_phone row, so rebinding a recycled row needs no
     * search of the view tree.
     */
    private class ViewHolder {
        TextView textView_item_destination;
        TextView textView_item_phoneNum;
        TextView textView_num;
    }
}
