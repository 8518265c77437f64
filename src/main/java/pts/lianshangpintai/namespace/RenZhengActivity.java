/*
 * Fetches one image URL from the server, displays it and lets the user open it full screen with
 * zoom. onCreate schedules RenZhengTask on a Timer 380 ms later. The task posts the app key,
 * parses the JSON reply, stores img in the image field and then messages renZhengHandler, which
 * loads the URL into image_renzheng with ImageLoader. Until image is non-empty, tapping the
 * picture does nothing.
 */
package pts.lianshangpintai.namespace;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.lcb1402.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import uk.co.senab.photoview.PhotoViewAttacher;
import pts.lianshangpintai.widget.ImageDialog;

public class RenZhengActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relative_title;
	private ImageView image_back;
	private ImageView image_renzheng;

	private GetDateFromHttp getDateFromHttp;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;
	private String postdata;
	private Timer timer;
	/**
	 * Empty until a successful reply. It is written on the Timer thread and read by the handler
	 * and by onClick as the sign that an image exists.
	 */
	private String image = "";
	private ImageLoader imageLoader;
	/**
	 * Replaced each time the dialog opens; the cancel listener cleans up the latest one.
	 */
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renzheng);
		getDateFromHttp = new GetDateFromHttp(RenZhengActivity.this);
		imageLoader = ImageLoader.getInstance();
		relative_title = findViewById(R.id.relative_renzheng_title);
		image_back = findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_renzheng = findViewById(R.id.image_renzheng);
		image_renzheng.setOnClickListener(this);

		themeChange();
		
		postdata = "appkey=" + Interfaces.appKey;
		timer = new Timer();
		// The request starts 380 ms after onCreate, on the Timer's own thread.
		timer.schedule(new RenZhengTask(), 380);
	}

	private class RenZhengTask extends TimerTask {

		@Override
		public void run() {
			// Looper.prepare gives this thread a Looper for the toast shown from it. Looper.loop
			// then handles what is queued and returns.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_RENZHENG, postdata);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A returns value of "0" counts as failure and toasts the message. A missing
					// returns, message or img key throws JSONException, which only dismisses the
					// progress.
					if (jsonObject.getString("returns").equals("0")) {
						ToastUtil.showToast(jsonObject.getString("message"), RenZhengActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						image = jsonObject.getString("img");
						sendHandlerMessage(MSG_ADDDATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_renzheng:
			if (!TextUtils.isEmpty(image)) {
				// Show the certificate image in a zoomable full-screen dialog
				ImageDialog imageDialog = new ImageDialog(RenZhengActivity.this, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, R.style.MyThemeDialog);
				ImageView image_dialog = imageDialog.findViewById(R.id.image_dialog);
				// Copies the drawable image_renzheng currently holds instead of reloading from
				// image, so the dialog shows whatever has finished loading.
				image_dialog.setImageDrawable(image_renzheng.getDrawable());
				mAttacher = new PhotoViewAttacher(image_dialog);
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						imageDialog.cancel();
					}
				});
				imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mAttacher != null) {
							mAttacher.cleanup();
						}
					}
				});
				// A touch outside also cancels, which runs the cleanup listener above.
				imageDialog.setCanceledOnTouchOutside(true);
				imageDialog.show();
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler renZhengHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA:
				dismissProgress();
				// Guards the load against an empty URL.
				if (!TextUtils.isEmpty(image)) {
					imageLoader.displayImage(image, image_renzheng);
				}
				break;
			}
		};
	};

	private void sendHandlerMessage(int what) {
		Message msg = renZhengHandler.obtainMessage();
		msg.what = what;
		renZhengHandler.sendMessage(msg);
	}
}
