/*
 * Shows a fixed list of PdcTypeItemBean categories as rows, each with the category's name; the
 * list is never replaced, so positions serve as row ids.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pts.LianShang.lcb1402.R;
import pts.lianshangpintai.data.PdcTypeItemBean;

public class TypeListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PdcTypeItemBean> list;

	public TypeListAdapter(Context context, ArrayList<PdcTypeItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when the list view hands back no recycled one; attachToRoot false
		// leaves adding the row to the list view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_type_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_type_name)).setText(list.get(position).getName());
		return convertView;
	}
}
