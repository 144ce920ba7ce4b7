/*
 * Record for table md5, with md5 as the @Id column, tying a file hash to its path, a uuid, an
 * upload marker held as text and a timestamp. getFileType sorts the file into a FileType by the
 * extension that LocalFileDao.getExName returns for path, lower-cased first so case does not
 * matter.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.dao.LocalFileDao;

import java.util.Date;

@Table(name = "md5")
public class LocalFile {
    @Id
    private String md5;
    private String path;
    private String uuid;
    /**
     * Upload state is a String, not a boolean; it stays null until set.
     */
    private String isUpLoad;
    /**
     * Starts as the moment the object is constructed; setDate replaces it.
     */
    private Date date = new Date();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * path must be set first: it goes straight to getExName, and the result is lower-cased with no
     * null check. Only the literal names listed match, e.g. JPG lowers to jpg and gives PHOTO,
     * while jpeg, doc or xls fall through to UNKNOW.
     */
    public FileType getFileType () {
        String exName = LocalFileDao.getExName(path).toLowerCase();
        FileType type;
        if (exName.equals("jpg") || exName.equals("png")) {
            type = FileType.PHOTO;
        } else if (exName.equals("mp4") || exName.equals("wmv") || exName.equals("avi")) {
            type = FileType.VIDEO;
        } else if (exName.equals("amr")) {
            type = FileType.RECORDER;
        } else if (exName.equals("word")) {
            type = FileType.WORD;
        } else if (exName.equals("ppt")) {
            type = FileType.PPT;
        } else if (exName.equals("excel")) {
            type = FileType.EXCEL;
        } else if (exName.equals("pdf")) {
            type = FileType.PDF;
        } else if (exName.equals("txt")) {
            type = FileType.TXT;
        } else {
            type = FileType.UNKNOW;
        }
        return type;
    }
    public String getMd5() {
        return md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getIsUpLoad() {
        return isUpLoad;
    }
    public void setIsUpLoad(String isUpLoad) {
        this.isUpLoad = isUpLoad;
    }
}
