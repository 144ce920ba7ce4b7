/*
 * Keeps a local database table of files on storage, holding for each file its MD5, absolute path,
 * a date, an upload flag of "0" or "1", and an id derived from the file name. Lookups by MD5 go
 * through isInLocal, which rescans the application root directory into the table when a hash is
 * missing and then checks once more. findFile builds on that: it returns the recorded path, or
 * downloads the URL into the cache directory under the name taken from the final URL. Deletions
 * remove both the file on disk and the first matching row. Each call creates its own BaseDao, so
 * the table and the directory helpers are the only shared state.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.utils.DirsUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/*
 * 功    能：mp에 저장공간을 관리하는 비지니스
 */
public final class LocalFileDao {
    /**
     * Throwing here means even reflective construction fails; every member is static.
     */
    private LocalFileDao() {
        throw new RuntimeException("Don't instantiate this class");
    }

    /**
     * 保存下载的文件的MD5到数据库
     *
     * @param context
     * @param file
     */
    public static void writeFileMD5(Context context, File file) {
        LocalFile md5DB = new LocalFile();
        // A null hash means the path is not a regular file or could not be read, and then no row
        // is written.
        String md5 = getFileMD5(file);
        if (md5 == null) {
            Log.d("TAG", "MD5 == null");
        } else {
            // 先判断这个文件的路径是否已在库中，不在时才保存这个地址和md5到本地库
            if (!isPathInDB(context, file)) {
                md5DB.setMd5(md5);
                md5DB.setPath(file.getAbsolutePath());
                md5DB.setDate(new Date());
                // New rows start as not uploaded.
                md5DB.setIsUpLoad("0");
                // Example: "123e4567-e89b-12d3-a456-426614174000.pdf" loses its extension, leaving
                // 36 characters, and then its four hyphens, giving the 32-character id stored in
                // the uuid column.
                String uuidResult = eraseMiddleLine(getFileNameNoEx(file.getName()));
                md5DB.setUuid(uuidResult);
                BaseDao baseDao = new BaseDao(context);
                baseDao.insert(md5DB);
            }
        }
    }

    /**
     * 更改文件的上传状态
     *
     * @param context
     * @param md5
     * @param isUpload
     */
    public static void changeIsUpLoad(Context context, String md5, boolean isUpload) {
        LocalFile md5DB = new LocalFile();
        md5DB.setMd5(md5);
        // The boolean is stored as the string flag "1" or "0", which getInfoNeedUpLoad later
        // filters on.
        if (isUpload) {
            md5DB.setIsUpLoad("1");
        } else {
            md5DB.setIsUpLoad("0");
        }
        BaseDao baseDao = new BaseDao(context);
        // The object passed in has only the md5 and the flag set, with md5 used for the
        // primary-key match.
        baseDao.updateByPrimaryKeySelective(md5DB);
    }

    /**
     * 保存文件的MD5到本地库
     *
     * @param context    上下文
     * @param path       文件路径
     * @param isUpLoad   上传状态
     */
    public static void writeFileMD5TODB(Context context, String path, boolean isUpLoad) {
        LocalFile md5DB = new LocalFile();
        // This method does not check whether the path is already recorded, and it inserts the row
        // even when the hash comes back null.
        String md5 = getFileMD5(new File(path));
        md5DB.setPath(path);
        md5DB.setMd5(md5);
        md5DB.setDate(new Date());
        if (isUpLoad) {
            md5DB.setIsUpLoad("1");
        } else {
            md5DB.setIsUpLoad("0");
        }
        File file = new File(path);
        String uuidResult = eraseMiddleLine(getFileNameNoEx(file.getName()));
        md5DB.setUuid(uuidResult);
        BaseDao baseDao = new BaseDao(context);
        baseDao.insert(md5DB);
    }

    /**
     * 获得需要上传的文件的信息
     *
     * @param context
     * @return
     */
    public static List<LocalFile> getInfoNeedUpLoad(Context context) {
        LocalFile md5DB = new LocalFile();
        BaseDao baseDao = new BaseDao(context);
        // Returns the rows whose flag is "1".
        List<LocalFile> list = baseDao.loadAllByWhere(md5DB, "isUpLoad = 1");
        return list;
    }

    /**
     * 检查这个文件是否存在
     *
     * @param context
     * @param md5
     * @return
     */
    public static boolean isInDB(Context context, String md5) {
        boolean isFound = false;
        LocalFile md5DB = new LocalFile();
        md5DB.setMd5(md5);
        BaseDao baseDao = new BaseDao(context);
        // loadByPrimaryKey returns null when no row has this MD5, and that null decides the
        // result.
        md5DB = baseDao.loadByPrimaryKey(md5DB);
        if (md5DB == null) {
            isFound = false;
        } else {
            isFound = true;
        }
        return isFound;
    }

