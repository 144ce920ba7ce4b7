/*
 * Handles the offline data package and plain-text log files. getFile empties the offline
 * directory, downloads a zip with OkHttp and extracts its files flat into that directory;
 * readFileSdcardFile later reads one of those files line by line. writeData, deleteDataFile and
 * writeLog work on .txt files in the log directory, and each write goes through the synchronized
 * append, so appends from different threads run one at a time. Directory paths come from
 * DirsUtils.
 */
package com.valnetec.android.sco.utils;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 离线数据文件与日志文件
 * 离线数据包：zip，根目录下为UTF-8文本文件(如getTaskList.txt)，每行一条JSON记录
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 离线数据解压目录
     */
    public static String getOffLineDataPath() {
        String path = DirsUtils.getApplicationCachePath() + "/offline";
        // The directory is ensured on every call, so callers can read or write right away.
        DirsUtils.ensureDirExist(path);
        return path;
    }

    /**
     * 同步下载离线数据包并解压到离线数据目录(须在子线程调用)；
     * 先清空旧文件，下载失败时目录为空
     */
    public static void getFile(String url) {
        File dir = new File(getOffLineDataPath());
        // listFiles gives null when the directory cannot be listed; results of delete are ignored.
        File[] oldFiles = dir.listFiles();
        if (oldFiles != null) {
            for (File file : oldFiles) {
                file.delete();
            }
        }
        // A new client is made on each call; execute blocks for up to the 30 s connect and 60 s
        // read timeouts, which is why this must not run on the main thread.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        Request request = new Request.Builder().url(url).get().build();
        InputStream in = null;
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "download " + url + " failed: " + response.code());
                // The body is closed on a failed status so the connection is released.
                response.body().close();
                return;
            }
            in = response.body().byteStream();
            // Extraction reads straight from the response stream, so an IOException part way
            // through leaves the files written so far.
            unzip(in, dir);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            // 只取文件名，忽略包内的目录
            String name = new File(entry.getName()).getName();
            // A name that ends in a separator gives an empty file name and is skipped.
            if (name.isEmpty()) {
                continue;
            }
            // A file that already exists under that name is overwritten, not appended to.
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            try {
                int len;
                // zip.read returns -1 at the end of the current entry, so each loop copies one
                // entry only.
                while ((len = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        }
    }

    /**
     * 按行读取离线数据文件，跳过空行；文件不存在时返回空列表
     */
    public static List<String> readFileSdcardFile(String fileName) {
        List<String> lines = new ArrayList<String>();
        // Looks in the same directory that getFile extracts into.
        File file = new File(getOffLineDataPath(), fileName);
        if (!file.exists()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank and whitespace-only lines are dropped; kept lines are not trimmed.
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // On a read error, the lines read before it are still returned.
            Log.e(TAG, "read " + fileName + " failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return lines;
    }

    /**
     * 追加一行到日志目录下的fileName.txt
     */
    public static void writeData(String text, String fileName) {
        // ".txt" is added here and in deleteDataFile, so writeData(text, "gps") and
        // deleteDataFile("gps") both use gps.txt.
        append(new File(DirsUtils.getApplicationLogPath(), fileName + ".txt"), text);
    }

    public static void deleteDataFile(String fileName) {
        File file = new File(DirsUtils.getApplicationLogPath(), fileName + ".txt");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 追加一行到当天的应用日志log_yyyy-MM-dd.txt
     */
    public static void writeLog(String text) {
        // A new SimpleDateFormat per call, because the class is not thread-safe; the day follows
        // the device's default time zone, so a new file starts each calendar day.
        String day = new SimpleDateFormat(DateUtils.FORMAT_YEAR_MONTH_DAY).format(new Date());
        append(new File(DirsUtils.getApplicationLogPath(), "log_" + day + ".txt"), text);
    }

    /**
     * Static synchronized locks the class, so all appends to every file run one at a time; opening
     * in append mode creates the file if it is missing.
     */
    private static synchronized void append(File file, String text) {
        Writer writer = null;
        try {
            // UTF-8 is set explicitly, matching the charset readFileSdcardFile uses.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(text);
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "write " + file.getName() + " failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
