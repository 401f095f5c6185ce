/*
 * Intercepts navigation inside the HTML widget's WebView and acts on action markers carried in the
 * URL query. A URL with the browser marker has the marker removed and is opened by an external
 * VIEW activity instead of in the widget. Hide and show markers are removed, set the operation's
 * webPageHidden flag, and the page is then loaded in place. When a page finishes, the widget
 * dialog is shown unless that flag is set, and a load error is passed to the controller's
 * onFailure.
 */
package c.mpayments.android.operations;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import c.mpayments.android.util.Logger;

class HtmlWidgetWebViewClient extends WebViewClient {

    /**
     * Shared with the operation: stopped, webPageHidden and webPageDialogRef are read or written
     * here, so both must refer to the same instance.
     */
    final ShowHtmlWidgetOperation operation;

    HtmlWidgetWebViewClient(ShowHtmlWidgetOperation operation) {
        this.operation = operation;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Once stopped, returns false so the WebView loads the URL itself with no marker handling.
        if (!operation.stopped) {
            Logger.debug("URL: " + url, "ShowHtmlWidgetOperation");
            // The '&' form is checked first and its marker is removed outright, e.g.
            // 'p?a=1&_centili_action=browser' opens 'p?a=1' in an outside app; returning true
            // keeps the widget from loading it.
            if (url.contains("&_centili_action=browser")) {
                url = url.replace("&_centili_action=browser", "");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                operation.getSession().getContext().startActivity(intent);
                return true;
            } else if (url.contains("?_centili_action=browser")) {
                // When more parameters follow, the marker without its '?' becomes '&', so
                // 'p?_centili_action=browser&a=1' becomes 'p?&&a=1' and the query still starts at
                // '?'.
                if (url.contains("?_centili_action=browser&")) {
                    url = url.replace("_centili_action=browser", "&");
                } else {
                    url = url.replace("?_centili_action=browser", "");
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                operation.getSession().getContext().startActivity(intent);
                return true;
            }
            // Hide and show are only matched in the '?' form here and do not block the load; they
            // only set the flag that onPageFinished reads.
            if (url.contains("?_centili_action=hide")) {
                if (url.contains("?_centili_action=hide&")) {
                    url = url.replace("_centili_action=hide", "&");
                } else {
                    url = url.replace("?_centili_action=hide", "");
                }
                operation.webPageHidden = true;
            } else if (url.contains("?_centili_action=show")) {
                if (url.contains("?_centili_action=show&")) {
                    url = url.replace("_centili_action=show", "&");
                } else {
                    url = url.replace("?_centili_action=show", "");
                }
                operation.webPageHidden = false;
            }
            // Loads the URL itself, so the web view must not load it again.
            view.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!operation.stopped) {
            Logger.debug("Receive an error code: " + errorCode + " - " + description, "ShowHtmlWidgetOperation");
            // With no controller the error is only logged.
            if (operation.getController() != null) {
                operation.getController().onFailure();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!operation.stopped) {
            Logger.debug("Web page loading FINISHED", "ShowHtmlWidgetOperation");
            // A page flagged hidden, by its start URL or a hide marker, finishes loading without
            // the dialog being shown.
            if (operation.webPageHidden) {
                Logger.debug("Hide web page: \"" + url + "\"", "ShowHtmlWidgetOperation");
            } else {
                operation.webPageDialogRef.get().show();
            }
        }
    }
}
