/*
 * Feeds PdcListItemBean products to a list view, each row showing the product's name and its
 * picture, which ImageLoader fetches from the item's img address. The adapter holds the list it is
 * given, not a copy. updata swaps in another list, addmore appends to the held one and release
 * empties it, and each then calls notifyDataSetChanged so the view redraws from the new contents.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pts.LianShang.lcb1402.R;
import pts.lianshangpintai.data.PdcListItemBean;

public class ProductListAdapter extends BaseAdapter {

	private Context context;
	private List<PdcListItemBean> list;
	private String pa;

	public ProductListAdapter(Context context, List<PdcListItemBean> list, String pa) {
		this.context = context;
		this.list = list;
		this.pa = pa;
	}

	public void updata(List<PdcListItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addmore(List<PdcListItemBean> list) {
		// Appends into the held list itself, so a list passed to the constructor or to updata
		// grows along with it.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	// Lets go of the rows' products when the screen closes
	public void release() {
		list.clear();
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false);
		}
		PdcListItemBean item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_product_name)).setText(item.getName());
		ImageLoader.getInstance().displayImage(item.getImg(), (ImageView) convertView.findViewById(R.id.image_item_product));
		return convertView;
	}
}
