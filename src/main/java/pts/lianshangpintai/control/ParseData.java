/*
 * Converts the JSON text of a product list answer into a PdcListBean with its product rows.
 */
package pts.lianshangpintai.control;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pts.lianshangpintai.data.PdcListBean;
import pts.lianshangpintai.data.PdcListItemBean;

public class ParseData {

	/** The product list page of content, null when content isn't JSON. */
	public static PdcListBean parsePdcList(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			List<PdcListItemBean> list = new ArrayList<PdcListItemBean>();
			// An answer without a list array, such as {"returns":"0","message":"x"}, yields an
			// empty product list, not null.
			JSONArray array = jsonObject.optJSONArray("list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// A row lacking id throws and makes the whole result null, while a missing name or
				// img becomes "".
				list.add(new PdcListItemBean(item.getString("id"), item.optString("name"), item.optString("img")));
			}
			return new PdcListBean(jsonObject.getString("returns"), jsonObject.optString("message"),
					jsonObject.optString("rows"), list);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
