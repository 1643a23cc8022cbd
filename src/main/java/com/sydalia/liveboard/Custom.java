/*
 * Adapts a list of RowItem objects to rows inflated from the listitem layout, showing each item's
 * icon and title. Child views are found once per inflated row and cached in a ViewHolder kept in
 * the row's tag, so recycled rows skip the findViewById calls.
 */
package com.sydalia.liveboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Custom extends ArrayAdapter<RowItem> {

    Context context;

    public Custom(Context context, int resourceId,
                  List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when the list has no recycled view to pass in. Otherwise the
        // holder saved in that view's tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // Subtitle is never bound, so the holder only ever fills the icon and title.
            holder.subtitle =  null;
            convertView.setBackgroundDrawable(null);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The title is set only when the layout has an icon view.
        if (holder.icon != null) {
            // An image id of 0 means the item has no resource id, so its drawable is shown
            // instead.
            if(rowItem.getImageId() == 0){
                holder.icon.setImageDrawable(rowItem.getImageDrawable());
            }
            else{
                holder.icon.setImageResource(rowItem.getImageId());
            }

            holder.title.setText(rowItem.getTitle());
        }

        // Only rows 2 and 7 with gradient_flag set get the list_pos background. Every other row
        // has its background cleared, so a recycled view that had the highlight doesn't keep it.
        if(((position==2) || (position==7)) && rowItem.gradient_flag) {
            convertView.setBackgroundResource(R.drawable.list_pos);
        }else{
            convertView.setBackgroundDrawable(null);
        }


        return convertView;
    }

}
