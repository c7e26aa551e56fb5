/*
 * Wraps a WebView that tries a fixed list of site addresses in order and remembers the last one
 * that loaded without error. onCreate starts a background update check, inflates the layout,
 * configures the WebView, then loads either the saved address or the first list entry. When a load
 * reports an error, onPageFinished posts a delayed message, and the handler stops the page and
 * advances to the next address. The WebView callbacks and the handler share the index num and the
 * flag isLoadError, reading and resetting them between loads.
 */
package com.selvovel.caibaxian;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selvovel.caibaxian.databinding.ActivityMainBinding;
import com.selvovel.caibaxian.utils.SPUtils;
import com.selvovel.caibaxian.utils.UpdateUtils;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ActivityMainBinding viewBinding;

    //更新用的文件名（不加后缀json）
    private final String versionFileMainName = "caibaxian";
    //版本说明文件路径
    private final String versionUrl = String.format("https://www.version-host.example/version/%s.json", versionFileMainName);

    /**
     * The array order is the fallback order, and num indexes into it.
     */
    private final String[] urlArray = {"https://e.mirror-a.example/","https://e.mirror-b.example/","https://e.mirror-c.example/","https://h5.mirror-d.example/","https://h5.mirror-e.example/"};
    private final List<String> urlList = Arrays.asList(urlArray);
    /**
     * Set by the WebViewClient error callback; cleared by the handler just before it switches to
     * the next address.
     */
    private boolean isLoadError = false;
    /**
     * Starts at -1 so that the first ++num in loadUrl yields index 0.
     */
    private int num = -1;
    /**
     * Name of the preferences store where the last address that loaded cleanly is kept under the
     * key "url".
     */
    private final String dataKey = "com.selvovel.caibaxian.data";

    // 加载出错时，延迟消息触发切换到下一个地址
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 1 is posted 3000 ms after a page finishes while the error flag is set.
            if(msg.what == 1){
                if(isLoadError){
                    isLoadError = false;
                    viewBinding.webView.stopLoading();
                    // If the saved address was loaded directly, num is still -1, so the first
                    // retry loads index 0 even when that entry is the address that just failed.
                    loadUrl(1,"");
                }
                else {
                    handler.removeMessages(1);
                }
            }
            return false;
        }
    });

    //t为1时加载列表中的下一个地址，否则加载指定地址
    private void loadUrl(int t,String u){
        // t == 1 walks the list; with 5 entries, the call after index 4 makes num 5, which is not
        // below the size, so it returns without loading and the failed page stays. Any other t
        // loads u and leaves num unchanged.
        if(t == 1) {
            if (++num >= urlList.size())
                return;
            viewBinding.webView.loadUrl(urlList.get(num));
        }
        else
            viewBinding.webView.loadUrl(u);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查更新
        UpdateUtils.checkUpdate(MainActivity.this,versionUrl);

        viewBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());

        initWebView();

        String url = SPUtils.getInstance(dataKey).getString("url");
        // An empty value, or an address no longer in the list, falls back to walking the list from
        // its first entry.
        if(url.equals("") ||!urlList.contains(url))
            loadUrl(1,"");
        else
            loadUrl(2,url);
    }

    private void initWebView(){
        viewBinding.webView.getSettings().setAllowFileAccess(true); //设置允许访问文件数据
        viewBinding.webView.getSettings().setJavaScriptEnabled(true);
        viewBinding.webView.getSettings().setAppCacheEnabled(true);
        viewBinding.webView.getSettings().setTextZoom(100);
        viewBinding.webView.getSettings().setDomStorageEnabled(true);
        viewBinding.webView.getSettings().setDatabaseEnabled(true);
        viewBinding.webView.getSettings().setUseWideViewPort(true);
        viewBinding.webView.getSettings().setLoadWithOverviewMode(true);
        viewBinding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        viewBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires for pages that failed, so the switch to the next
                // address is scheduled here rather than in the error callback.
                if(isLoadError) {
                    handler.sendEmptyMessageDelayed(1,3000);
                }
                else {
                    handler.removeMessages(1);//取消消息
                    //保存
                    if(url != null && urlList.contains(url))
                        SPUtils.getInstance(dataKey).put("url",url);
                }
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Setting this flag is what makes the following onPageFinished schedule the
                // switch.
                isLoadError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        viewBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and otherwise shown with the current value.
                if(newProgress == 100)
                    viewBinding.progressBar.setVisibility(View.GONE);
                else {
                    viewBinding.progressBar.setVisibility(View.VISIBLE);
                    viewBinding.progressBar.setProgress(newProgress);
                }
            }
        });
    }

}
