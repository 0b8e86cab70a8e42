package im.fenqi.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.fenqi.android.App;
import im.fenqi.android.utils.FileUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Shows a page in a WebView. Values starting with "http" load remotely. Anything else is an asset,
 * optionally with "{key}" placeholders filled from a map.
 */
public class ShowAgreementActivity extends ProgressActivity {
    private WebView webView;
    private boolean pageLoaded = false;

    /**
     * Returns the asset text with line breaks dropped, since readLine strips them. Returns "" for
     * an empty asset and null if the asset cannot be read.
     */
    private String readAsset(String name) {
        String content = "";
        InputStream infile = null;
        try {
            infile = getResources().getAssets().open(name);
            InputStreamReader reader = new InputStreamReader(infile);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                content += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        } finally {
            FileUtils.closeQuietly(infile);
        }
        return content;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getIntent().getStringExtra("title"));
    }

    private void dial(String url) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(intent);
    }

    public static Intent getNewIntent(String url, String title) {
        Intent intent = new Intent(App.getInstance(), ShowAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }
    /**
     * The params fill "{key}" placeholders in an asset page and are stored as a Serializable
     * extra.
     */
    public static Intent getNewIntent(String url, String title ,HashMap<String,String> params) {
        Intent intent = new Intent(App.getInstance(), ShowAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("data",params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(ShowAgreementActivity.this);
        setContentView(webView);
        setupActionBar();
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean out = false;
                // Links starting with "tel" open the dialer instead. All other URLs stay in this
                // WebView.
                if(url.startsWith("tel")){
                    dial(url);
                    out = true;
                }
                return out;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load. There is no path that proceeds.
                handler.cancel();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // The page loads once, on the first resume. pageLoaded stops later resumes from
            // reloading it.
            if (!pageLoaded) {
                pageLoaded = true;
                showProgress(true);
                String urlText = getIntent().getStringExtra("url");
                boolean useFileName = !urlText.startsWith("http");
                if (!useFileName) {
                    webView.loadUrl(urlText);
                } else {
                    // Falls back to a plain asset load when there is no map or the asset cannot be
                    // read.
                    boolean loadUrl = true;
                    Serializable para = getIntent().getSerializableExtra("data");
                    if(para != null){
                        String data= readAsset(urlText);
                        if(data != null){
                            loadUrl = false;
                            HashMap<String,String> map = (HashMap<String, String>) para;
                            for(String key:map.keySet()){
                                // Replaces every occurrence of each placeholder. For example, the
                                // key "name" with value "Li" turns "{name}" into "Li".
                                data = data.replace("{"+key+"}",map.get(key));
                            }
                            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        }
                    }
                    if(loadUrl) {
                        webView.loadUrl("file:///android_asset/" + urlText);
                    }
                }
            }
        }
    }
}
