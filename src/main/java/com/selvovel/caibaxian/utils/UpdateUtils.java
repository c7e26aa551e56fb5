/*
 * Checks for a newer release on a background thread. It fetches the JSON version file through
 * HttpUtils and compares its versioncode with BuildConfig.VERSION_CODE. When the remote code is
 * higher and result is "0", "1" or "2", it posts a dialog to the UI thread whose confirm button
 * opens downurl with ACTION_VIEW; other result values are only logged. Fetch or parse failures are
 * logged and nothing is shown.
 */
package com.selvovel.caibaxian.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selvovel.caibaxian.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {

    /**
     * The negative button has a null listener, so tapping it only closes the dialog.
     */
    private static void showAlert(Context context, String msg, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("有最新版本，是否更新");
        builder.setMessage(msg);
        builder.setPositiveButton("立即更新", positiveButtonClickListener);
        builder.setNegativeButton("残忍拒绝",null);
        builder.show();
    }

    //判断是否需要更新，version_url:版本说明文件路径
    public static void checkUpdate(Activity activity, String version_url){
        // Each call starts a new thread that has no way to be cancelled, which is why the UI step
        // below checks the activity's state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.HttpGetResponse res = HttpUtils.get(version_url);
                    if(!res.success) {
                        int http_code = res.httpCode;
                        String error = res.exception != null? res.exception.getMessage():"unknown";
                        Log.e("update", String.format("get version file error!!!\nhttp_code:%d\nerror:%s\n", http_code, error));
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(res.content);
                        // Each getString throws JSONException when its key is missing, while a
                        // non-numeric versioncode makes parseInt throw NumberFormatException,
                        // which only the outer catch handles.
                        String vcode = jsonObject.getString("versioncode");
                        String result = jsonObject.getString("result");
                        String msg_str = jsonObject.getString("msg");
                        int v_code = Integer.parseInt(vcode);

                        // result is compared as a string: "1" prompts, but a numeric 1 becomes "1"
                        // through getString as well.
                        if ("0".equals(result) || "1".equals(result) || "2".equals(result)) {
                            // Example: a versioncode of "148" exceeds 147, so the prompt is shown,
                            // while "147" only logs that the app is current.
                            if (BuildConfig.VERSION_CODE < v_code) {
                                // downurl is read only when a prompt will be shown, so the file
                                // may leave it out otherwise.
                                final String downurl = jsonObject.getString("downurl");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The request may finish after the user has left the
                                        // activity, and in that case no dialog is shown.
                                        if (activity.isFinishing() || activity.isDestroyed())
                                            return;
                                        showAlert(activity, msg_str, (dialog, which) -> activity.startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(downurl))));
                                    }
                                });
                            } else {
                                Log.i("update", "已经是最新版本了");
                            }
                        } else {
                            if (BuildConfig.VERSION_CODE < v_code) {
                                Log.i("update", msg_str);
                            } else {
                                Log.i("update", "已经是最新版本了");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                catch (Exception e){
                    Log.e("update", e.getMessage());
                }
            }
        }).start();
    }

}
