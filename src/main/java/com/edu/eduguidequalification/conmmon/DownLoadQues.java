/*
 * Downloads a question bank through DownLoadFile into a fixed folder under the external SD card
 * path, and reads a stored bank back as one UTF-8 string. Both methods append fileName to the same
 * directory, so readFiles finds what downLoadQues wrote.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.edu.library.util.SdcardPathUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Scanner;

/**
 *  下载题库
 *
 *
 */
public class DownLoadQues {
    /**
     * Set when the instance is created; it ends with a slash, so fileName is appended directly.
     */
    private String filePath = SdcardPathUtil.getExternalSdCardPath() + "/EduGuideQualification/UserQuesBases/";

    public void downLoadQues(String url, String fileName, Context mContext, Handler handler) {
        DownLoadFile file = new DownLoadFile();
        file.downLoadFile(url, filePath, fileName, handler, mContext);
    }

    /**
     * 读取题库
     * @param fileName
     * @return
     */
    public String readFiles(String fileName) {
        String filePaths = filePath + fileName;
        String line = null;
        try {
            InputStream inputStream = new FileInputStream(filePaths);
            Scanner sc = new Scanner(inputStream, "UTF-8");
            // "\\A" matches only at input start, so next() returns the whole file as one string;
            // an empty file yields null.
            if (sc.useDelimiter("\\A").hasNext()) {
                line = sc.next();
            }
            sc.close();
        } catch (FileNotFoundException e) {
            Log.e("DownLoadQues","DownLoadQues--FileNotFoundException");
            e.printStackTrace();
        }catch(Exception e){
            Log.e("DownLoadQues","DownLoadQues--ERROR");
        }
        // Null when the file is missing, when reading fails or when the file is empty, so callers
        // must check for null.
        return line;
    }
}
