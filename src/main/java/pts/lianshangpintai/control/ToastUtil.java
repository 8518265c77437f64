package pts.lianshangpintai.control;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/** The calling thread must have a Looper. */
	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
