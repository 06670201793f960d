/*
 * Fills a grid of promoted apps from ItemModel objects, each row showing a drawable and a name and
 * opening that app's store page when clicked. The click listener is set on the row view itself and
 * captures that row's ItemModel as final, so a recycled row gets a new listener for its new item.
 */
package com.sytario.capf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MainAdapter extends ArrayAdapter<ItemModel> {
    private int layout;

    public MainAdapter(Context context, int layout, List<ItemModel> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final ItemModel itemModel = getItem(position);
        ((ImageView) convertView.findViewById(R.id.game_image)).setImageResource(itemModel.getImage());
        ((TextView) convertView.findViewById(R.id.game_name)).setText(itemModel.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开应用商店页面
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + itemModel.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + itemModel.getPackageName())));
                }
            }
        });
        return convertView;
    }
}
