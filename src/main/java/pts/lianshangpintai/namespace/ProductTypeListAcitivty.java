/*
 * Lists the product types passed in the Intent as a Parcelable ArrayList and drills down on tap. A
 * type whose num is above zero opens another instance of this screen with its own sub-list and
 * name. Any other type opens ProductListActivity with its name and id. The header takes the theme
 * color.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import pts.LianShang.lcb1402.R;
import pts.lianshangpintai.adapter.TypeListAdapter;
import pts.lianshangpintai.data.PdcTypeItemBean;

public class ProductTypeListAcitivty extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "ProductTypeListAcitivty";
	
	private TextView tv_title;
	private ImageView image_back;
	private RelativeLayout relative_type_title;
	private ListView listView;

	private TypeListAdapter typeListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_type);

		relative_type_title = findViewById(R.id.relative_type_title);
		image_back = findViewById(R.id.image_back);
		tv_title = findViewById(R.id.tv_product_type_title);
		listView = findViewById(R.id.listview_type);
		image_back.setOnClickListener(this);

		Intent intent = getIntent();
		// The key subtypelist matches the one onItemClick writes, so every nested level reads its
		// list the same way.
		ArrayList<PdcTypeItemBean> list = intent.getParcelableArrayListExtra("subtypelist");
		tv_title.setText(intent.getStringExtra("title"));

		// Called after relative_type_title is assigned, because themeChange paints it.
		themeChange();
		
		typeListAdapter = new TypeListAdapter(ProductTypeListAcitivty.this, list);
		listView.setAdapter(typeListAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		if (typeListAdapter != null) {
			// num is parsed with Integer.valueOf below, so it must be numeric text or the tap
			// throws.
			PdcTypeItemBean pdcTypeItemBean = (PdcTypeItemBean) typeListAdapter.getItem(position);
			// Types with subtypes open another type list, leaf types open the product list
			if (Integer.valueOf(pdcTypeItemBean.getNum()) > 0) {
				Intent intent = new Intent(ProductTypeListAcitivty.this, ProductTypeListAcitivty.class);
				intent.putParcelableArrayListExtra("subtypelist", pdcTypeItemBean.getList());
				intent.putExtra("title", pdcTypeItemBean.getName());
				startActivity(intent);
			} else {
				Intent intent = new Intent(ProductTypeListAcitivty.this, ProductListActivity.class);
				intent.putExtra("title", pdcTypeItemBean.getName());
				// ProductListActivity reads this as its category id and later parses it as an
				// integer for search.
				intent.putExtra("id", pdcTypeItemBean.getId());
				startActivity(intent);
			}
		}
	}

}
