/*
 * Screen with two grids: a fixed set of promoted apps and a catalogue of downloadable ROMs. On
 * start, if online, a background task fetches a JSON catalogue, saves each entry's image to
 * external storage and inserts the entry into AppDatabase; the ROM grid is then filled from the
 * database, and offline it is filled from the database at once. Tapping a ROM entry opens a store
 * page for the first four positions, launches the emulator for a downloaded ROM, or downloads it
 * on a worker thread, records it and then plays it. Each return from the emulator shows a
 * full-screen ad.
 */
package com.sytario.capf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.seleuco.mame4droid.MAME4droid;
import com.seleuco.mame4droid.helpers.MainHelper;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoreGames extends Activity {

    /**
     * Promoted-app grid, filled once by setAdapters.
     */
    private GridView listView;
    GridView gvGameList;
    SharedPreferences preferences;
    /**
     * Replaced by setGameAdapter on each reload; the click handler indexes into it, so it must be
     * the same list the adapter shows.
     */
    ArrayList<GameListBean> gameListBeanList;
    Context context;
    GameListAdapter gameListAdapter;
    /**
     * The catalogue task and download both create a new dialog here and dismiss it when they
     * finish.
     */
    ProgressDialog progressDialog;
    AppDatabase appDatabase;
    MainHelper mainHelper;
    /**
     * Held as one field, so it can run once per activity instance; onCreate starts it at most
     * once.
     */
    AsyncTask<Void, Void, String> getRomListTask = new AsyncTask<Void, Void, String>() {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MoreGames.this);
            progressDialog.setTitle("Game Download");
            progressDialog.setMessage("Please Wait...it's downloading the game");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // If the request throws, data stays empty, parsing it below fails, and its catch skips
            // the loop, so the grid shows only what the database already held.
            String data = "";
            try {
                //创建客户端对象DefaultHttpClient
                HttpClient client = new DefaultHttpClient();
                //创建请求对象
                HttpPost post = new HttpPost("https://roms.example/roms/get_capcom.txt");
                //请求客户端服务器
                HttpResponse response = client.execute(post);
                //得到服务器响应内容
                InputStream inputStream = response.getEntity().getContent();
                //流----字符串
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                // Lines are joined without separators, which is harmless for JSON.
                while ((line = bufferedReader.readLine()) != null) {
                    data += line;
                }
                bufferedReader.close();
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //字符串--JSON
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Entries are stored only when the response sets success to true.
                if (jsonObject.getBoolean("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // This empty list is a placeholder; onPostExecute replaces it with the
                    // database contents.
                    gameListBeanList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String rom_name = obj.getString("rom_name");
                        String image_link = obj.getString("image_link");
                        String rom_link = obj.getString("rom");
                        // Each image is fetched synchronously before its row is inserted, so the
                        // dialog stays up until every image has been tried.
                        downloadImagesToSdCard(image_link, rom_name + ".jpg");
                        // The image column is stored empty.
                        appDatabase.addGame(rom_name, rom_link, "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread and reloads the grid from the database whether or not parsing
            // succeeded.
            progressDialog.dismiss();
            setGameAdapter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_games);

        preferences = getPreferences(Activity.MODE_APPEND);
        context = this;
        appDatabase = AppDatabase.getInstance(this);
        listView = findViewById(R.id.more_games_list);
        gvGameList = findViewById(R.id.gv_downloadable_roms);

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            getRomListTask.execute();
        } else {
            setGameAdapter();
        }

        gvGameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes the list that setGameAdapter gave the adapter.
                final GameListBean gameListBean = gameListBeanList.get(i);
                // Positions 0 to 3 are treated as apps whose romLink holds a store package id: the
                // store app is tried first, and the web page is opened if no activity handles the
                // market URI.
                if (i <= 3) {
                    try {
                        startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+gameListBean.getRomLink())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+gameListBean.getRomLink())));
                    }
                } else {
                    // Downloaded entries play at once; the rest download only when a connection is
                    // detected, otherwise a toast is shown.
                    if (gameListBean.isDownloaded()) {
                        play(gameListBean);
                    } else {
                        if (new ConnectionDetector(MoreGames.this).isConnectingToInternet()) {
                            download(gameListBean);
                        } else {
                            Toast.makeText(MoreGames.this, "Internet not available", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        // The banner and its fallback are both added to this layout with the same bottom-centred
        // params.
        final RelativeLayout adLayout = findViewById(R.id.more_games_rl);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);


        adView.setLayoutParams(params);
        adLayout.addView(adView);


        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            // If the main banner fails to load, a banner from the second ad SDK is added in the
            // same position.
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Banner banner = new Banner(MoreGames.this);
                banner.setLayoutParams(params);
                adLayout.addView(banner);
            }
        });

        setAdapters();
    }

    /**
     * Fills the promoted grid with four fixed entries, each holding a title, a drawable and a
     * store package id.
     */
    private void setAdapters() {
        // creating list of promoted apps
        ItemModel itemModel1 = new ItemModel("Susan Drives", R.drawable.drives, "com.examplestudio.susandrives");
        ItemModel itemModel2 = new ItemModel("Susan Parks", R.drawable.parks, "com.examplestudio.susanparks");
        ItemModel itemModel3 = new ItemModel("Susan Bikes", R.drawable.bikes, "com.examplestudio.susanbikeslite");
        ItemModel itemModel4 = new ItemModel("Studio Downloader", R.drawable.bikes, "net.examplestudio.downloader");
        List<ItemModel> gameList = new ArrayList<ItemModel>();
        gameList.add(itemModel1);
        gameList.add(itemModel2);
        gameList.add(itemModel3);
        gameList.add(itemModel4);
        MainAdapter adapter = new MainAdapter(MoreGames.this, R.layout.game_item, gameList);
        // Set the adapter
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the grid from the database, so downloaded flags reflect the download table at the
     * time of the call.
     */
    private void setGameAdapter() {
        gameListBeanList = appDatabase.getGameList();
        gameListAdapter = new GameListAdapter(MoreGames.this, R.layout.adapter_game_list, gameListBeanList);
        gvGameList.setAdapter(gameListAdapter);
    }

    /**
     * Shows a blocking dialog and downloads on a worker thread. On success it flags the entry,
     * refreshes the grid, starts play and records the name so later loads mark it downloaded. On
     * IOException it dismisses the dialog and shows a toast.
     */
    void download(final GameListBean gameListBean) {
        progressDialog = new ProgressDialog(MoreGames.this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Thread download = new Thread() {
            public void run() {
                // For a name "abc" this is <external storage>/ROMs/Download/abc/MAME4droid/roms.
                String saveDir = Environment.getExternalStorageDirectory() + "/ROMs/Download/" + gameListBean.getName() +
                        "/MAME4droid/roms";
                try {
                    File downloadBase = new File(Environment.getExternalStorageDirectory() + "/ROMs/Download/");
                    // A name such as "../x" resolves outside the download folder and is rejected;
                    // the catch below reports it as a failed download.
                    if (!isInsideDir(downloadBase, new File(saveDir))) {
                        throw new IOException("Invalid game name: " + gameListBean.getName());
                    }
                    HttpDownloadUtility http = new HttpDownloadUtility();
                    http.downloadFile(gameListBean.getRomLink(), saveDir);
                    // The flag is set before the UI update so the refreshed grid shows the entry
                    // as downloaded.
                    gameListBean.setDownloaded(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gameListAdapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            play(gameListBean);
                        }
                    });
                    // This runs on the worker thread after the UI work is posted, so it may finish
                    // before or after play starts.
                    appDatabase.addToDownload(gameListBean.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(MoreGames.this, "Download failed", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        download.start();
    }

    /**
     * Passes the MAME4droid folder one level above the roms directory that download writes into;
     * request code 1 leads to onActivityResult.
     */
    void play(GameListBean gameListBean) {
        String romsPath = Environment.getExternalStorageDirectory() + "/ROMs/Download/" + gameListBean.getName() + "/MAME4droid/";
        Intent intent = new Intent(MoreGames.this, MAME4droid.class);
        intent.putExtra("from_download", true);
        intent.putExtra("rom_path", romsPath);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows a Google interstitial as soon as it loads; if loading fails, the other SDK's ad is
     * shown.
     */
    private void showAds() {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                interstitialAd.show();
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                StartAppAd.showAd(MoreGames.this);
            }
        });
        interstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any result returned to this activity triggers an ad.
        showAds();
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator makes "/sdcard/games/x.jpg"
     * pass for the base "/sdcard/games" while "/sdcard/gamesx/y" fails. An IOException from
     * resolving either path reaches the caller.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Saves one image into a fixed games folder, replacing any earlier file of the same name.
     * Errors are swallowed, so the catalogue row is still inserted when the image fails.
     */
    private void downloadImagesToSdCard(String downloadUrl, String imageName) {

        try {
            URL url = new URL(downloadUrl);

            File myDir = new File("/sdcard/games/");

            // create the directory, if needed.
            if (!myDir.exists()) {
                // mkdir creates only the last folder, so this works only when the parent already
                // exists.
                myDir.mkdir();
                Log.v("", "inside mkdir");
            }
            File file = new File(myDir, imageName);
            if (!isInsideDir(myDir, file)) {
                throw new IOException("Invalid image name: " + imageName);
            }
            if (file.exists()) {
                file.delete();
            }

            //Open a connection to that URL.
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            InputStream inputStream = null;


            httpConn.setRequestMethod("GET");
            httpConn.connect();
            // Any other status leaves inputStream null, so the read below throws, the generic
            // catch prints it, and an empty file is left behind.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }


            // this will be used to write the downloaded data into the file we created
            FileOutputStream fos = new FileOutputStream(file);

            // The buffer is 1 MiB, and each read fills it with up to that many bytes.
            int totalSize = 1024 * 1024;
            byte[] buffer = new byte[totalSize];
            int bufferLength = 0;

            try {
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bufferLength);
                }
            } finally {
                fos.close();
                httpConn.disconnect();
            }

        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