    /**
     * 从数据库中删除stop的时候删除本地保存的文件
     *
     * @param context
     * @param path
     */
    public static void deleteItem(Context context, String path) {
        BaseDao baseDao = new BaseDao(context);
        LocalFile md5DB = new LocalFile();
        File file = new File(path);
        // The file is removed from disk first. The row is still looked up and deleted even if the
        // file was already gone.
        if (file.exists()) {
            file.delete();
        }
        List<LocalFile> list = baseDao.loadAllByWhere(md5DB, "path = '" + escapeSql(path) + "'");

        if (!list.isEmpty()) {
            // Only the first matching row is deleted when several share the path.
            baseDao.delete(list.get(0));
        }
    }

    /**
     * 删除某一行的文件
     *
     * @param context
     * @param uuid
     */
    public static void deleteItemById(Context context, String uuid) {
        BaseDao baseDao = new BaseDao(context);
        LocalFile md5DB = new LocalFile();
        // The uuid here is the hyphen-free id stored at write time. The file is deleted only when
        // a row is found.
        List<LocalFile> list = baseDao.loadAllByWhere(md5DB, "uuid = '" + escapeSql(uuid) + "'");
        if (!list.isEmpty()) {
            String path = list.get(0).getPath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            baseDao.delete(list.get(0));
        }
    }

