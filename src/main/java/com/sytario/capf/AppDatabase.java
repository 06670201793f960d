/*
 * Stores two lists in one SQLite database: a catalogue of games and the names of games already
 * downloaded. One shared helper opens a writable connection once, and every method uses it.
 * getGameList reads every catalogue row and, for each one, queries the download table by name to
 * set the row's downloaded flag. The two tables share no key; they are linked only by equal name
 * strings, so a downloaded entry must be recorded under the exact name stored in the catalogue.
 */
package com.sytario.capf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The helper is created only through getInstance, so callers share one connection in
 * sqLiteDatabase rather than opening their own.
 */
public class AppDatabase extends SQLiteOpenHelper {
    SQLiteDatabase sqLiteDatabase;
    String TABLE_GAMES = "table_games";
    String TABLE_DOWNLOAD = "table_download";
    static AppDatabase appDatabase;

    private AppDatabase(Context context) {
        super(context, "mt_db", null, 1);
        // Opening the writable database here runs onCreate on first install, so both tables exist
        // before any method below is called.
        sqLiteDatabase = getWritableDatabase();
    }


    //创建或使用现有数据库
    public static AppDatabase getInstance(Context context) {
        // The instance is cached in a static field, so every caller after the first gets the same
        // helper and connection.
        if (appDatabase == null) {
            appDatabase = new AppDatabase(context);
        }
        return appDatabase;
    }

    //添加到下载列表
    public void addToDownload(String download_name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_TABLE_DOWNLOAD.DOWNLOAD_NAME, download_name);
        sqLiteDatabase.insert(TABLE_DOWNLOAD, null, contentValues);
    }

    //查看该游戏是否已经下载
    public boolean isDownloaded(String downloadName) {
        boolean isDownloaded = false;
        // A match on the exact name in any row counts as downloaded; the table has no key, so the
        // same name may be stored more than once.
        Cursor cursor = sqLiteDatabase.query(TABLE_DOWNLOAD, null, COLUMN_TABLE_DOWNLOAD.DOWNLOAD_NAME + "=?",
                new String[]{downloadName}, null, null, null);
        if (cursor.moveToFirst()) {
            isDownloaded = true;
        }
        cursor.close();
        return isDownloaded;
    }

    //添加游戏列表
    public void addGame(String gameName, String romLink, String image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_TABLE_GAME.GAME_NAME, gameName);
        contentValues.put(COLUMN_TABLE_GAME.ROM_LINK, romLink);
        contentValues.put(COLUMN_TABLE_GAME.IMAGE, image);
        // game_name is the primary key, so inserting a name that already exists is rejected and
        // returns -1 instead of adding a row; refreshing the catalogue therefore adds no
        // duplicates.
        sqLiteDatabase.insert(TABLE_GAMES, null, contentValues);
    }

    //获取所有游戏
    public ArrayList<GameListBean> getGameList() {
        ArrayList<GameListBean> gameArrayList = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.query(TABLE_GAMES, null, null, null, null, null, null, null);
        // Each catalogue row triggers one extra query on the download table, so 50 games cost 51
        // queries.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_TABLE_GAME.GAME_NAME));
            String romLink = cursor.getString(cursor.getColumnIndex(COLUMN_TABLE_GAME.ROM_LINK));
            String image = cursor.getString(cursor.getColumnIndex(COLUMN_TABLE_GAME.IMAGE));
            GameListBean gameListBean = new GameListBean();
            gameListBean.setName(name);
            gameListBean.setRomLink(romLink);
            gameListBean.setImageBase64(image);
            if (isDownloaded(gameListBean.getName())) {
                gameListBean.setDownloaded(true);
            }
            gameArrayList.add(gameListBean);
        }
        cursor.close();
        return gameArrayList;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The download table has a single text column and no key.
        String query = "create table " + TABLE_DOWNLOAD + "(" + COLUMN_TABLE_DOWNLOAD.DOWNLOAD_NAME + " text(100))";
        sqLiteDatabase.execSQL(query);

        //创建游戏表，GAME_NAME为主键，另有ROM_LINK和IMAGE字段
        String queryTableGames = "create table " + TABLE_GAMES + "(" + COLUMN_TABLE_GAME.GAME_NAME + " text(100) " +
                "primary key," + COLUMN_TABLE_GAME.ROM_LINK + " text(100)," + COLUMN_TABLE_GAME.IMAGE + " text(100)" + ")";
        sqLiteDatabase.execSQL(queryTableGames);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    //数据库中的表
    private static class COLUMN_TABLE_DOWNLOAD {
        /**
         * These strings are the stored column names; with onUpgrade empty at version 1, changing
         * one only affects databases created from scratch.
         */
        static final String DOWNLOAD_NAME = "downlaod_name";
    }

    private static class COLUMN_TABLE_GAME {
        static final String GAME_NAME = "game_name";
        static final String ROM_LINK = "rom_link";
        static final String IMAGE = "image";
    }
}
