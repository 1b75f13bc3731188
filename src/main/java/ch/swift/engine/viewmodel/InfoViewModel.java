/*
 * Shows a help page or a given URL in a WebView and reports loading progress in the action bar
 * subtitle. The constructor reads the URL, the asset flag, the title and the icon from the intent
 * bundle. Without a URL, initUrlSpecifics reads a language-specific help asset into mUrlData,
 * which load() then renders with the asset help folder as base URL, so mUrlData has to be filled
 * before load runs in that case. A low-memory listener stops loading; it is registered on the
 * Application and removed in onDestroy.
 */
package ch.swift.engine.viewmodel;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InfoViewModel extends BaseViewModel {

	public static final String HELP_FOLDER = "help/";
	private String mUrlData;
	private int mTitleRes = -1;
	private int mIconRes = -1;
	/**
	 * Without a bundle this stays true, but a bundle that lacks BUNDLE_ASSETS sets it to false.
	 */
	private boolean mUseAssets = true;
	protected WebView mWebView;
	private String mPredefinedURL = null;

	public InfoViewModel(AActivity activity) {
		super(activity);
	}


	public InfoViewModel(AActivity activity, Bundle intentArgs) {
		super(activity);
		if (intentArgs != null) {
			mPredefinedURL = intentArgs.getString("BUNDLE_URL");
			// With assets, the URL is treated as a file name relative to the help folder.
			mUseAssets = intentArgs.getBoolean("BUNDLE_ASSETS", false);
			mTitleRes = intentArgs.getInt("BUNDLE_TITLE", -1);
			mIconRes = intentArgs.getInt("BUNDLE_ICON", -1);

			if (mTitleRes != -1) {
				mActivity.setTitle(mTitleRes);
			}
		}
	}

	@Override
	protected void initView(View view) {
		loadWebView();
	}

	@Override
	protected void initContent(View view) {
		if(mPredefinedURL == null) {
			initUrlSpecifics();
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		((Application)getActivity().getApplication()).setLowMemoryListener(null);
	}

	private void loadWebView() {
		// Registers the low-memory listener before loading so that a large page can still be
		// stopped; the listener is cleared in onDestroy.
		mWebView = (WebView)getView().findViewById(R.id.webview);

		((Application) getActivity().getApplication()).setLowMemoryListener(new Application.LowMemoryListener() {
			@Override
			public void onLowMemory() {
				if (mWebView != null) {
					mWebView.stopLoading();
				}
				if(getActivity() != null) {
					Toast.makeText(getActivity(), "Low memory, Loading stopped!", Toast.LENGTH_LONG).show();
				}
				Log.e("DEBUG", "onLowMemory");
			}
		});

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(false);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				/*
				 * progress = 100 -------> loading completed
				 */
				if (newProgress == 100) {
					getActivity().setSubTitle(null);
					getActivity().showActionbarProcessBarIndeterminate(false);
				} else {
					getActivity().setSubTitle(newProgress + "%");
					getActivity().showActionbarProcessBarIndeterminate(true);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every followed link inside this WebView and returns true, so links never
				// leave the screen.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errnumber, String description, String url) {
			}
		});

		load();
	}

    protected void load() {
        if(mPredefinedURL != null) {
            if(mUseAssets) {
                mWebView.loadUrl("file:///android_asset/" + HELP_FOLDER + mPredefinedURL);
            } else {
                mWebView.loadUrl(mPredefinedURL);
            }
        } else {
            // Relative image paths in the help HTML resolve against the asset help folder.
            mWebView.loadDataWithBaseURL("file:///android_asset/"+HELP_FOLDER, mUrlData, "text/html", "utf-8", null);
        }
    }

	private void initUrlSpecifics() {
		Config config = Config.getInstance();
		String lang = config.getLanguage("");
		// Example: the language "de" gives help/help_de.html.
		String asset = "help/help_"+lang+".html";

		String urlData = "";
		try {
			AssetManager assets = getActivity().getResources().getAssets();
			InputStream in_s = assets.open(asset);
			InputStreamReader isr = new InputStreamReader(in_s, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			Boolean isSingleChoice = Config.getInstance().getIsSingleChoice();
			String line;
			while ((line = reader.readLine()) != null) {
				// Single-choice mode swaps the image names; replaceAll takes a regular expression,
				// so the dot matches any character.
				if(isSingleChoice) {
					line = line.replaceAll("_x.png", "_s.png");
				}
				// Lines are joined without separators, and on IOException only the lines read
				// before the failure are kept, possibly none.
				urlData += line;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mUrlData = urlData;
	}

	@Override
	protected void beforeInvalidate() {
	}

	@Override
	protected void onInvalidate() {
	}

	@Override
	protected void afterInvalidate() {
	}

}
