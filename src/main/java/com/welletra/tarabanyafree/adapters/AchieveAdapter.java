/*
 * Backs an achievements list. Each row shows an image, a description and a title with a suffix
 * built from the AchieveItem at that position: either a percentage bonus or a count-out-of-max
 * score. Row views are recycled through a ViewHolderItem stored as the view's tag, and setList can
 * swap the data.
 */
package com.welletra.tarabanyafree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.fragments.AchieveFragment.AchieveItem;
import com.welletra.tarabanyafree.utils.ResValuesHelper;

import java.util.ArrayList;
import java.util.List;

public class AchieveAdapter extends BaseAdapter {
	
	private List<AchieveItem> list = new ArrayList<AchieveItem>();
	private LayoutInflater inflater_;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * appear on the next redraw.
	 */
	public AchieveAdapter(ArrayList<AchieveItem> array, Context context) {
		list = array;
		inflater_ = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holder;
		// A new row is inflated and its child views are looked up once. A recycled row reuses the
		// holder already stored in its tag.
		if (convertView == null)
        {
			convertView = inflater_.inflate(R.layout.listitem_achieve,
			parent, false);
        	
            holder = new ViewHolderItem();
            holder.listitem_image = (ImageView) convertView.findViewById(R.id.listitem_image);
            holder.listitem_title = (TextView) convertView.findViewById(R.id.listitem_title);
            holder.listitem_description = (TextView) convertView.findViewById(R.id.listitem_description);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolderItem) convertView.getTag();
        }
		AchieveItem item = list.get(position);
		holder.listitem_image.setImageResource(item.getImage());
		holder.listitem_description.setText(item.getDescription());
		String str_count = "";
		// For an item with condition 5, the title reads "Title (+5%)". Otherwise count and max
		// fill the str_achieve_score format, for example 3 and 10.
		if (item.isClose()) {
			str_count = "+"+item.getCondition()+"%";
		} else {
			str_count = String.format(ResValuesHelper.getString(R.string.str_achieve_score), item.getCount(), item.getMax());
		}
		holder.listitem_title.setText(item.getTitle() + " (" + str_count+ ")");
		return convertView;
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
		return position;
	}
	
    static class ViewHolderItem
    {
        ImageView listitem_image;
        TextView listitem_title;        
        TextView listitem_description;        
    }
    
    /**
     * Only replaces the reference; observers are not notified here.
     */
    public void setList(ArrayList<AchieveItem> array) {
		list = array;
	}
}
