/*
 * Lists other games grouped by type, with a section header above the first game of each type. The
 * constructor sorts the items by type and then records where each type run starts, so the sort
 * must come before initHeaders. Each row is inflated fresh and filled by bindView, which takes the
 * icon from ImageRepository or starts a DownloadOtherGameTask for it.
 */
package com.welletra.tarabanyafree.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.utils.DownloadOtherGameTask;
import com.welletra.tarabanyafree.utils.ImageRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.welletra.net.items.OtherGamesItem;

public class OtherGamesAdapter extends ArrayAdapter<OtherGamesItem> {
    private ArrayList<OtherGamesItem> items = new ArrayList<OtherGamesItem>();
    /**
     * Maps the position of each row that starts a type group to a header index in
     * array_other_games_headers.
     */
    private HashMap<Integer, Integer> headers = new HashMap<Integer, Integer>();
    private String[] array_other_games_headers;

    LayoutInflater inflater_;
    private Context context;

    public OtherGamesAdapter(Context context, int textViewResourceId, ArrayList<OtherGamesItem> items) {
        super(context, textViewResourceId, items);
        array_other_games_headers = context.getResources().getStringArray(R.array.array_other_games_headers);
        // The same list is also passed to super, so sorting it in place also orders what
        // ArrayAdapter sees.
        this.items = items;
        inflater_ = LayoutInflater.from(context);
        this.context = context;
        sortingChildren(this.items);
        initHeaders();
    }

    /**
     * Sorts in place by ascending type; a null or empty list is left as it is.
     */
    public static void sortingChildren(List<OtherGamesItem> children) {
        if (children == null || children.size() == 0) {
            return;
        }
        Collections.sort(children, new Comparator<OtherGamesItem>() {
            public int compare(OtherGamesItem o1, OtherGamesItem o2) {
                long type1 = o1.getType();
                long type2 = o2.getType();
                return (int) (type1 - type2);
            }
        });
    }
    private void initHeaders() {
        // Starts at -1 so the first item gets a header unless its type is -1. Sorted types 0, 0,
        // 1, 2, 2 give headers at positions 0, 2 and 3, with indices 0, 1 and 2.
        int headerType = -1;
        int position = 0;
        for (OtherGamesItem item : items) {
            if (item.getType() != headerType) {
                headerType = item.getType();
                headers.put(position, headerType);
            }
            position++;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OtherGamesItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // No view is reused, so no header visibility or icon state carries over from another row.
        view = inflater_.inflate(R.layout.listitem_other_game, parent, false);
        this.bindView(view, context, position);
        return view;
    }

    public void bindView(View view, final Context context, int position) {
        OtherGamesItem item = items.get(position);
        TextView header = (TextView) view.findViewById(R.id.listitem_header);
        if (headers.containsKey(position)) {
            // The item's type value is used directly as the index into the header strings.
            header.setText(array_other_games_headers[headers.get(position)]);
            header.setVisibility(View.VISIBLE);
        }
        TextView title = (TextView) view.findViewById(R.id.listitem_title);
        TextView description = (TextView) view.findViewById(R.id.listitem_description);

        ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);

        title.setText(item.getName());
        description.setText(item.getDescription());
        // Uses a cached bitmap when there is one. Otherwise a non-empty icon name puts the item on
        // the ImageView's tag and hands the view to DownloadOtherGameTask, while a null or empty
        // name hides the icon.
        Bitmap bitmap = ImageRepository.getBitmap(item.getIcon());
        if (bitmap == null) {
            if (item.getIcon()!= null && !item.getIcon().equalsIgnoreCase("")) {
                icon.setTag(item);
                new DownloadOtherGameTask().execute(icon);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        } else {
            icon.setImageBitmap(bitmap);
            icon.setVisibility(View.VISIBLE);
        }
    }
}
