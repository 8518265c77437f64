package pts.lianshangpintai.widget;

import android.app.Dialog;
import android.content.Context;

import pts.LianShang.lcb1402.R;

/**
 * A picture in ImageView image_dialog, the window sized width x height (-1 is match_parent).
 */
public class ImageDialog extends Dialog {

	public ImageDialog(Context context, int width, int height, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_image);
		getWindow().setLayout(width, height);
	}
}
