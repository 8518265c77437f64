package pts.lianshangpintai.namespace;

import android.app.Activity;
import android.app.ProgressDialog;

import pts.LianShang.lcb1402.R;

/**
 * Base of every screen: the theme colour that screens paint with, and one progress dialog.
 */
public class BaseActivity extends Activity {

	/** Text that Color.parseColor reads, set by themeChange */
	protected String themeColor;
	private ProgressDialog progressDialog;

	/** Loads themeColor; subclasses then paint with it. */
	public void themeChange() {
		themeColor = String.format("#%08X", getColor(R.color.theme_color));
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