    /**
     * 获得单一文件的MD5值
     *
     * @param file
     * @return
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths yield null.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        String md5 = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
            return null;
        }
        // Signum 1 reads the digest as unsigned. toString(16) adds no padding, so a digest whose
        // first byte is 0x0a gives 31 hex digits instead of 32.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        md5 = bigInt.toString(16);
        return md5;
    }

    /**
     * 以前存在mp中的文件的MD5存到数据库
     *
     * @param context
     * @param dir
     */
    public static void saveDirMD52Db(Context context, File dir) {
        // A path that is not a directory is ignored.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File tmp : files) {
                if (tmp.isFile()) {
                    writeFileMD5(context, tmp);
                } else {
                    // Recursion indexes the whole tree under dir. Files whose path is already
                    // recorded are skipped by writeFileMD5.
                    saveDirMD52Db(context, tmp);
                }
            }
        }
    }

    /**
     * 文件上传服务器获得的UUID（无中划线）获得本地保存的路径
     *
     * @param context
     * @param uuidNoMiddleLine
     * @return
     */
    public static String getPathByUuid(Context context, String uuidNoMiddleLine) {
        LocalFile localFile = getLocalFile(context, uuidNoMiddleLine);
        if (localFile == null) {
            return null;
        }
        return localFile.getPath();
    }

    /**
     * 根据uuid获得LocalFile的对象
     *
     * @param context
     * @param uuid
     * @return
     */
    public static LocalFile getLocalFile(Context context, String uuid) {
        LocalFile md5DB = new LocalFile();
        BaseDao baseDao = new BaseDao(context);
        // Returns the first row when several share the uuid. A null uuid becomes the literal
        // 'null' in the query.
        List<LocalFile> list = baseDao.loadAllByWhere(md5DB, "uuid = '" + escapeSql(uuid) + "'");
        if (list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * 这个地址是否在缓存中存在
     *
     * @param context
     * @param file
     *            文件
     * @return
     */
    public static boolean isPathInDB(Context context, File file) {
        LocalFile md5DB = new LocalFile();
        md5DB.setPath(file.getPath());
        BaseDao baseDao = new BaseDao(context);
        List<LocalFile> list = baseDao.loadAllByWhere(md5DB, "path = '" + escapeSql(md5DB.getPath()) + "'");
        // True when at least one row has exactly this path string.
        return list != null && list.size() != 0;
    }

    /**
     * 这个文件是否在数据中存在
     *
     * @param context
     * @param md5
     * @return
     */
    public static boolean isInLocal(Context context, String md5) {
        boolean isFound = false;
        // On a miss, the whole application root is rescanned and then checked once more. The scan
        // hashes every file not yet recorded, so a miss can take long.
        if (isInDB(context, md5)) {
            isFound = true;
        } else {
            updateDB(context);
            isFound = isInDB(context, md5);
        }
        return isFound;
    }

    /**
     * 取得存在本地的文件的MD5S保存到数据库，
     *
     * @param context
     */
    public static void updateDB(Context context) {
        saveDirMD52Db(context, new File(DirsUtils.getApplicationRootPath()));
    }

    /**
     * 返回存在的存在mp中的这个文件的绝对路径
     *
     * @param context
     * @param md5
     * @param url
     * @return
     */
    public static String findFile(Context context, String md5, String url) {
        String result = null;
        if (isInLocal(context, md5)) {
            // 取出文件的真实的地址
            LocalFile md5DB = new LocalFile();
            md5DB.setMd5(md5);
            BaseDao baseDao = new BaseDao(context);
            // The row is sure to exist here, because isInLocal just found it by the same key.
            md5DB = baseDao.loadByPrimaryKey(md5DB);
            result = md5DB.getPath();
        } else {
            URL mUrl = null;
            try {
                mUrl = new URL(url);
            } catch (MalformedURLException e) {
                Log.d("TAG", "" + e, e);
                return null;
            }
            // This opens its own connection to resolve the name, so the URL is requested twice:
            // once here and once in downFile.
            String name = getRealNameByURL(mUrl);
            if (name == null || name.equals("")) {
                // 取不到文件名时用UUID代替
                name = UUID.randomUUID().toString();
            }
            // 存在cache
            File saveFile = new File(DirsUtils.getApplicationCachePath() + "/" + name);
            // 下载文件到指定的文件夹里面
            downFile(saveFile, mUrl);
            // downFile deletes the target on an IOException, so existence tells whether the
            // download succeeded. The downloaded file is not added to the table here.
            result = saveFile.exists() ? saveFile.getAbsolutePath() : null;
        }
        return result;
    }

    /**
     * 从文件的绝对路径取出UUID
     *
     * @param path
     * @return
     */
    public static String getUuidFromPath(String path) {
        File file = new File(path);
        String name = file.getName();
        // Derives the id the same way writeFileMD5 does, so the result matches the uuid column for
        // that file.
        return eraseMiddleLine(getFileNameNoEx(name));
    }

    /**
     * 下载文件到指定的文件
     *
     * @param saveFile
     * @param url
     */
    public static void downFile(File saveFile, URL url) {
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection conn = url.openConnection();
            conn.connect();

            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(saveFile);

            int c;
            byte buffer[] = new byte[1024];
            // 开始下载
            long totalReaded = 0;
            while ((c = in.read(buffer)) != -1) {
                totalReaded += c;
                out.write(buffer, 0, c);
            }
        } catch (IOException e) {
            Log.d("TAG", "" + e, e);
            // On a failed transfer, any partly written file is removed.
            saveFile.delete();
        } finally {
            // Each stream is closed on its own, so a failure closing one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d("TAG", "" + e, e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d("TAG", "" + e, e);
                }
            }
        }
    }


    /**
     * 根据url地址获取真实的文件名
     *
     * @param url
     * @return
     */
    public static String getRealNameByURL(URL url) {
        String name = null;
        String name1 = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            int code = connection.getResponseCode();

            // After connect, getURL reflects any redirects that HttpURLConnection followed.
            URL realurl = connection.getURL();// 取得真实URL地址

            String string = realurl.toString();
            name = string.substring(string.lastIndexOf("/") + 1);
            if (name.lastIndexOf(".") > 0) {
                name1 = name.substring(name.lastIndexOf(".") + 1);
            }
        } catch (IOException e) {
            // On an IOException the method returns whatever name was set before the failure,
            // usually null.
            Log.e("TAG", "" + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return name;
    }


    /**
     * 去掉UUID中的中划线
     *
     * @param result
     * @return
     */
    public static String eraseMiddleLine(String result) {
        String result1 = "";
        // Input must not be null. Strings of 25 or more characters lose the characters at indexes
        // 8, 13, 18 and 23 whatever they are, so a 36-character UUID becomes 32 characters.
        // Shorter strings come back unchanged.
        if (result.length() >= 25) {
            result1 = result.substring(0, 8) + result.substring(9, 13)
                    + result.substring(14, 18) + result.substring(19, 23)
                    + result.substring(24);
            result = result1;
        }
        return result;
    }

    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            // Cuts at the last dot, so "a.b.txt" gives "a.b" and ".hidden" gives "". A name
            // without a dot, null or "" comes back as is.
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * 文件的扩展名
     *
     * @param filename
     * @return
     */
    public static String getExName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // "a.b.txt" gives "txt" and "name." gives "". No dot, null or "" gives null.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(dot + 1, filename.length());
            }
        }
        return null;
    }

    /**
     * 从ID取得文件的URI
     *
     * @param context
     * @param id
     * @return
     */
    public static Uri getUriById(Context context, String id) {
        Uri uri = null;
        String path = getPathByUuid(context, id);
        // An id with no recorded row falls back to a URI under the user's download root. A known
        // id gives a file URI for its stored path.
        if (path == null) {
            uri = Uri.parse(ScoGlobal.userData.getDownloadRoot() + "/" + id);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling single quotes keeps a value inside its SQL literal, for example "O'Brien"
        // becomes "O''Brien". Null passes through.
        return value == null ? null : value.replace("'", "''");
    }
}
