/*
 * Shows a discovery web page inside a pull-to-refresh layout: startRefresh loads it from the
 * build-config host, a pull reloads it, and the spinner stops when a page finishes. JavaScript
 * runs, an SSL error cancels the load, and the back key walks web history first. WebView pause,
 * resume and destroy follow the fragment lifecycle and tab visibility.
 */
package im.fenqi.android.fragment.navigation;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;

public class NavigationFind extends NavigationFragment {

	private SwipeRefreshLayout swipeRefresh;

    private WebView webView;

	@Override
	protected void loadData(ViewGroup root) {
        // The content is revealed right away instead of waiting for the page; the refresh spinner
        // covers the load.
        startRefresh();
        OnLoadFinish();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_navigation_find, container, false);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.reload();
			}
		});

        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels on any certificate error, so such a page does not load.
                handler.cancel();
            }


        });

		return rootView;
	}

    @Override
    public boolean handleBackKey() {
        // Consumes the back key while the page has history; otherwise defers to the base class,
        // which returns false.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackKey();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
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
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (webView != null) {
			if (isVisibleToUser) {
				webView.onResume();
			} else {
				webView.onPause();
			}
		}
	}

	public void startRefresh() {
		if (webView != null) {
			// swipeRefresh is assigned before webView in createContentView, so it is set whenever
			// webView is.
			swipeRefresh.setRefreshing(true);
			String url = DataManager.getInstance().getBuildConfigValue("host") + "/html/discovery.html";
			webView.loadUrl(url);
		}
	}

}
