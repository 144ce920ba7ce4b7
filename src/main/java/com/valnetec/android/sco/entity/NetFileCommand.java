/*
 * Extends NetCommand with a file to submit and its metadata. The LocalFile constructor derives all
 * of it from the stored record: a File from the path, a FileTypeDetail matched on the lower-cased
 * extension, the uuid as fileId, an empty description, the record date formatted down to seconds,
 * and the file name from the path. FileTypeDetail pairs each known extension with the content type
 * that getFileTypeContent returns.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.DirsUtils;

import java.io.File;

/**
 * <p>
 * <b>文件提交命令</b>
 * </p>
 *
 */
public class NetFileCommand extends NetCommand {

    private File mFile;

    private FileTypeDetail mFileType;

    private String fileId;

    private String fileDesc;

    private String fileCreateTime;

    private String fileName;

    /**
     * md5 becomes NetCommand.id and id becomes msg, with requestCode 0. Only mFile is set here, so
     * mFileType stays null and getFileTypeContent can be used only on instances built from a
     * LocalFile.
     */
    public NetFileCommand(String md5, String id, File file) {
        super(md5, id);
        this.mFile = file;
    }

    /**
     * Same mapping as above: md5 goes to id and id goes to msg. file.getPath() must not be null,
     * since new File(null) throws NullPointerException.
     */
    public NetFileCommand(int requestCode, String md5, String id, LocalFile file) {
        super(requestCode, md5, id);
        this.mFile = new File(file.getPath());
        this.mFileType = getFileTypeDetailFromPath(file.getPath());
        this.fileId = file.getUuid();
        this.fileDesc = "";
        this.fileCreateTime = DateUtils.getDateStr(file.getDate(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC);
        this.fileName = DirsUtils.getFileNameByPath(file.getPath());
    }

    /**
     * Scans the constants in declaration order and keeps the first whose expandName equals the
     * extension, e.g. mp3 gives MP3. Any extension not listed, such as jpeg or pdf, ends as
     * UNKNOW.
     */
    private FileTypeDetail getFileTypeDetailFromPath(String path) {
        String exName = LocalFileDao.getExName(path).toLowerCase();
        FileTypeDetail type = FileTypeDetail.UNKNOW;
        for (FileTypeDetail detailType: FileTypeDetail.values()) {
            if (exName.equals(detailType.getExpandName())) {
                type = detailType;
                break;
            }
        }
        return type;
    }

    /**
     * Throws IllegalStateException for UNKNOW, because that constant overrides getContentType.
     */
    public String getFileTypeContent() {
        return mFileType.getContentType();
    }

    public FileTypeDetail getFileType() {
        return mFileType;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(String fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public static enum FileTypeDetail {
        JPEG("jpg", "image/jpeg"),
        AMR("amr", "audio/amr"),
        PNG("png", "image/png"),
        MP4("mp4","video/mpeg4"),
        MP3("mp3", "audio/mp3"),
        WMV("wmv", "video/x-ms-wmv"),
        AVI("avi", "video/avi"),
        /**
         * Catch-all for unmatched extensions: asking it for a content type throws rather than
         * returning a blank type.
         */
        UNKNOW("", "") {
            @Override
            public String getContentType() {
                throw new IllegalStateException("Check Your code, Some type unknow");
            }
        };

        private String expandName;
        private String mContentType;

        private FileTypeDetail(String expandName, String contentType) {
            this.expandName = expandName;
            mContentType = contentType;
        }

        public String getContentType() {
            return mContentType;
        }

        public String getExpandName() {
            return expandName;
        }
    }
}
