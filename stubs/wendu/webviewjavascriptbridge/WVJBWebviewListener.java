// Small replacement of the WebViewJavascriptBridge library wendu.webviewjavascriptbridge (not
// served here), written from the app's calls: told about page loading of a WVJBWebView, whatever
// WebViewClient and WebChromeClient the app has set.
package wendu.webviewjavascriptbridge;

import android.webkit.WebView;

public interface WVJBWebviewListener {

    void onProgressChanged(WebView view, int progress);

    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);
}
