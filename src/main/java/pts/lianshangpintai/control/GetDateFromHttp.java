/*
 * Sends one form-encoded POST through HttpURLConnection and returns the whole answer decoded as
 * UTF-8.
 */
package pts.lianshangpintai.control;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class GetDateFromHttp {

	private Context context;

	public GetDateFromHttp(Context context) {
		this.context = context;
	}

	/** POSTs the form postdata to url: the answer's text, "" when the server can't be reached. Blocks. */
	public String obtainDataForPost(String url, String postdata) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
			connection.getOutputStream().write(postdata.getBytes("UTF-8"));
			// The \A delimiter matches only at the start of input, so next() returns the entire
			// body as one token.
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			String content = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return content;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
