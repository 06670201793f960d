/*
 * Draws each GameListBean as a grid row with its name, a Play or Download label taken from its
 * downloaded flag, and a picture read from a file named after the game under /sdcard/games. Rows
 * are recycled through convertView, so every view in the row is set again on each call.
 */
package com.sytario.capf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class GameListAdapter extends ArrayAdapter<GameListBean> {
    private int layout;

    public GameListAdapter(Context context, int layout, ArrayList<GameListBean> games) {
        super(context, layout, games);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        GameListBean gameListBean = getItem(position);
        ((TextView) convertView.findViewById(R.id.game_name)).setText(gameListBean.getName());
        ((TextView) convertView.findViewById(R.id.game_state)).setText(gameListBean.isDownloaded() ? "Play" : "Download");
        //游戏图片由列表下载时保存
        File image = new File("/sdcard/games/", gameListBean.getName() + ".jpg");
        ImageView imageView = convertView.findViewById(R.id.game_image);
        // A missing file sets the image to null, so a recycled row never keeps the previous game's
        // picture; for example, game sf2 reads /sdcard/games/sf2.jpg.
        imageView.setImageBitmap(image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null);
        return convertView;
    }
}
