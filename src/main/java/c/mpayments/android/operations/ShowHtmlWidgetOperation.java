/*
 * Shows a payment web page inside a dialog and keeps that page alive across stop and recreate. run
 * builds the dialog around one WebView whose HtmlWidgetWebViewClient shows the dialog when a page
 * finishes loading, unless webPageHidden is set. stop and destroy both save the WebView state and
 * detach it from its container; the stopped flag, which the client also checks, turns repeat calls
 * into no-ops. recreate clears the flag and puts the same WebView into a new container and dialog,
 * and hideWebPage swaps the page dialog for a wait dialog.
 */
package c.mpayments.android.operations;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class ShowHtmlWidgetOperation extends Operation {

	@SuppressWarnings("unchecked")
	WeakReference<WaitDialog> webPageDialogRef;
	/**
	 * Created once and reused, so recreate adds this same instance to a fresh container and keeps
	 * the loaded page.
	 */
	WebView webView = null;
	private Bundle savedWebViewState = null;
	boolean stopped = false;
	private FrameLayout webContainer;
	private static final String TAG = "ShowHtmlWidgetOperation";

	private Timer hideTimer = null;
	private static final long HIDE_TIMEOUT_MS = 60000;
	boolean webPageReady = false;

	@SuppressWarnings("unchecked")
	WeakReference<WaitDialog> waitDialogRef = null;

	private static final String ACTION_BROWSER = "_centili_action=browser";
	private static final String ACTION_HIDE = "_centili_action=hide";
	private static final String ACTION_SHOW = "_centili_action=show";

	/**
	 * Set from a hide marker in the start URL or by the client; while true, finished pages do not
	 * show the dialog.
	 */
	boolean webPageHidden = false;

	public ShowHtmlWidgetOperation(OperationContext controller,
			PaymentSession session) {
		super(controller, session);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		Logger.debug("Opertaion is running ...", TAG);

		webPageDialogRef = new WeakReference<>(createWidgetDialog());

	}

	final void startHideTimer() {
		// A daemon timer, so it does not keep the process alive; the task runs once after 60000
		// ms.
		hideTimer = new Timer(true);
		HideTimerTask hideTimerTask = new HideTimerTask(this);
		hideTimer.schedule(hideTimerTask, HIDE_TIMEOUT_MS);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void stop() {
		Logger.debug("Stopping.", TAG);
		if (!stopped) {
			if (webPageDialogRef != null && webPageDialogRef.get() != null) {
				// The weak reference is only cleared when the dialog is still showing, so a live
				// dialog that is no longer showing stays referenced.
				if (webPageDialogRef.get().isShowing()) {
					webPageDialogRef.get().dismiss();
					webPageDialogRef.clear();
					webPageDialogRef = null;
				}
			}
			if (webView != null) {
				savedWebViewState = new Bundle();
				// State is saved before detaching so recreate can restore it, and removing the
				// view lets it join the next container, as a view can have only one parent.
				webView.saveState(savedWebViewState);
				webContainer.removeView(webView);
			}
			stopped = true;
		} else {
			Logger.debug("Already stoped.", TAG);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void destroy() {
		Logger.debug("Destroying.", TAG);
		// Same steps as stop behind the same flag, so whichever runs first does the work and the
		// other only logs.
		if (!stopped) {
			if (webPageDialogRef != null && webPageDialogRef.get() != null) {
				if (webPageDialogRef.get().isShowing()) {
					webPageDialogRef.get().dismiss();
					webPageDialogRef.clear();
					webPageDialogRef = null;
				}
			}
			if (webView != null) {
				savedWebViewState = new Bundle();
				webView.saveState(savedWebViewState);
				webContainer.removeView(webView);
			}
			stopped = true;
		} else {
			Logger.debug("Already destroyed.", TAG);
		}
	}

	@Override
	public void pause() {
		// nothing to do
	}

	@Override
	public void resume() {
		// nothing to do
	}

	@SuppressWarnings("unchecked")
	@Override
	public void recreate() {
		Logger.debug("Recreating.", TAG);
		// The WebView comes back attached to the new container, so a later stop or destroy must
		// detach it again.
		stopped = false;
		// createWidgetDialog keeps an existing WebView and loads no URL for it, so the page comes
		// back only through the saved state below.
		WaitDialog dialog = createWidgetDialog();
		webPageDialogRef = new WeakReference<>(dialog);
		dialog.show();
		// Present only when stop or destroy saved it.
		if (savedWebViewState != null) {
			Logger.debug("Loading previous state...");
			webView.restoreState(savedWebViewState);
		}

	}

	@SuppressWarnings("unchecked")
	@SuppressLint("SetJavaScriptEnabled")
	private final WaitDialog createWidgetDialog() {
		// A new container on every call, so the WebView must already be detached from any earlier
		// one before addView.
		webContainer = new FrameLayout(getSession().getContext());
		if (webView == null) {
			webView = new WebView(getSession().getContext());
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setWebViewClient(new HtmlWidgetWebViewClient(this));
			webView.getSettings().setJavaScriptEnabled(true);

			/**** lets load url with parameters ******/
			String url = getSession().getStatusResponse().getUrl();
			// The hide marker is removed before the first load, e.g. 'p?a=1&_centili_action=hide'
			// loads 'p?a=1' and keeps the dialog hidden when it finishes.
			if (url.contains("&_centili_action=hide")) {
				url = url.replace("&_centili_action=hide", "");
				webPageHidden = true;
			} else if (url.contains("?_centili_action=hide")) {
				if (url.contains("?_centili_action=hide&"))
					url = url.replace("_centili_action=hide", "&");
				else
					url = url.replace("?_centili_action=hide", "");
				webPageHidden = true;
			}

			webView.loadUrl(url);

		}
		webContainer.addView(webView);

		WaitDialog wd = new WaitDialog(getSession().getContext());
		wd.setCustomView(webContainer);		

		WidgetDialogInitializer widgetDialogInitializer = new WidgetDialogInitializer(
				this, wd);

		wd.setRightButton(null, null);

		wd.setOnCancelListener(new WidgetCancelListener(this));
		// API levels below 11 get their own touch listener
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			webView.setOnTouchListener(new WidgetTouchListener(this));

		return wd;
	}

	/**
	 * Closes the web page dialog and asks the user whether to keep waiting for the payment.
	 */
	@SuppressWarnings("unchecked")
	final void hideWebPage() {
		// After stop or destroy no dialog is dismissed or created.
		if (stopped) {
			return;
		}
		if (webPageDialogRef != null && webPageDialogRef.get() != null
				&& webPageDialogRef.get().isShowing()) {
			webPageDialogRef.get().dismiss();
		}
		WaitDialog dialog = createWaitDialog();
		waitDialogRef = new WeakReference<>(dialog);
		dialog.show();
	}

	@SuppressWarnings("unchecked")
	final WaitDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", TAG);
		WaitDialog wd = new WaitDialog(getSession().getContext());
		wd.setLeftButton(StringResources.getString(getSession().getContext(), "wait"),
				new WidgetWaitDialogListener(this, wd));
		wd.setRightButton(StringResources.getString(getSession().getContext(), "cancel"),
				new WidgetCancelDialogListener(this, wd));
		wd.setOnCancelListener(new WidgetDialogCancelListener(this));
		wd.setTitle(StringResources.getString(getSession().getContext(),
				"continue_waiting"));
		wd.setMessage(StringResources.getString(getSession().getContext(), "purchase_wait"));
		return wd;
	}

}
