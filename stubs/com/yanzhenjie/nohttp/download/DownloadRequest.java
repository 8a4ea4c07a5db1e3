/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.IBasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;

/**
 * A GET whose body is written to fileFolder/fileName.
 */
public class DownloadRequest extends IBasicRequest {
    final String fileFolder;
    final String fileName;
    final boolean deleteOld;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean deleteOld) {
        super(url, RequestMethod.GET);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.deleteOld = deleteOld;
    }

    java.net.HttpURLConnection open() throws java.io.IOException {
        return connect();
    }

    File target() {
        return new File(fileFolder, fileName);
    }
}
