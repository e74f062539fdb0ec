/*
 * Supplies a gallery of seven background thumbnails. Each position indexes four parallel arrays:
 * selected and deselected thumbnails, the full-size image that getItem and getItemId return, and a
 * free flag that hides or shows a lock overlay. setCurrent_background moves the highlight and
 * redraws the rows.
 */
package com.welletra.tarabanyafree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welletra.tarabanyafree.R;

public class ImageAdapter extends BaseAdapter {
    /**
     * Must match the length of every array below, since getView, getItem and getItemId index them
     * by position.
     */
    public static final int BACKGROUNDS_COUNT = 7;
	public static final Integer[] img_small_select = {
	        R.drawable.back_small_1_select,
	        R.drawable.back_small_2_select,
	        R.drawable.back_small_3_select,
	        R.drawable.back_small_4_select,
	        R.drawable.back_small_5_select,
	        R.drawable.back_small_6_select,
            R.drawable.back_small_7_select,
	};

	public static final Integer[] img_small_deselect = {
	        R.drawable.back_small_1_deselect,
	        R.drawable.back_small_2_deselect,
	        R.drawable.back_small_3_deselect,
	        R.drawable.back_small_4_deselect,
	        R.drawable.back_small_5_deselect,
	        R.drawable.back_small_6_deselect,
            R.drawable.back_small_7_deselect,
	};

    public static final Integer[] img_full = {
            R.drawable.f1,
            R.drawable.f2,
            R.drawable.f3,
            R.drawable.f4,
            R.drawable.f5,
            R.drawable.f6,
            R.drawable.f7
    };

    /**
     * Only the first three backgrounds are free; positions 3 to 6 show the lock.
     */
    public static final boolean[] img_is_free = {
            true, true, true, false, false, false, false
    };

	/**
	 * Position of the highlighted thumbnail; starts at the first background.
	 */
	private int current_background = 0;
	static class ViewHolderItem {
		ImageView listitem_img;
		ImageView listitem_img_lock;
	}
	private LayoutInflater inflater_;

	public ImageAdapter(Context context) {
		inflater_ = LayoutInflater.from(context);
	}

    public int getCurrent_background() {
        return current_background;
    }

    public void setCurrent_background(int current_background) {
        this.current_background = current_background;
        // Refreshes the visible rows so the old highlight is dropped and the new one is drawn.
        notifyDataSetChanged();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holder;
		if (convertView == null)
        {
			convertView = inflater_.inflate(R.layout.listitem_img_gallery,
			parent, false);
			holder = new ViewHolderItem();
            holder.listitem_img = (ImageView) convertView.findViewById(R.id.listitem_img);
            holder.listitem_img_lock = (ImageView) convertView.findViewById(R.id.listitem_img_lock);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolderItem) convertView.getTag();
        }

        // With current_background 2, position 2 uses its select drawable and every other position
        // uses its deselect drawable.
        holder.listitem_img.setImageResource(current_background == position ? img_small_select[position] : img_small_deselect[position]);
        // INVISIBLE hides the lock but keeps its layout space.
        holder.listitem_img_lock.setVisibility(img_is_free[position] ? View.INVISIBLE : View.VISIBLE);
        return convertView;
	}

    public int getCount() {
		return BACKGROUNDS_COUNT;
	}

    @Override
    public Object getItem(int position) {
        return img_full[position];
    }

    /**
     * Uses the full-size drawable resource id itself as the item id, the same value getItem
     * returns.
     */
    public long getItemId(int position) {
		return img_full[position];
	}
}
