/*
 * Saves the body of one HTTP GET into a folder, naming the file after the last segment of the URL
 * path.
 */
package com.sytario.capf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadUtility {

    //下载文件到saveDir，文件名取自URL
    public void downloadFile(String fileURL, String saveDir) throws IOException {
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        try {
            // getResponseCode sends the request. Any status but 200, such as a 404, throws here,
            // before the folder or the file is made, so a failed download leaves nothing on disk.
            int responseCode = httpConn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server replied HTTP code: " + responseCode);
            }
            String path = url.getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            File dir = new File(saveDir);
            dir.mkdirs();
            InputStream inputStream = httpConn.getInputStream();
            OutputStream outputStream = new FileOutputStream(new File(dir, fileName));
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
        } finally {
            // Runs on success and on failure alike, so the connection is released even when the
            // status check throws.
            httpConn.disconnect();
        }
    }
}
