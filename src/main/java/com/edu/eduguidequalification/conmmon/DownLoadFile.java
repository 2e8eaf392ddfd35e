/*
 * Downloads a URL to path+fileName on a background thread while a non-cancellable progress dialog
 * tracks the byte count. A handler on the main looper drives the dialog: what 0 builds it and sets
 * the maximum from the content length, 1 sets progress and 2 dismisses it. GoToSDCard writes the
 * stream and receives that same handler. The caller's own handler gets an empty message 2 when the
 * thread ends, or at once when the file already exists.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.eduguidequalification.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载类
 *
 * @项目名称：EduGuideQualification
 */
public class DownLoadFile {
    private URL url;
    /**
     * Kept as a field so that the finally block can close the stream opened inside try.
     */
    private InputStream inputStream = null;
    /**
     * Reset to 0 at the start of each download and passed to write2SDFromInput as the starting
     * count.
     */
    private int fileDownLength = 0;
    private ProgressBar bar;
    private TextView tvTips;
    private CustomerDialog customerDialog;

    private Handler handlerDownLoad = null;
    private Context mContext;

    private CustomerDialog parseDialog;

    /**
     * Runs only from the main-looper handler on what 0, so the dialog is built on the UI thread.
     * The window is made full width with 20dp of side padding, and the ll view is hidden.
     */
    private void showDownDialog() {
        customerDialog = new CustomerDialog(mContext,
                R.layout.dilog_download);
        customerDialog.show();
        Window win = customerDialog.getWindow();
        int padding = DpToPxUtils.dip2px(mContext, 20);
        win.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        tvTips = (TextView) customerDialog
                .findViewById(R.id.tv_tip);
        bar = (ProgressBar) customerDialog
                .findViewById(R.id.progress);
        customerDialog.findViewById(R.id.ll).setVisibility(
                View.GONE);
        tvTips.setText("正在下载文件中…");
        customerDialog.setCancelable(false);
        customerDialog.setCanceledOnTouchOutside(false);

    }

    public void downLoadFile(final String urlStr, final String path,
                             final String fileName, final Handler handler, Context context) {
        mContext = context;
        // Bound to the context's main looper, so messages sent from the download thread are
        // handled on the UI thread, where views may be changed.
        handlerDownLoad = new Handler(mContext.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Message 0 must come first because it creates the dialog and bar that case 1
                    // uses; the thread sends it before writing starts.
                    case 0:
                        showDownDialog();
                        // 设置进度条最大值
                        bar.setMax(msg.arg1);
                        Log.e("文件长度----------->",
                                String.valueOf(bar.getMax()));
                        break;
                    case 1:
                        // 当前下载进度
                        bar.setProgress(msg.arg1);
                        break;
                    case 2:
                        // 下载完成后取消对话框
                        if (customerDialog != null && customerDialog.isShowing()) {
                            customerDialog.dismiss();
                        }
                        break;
                    default:
                        break;

                }
            }
        };
        final GoToSDCard gotoSDCard = new GoToSDCard();
        // When the file already exists it is not fetched again, and the caller's handler
        // receives 2 at once.
        if (!gotoSDCard.isFileExist(path + fileName)) {
            new Thread() {
                public void run() {
                    try {
                        // Reset here because the field outlives a single call when the same
                        // instance is reused.
                        fileDownLength = 0;
                        url = new URL(urlStr);
                        HttpURLConnection urlConn = (HttpURLConnection) url
                                .openConnection();
                        inputStream = urlConn.getInputStream();
                        // 获取文件长度，单位为byte（字节）
                        int fileLength = urlConn.getContentLength();
                        Message message = handlerDownLoad.obtainMessage(0);
                        message.arg1 = fileLength;
                        message.sendToTarget();
                        gotoSDCard.write2SDFromInput(path, fileName,
                                inputStream, handlerDownLoad, fileDownLength);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        // FileNotFoundException is caught before the IOException branch, so in
                        // this case nothing is deleted.
                        e.printStackTrace();
                    } catch (IOException e) {
                        // a part-written file is not kept, so the caller finds no file to import
                        new File(path + fileName).delete();
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Sent after the stream is closed, so the dialog is dismissed on every
                        // outcome, including failures before message 0.
                        Message msg = handlerDownLoad.obtainMessage(2);
                        msg.sendToTarget();
                        // The caller hears what 2 whether or not the download succeeded; after a
                        // failure it finds no file.
                        handler.sendEmptyMessage(2);
                    }
                }

            }.start();
        } else {
            handler.sendEmptyMessage(2);
        }
    }
}
