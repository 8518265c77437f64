/*
 * Shows a paged, sortable list of products for one category whose title and id arrive in the
 * launching Intent. A sort-button tap or a pull-down sets page to 0 and schedules a type 1
 * PdcListTask on a new Timer. A pull-up raises page and schedules a type 2 task. The task posts
 * postdata to the product-list URL on the Timer thread and parses the reply into pdcListBean or
 * pdcListBean2. It reports back through sendHandlerMessage, so adapter and view changes happen in
 * pdclistHandler on the main thread, where the adapter is built on the first successful load and
 * later refilled or appended to.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.lcb1402.R;
import pts.lianshangpintai.adapter.ProductListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcListBean;
import pts.lianshangpintai.data.PdcListItemBean;
import pts.lianshangpintai.widget.PullToRefreshView;

public class ProductListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private RelativeLayout relative_title;
	private TextView tv_title;
	private ImageView image_back;
	private ImageView image_search;
	private LinearLayout linear_btns;
	private Button btn_newest;
	private Button btn_saleVal;
	private Button btn_price;
	private Button btn_moods;
	private ListView listView;
	private PullToRefreshView refreshView;

	/**
	 * Category id from the Intent, sent as tid and passed through Integer.valueOf for the search
	 * screen, so it must be integer text there.
	 */
	private String id;
	/**
	 * Zero-based page last requested; onFooterRefresh raises it and PdcListTask lowers it again on
	 * the Timer thread when an append fails.
	 */
	private int page = 0;
	/**
	 * Sort code sent to the server, set in onClick: 0 for btn_newest, 1 for btn_saleVal, 3 for
	 * btn_price, 2 for btn_moods; header refreshes reuse it.
	 */
	private int sort = 0;

	/**
	 * Form-encoded request body that the next PdcListTask reads; it is rebuilt before every
	 * schedule.
	 */
	private String postdata;
	private GetDateFromHttp getDateFromHttp;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;
	private static final int MSG_ADDMORE_PDCLIST = 4;
	private ProductListAdapter productListAdapter;
	/**
	 * Result of the last first-page load; its rows value also bounds paging in onFooterRefresh.
	 */
	private PdcListBean pdcListBean;
	/**
	 * Result of the last appended page only, kept apart so appending leaves pdcListBean and its
	 * rows untouched.
	 */
	private PdcListBean pdcListBean2;
	private Timer timer;
	/**
	 * Passed unchanged to the ProductListAdapter constructor.
	 */
	private String pa = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		id = intent.getStringExtra("id");

		relative_title = findViewById(R.id.relative_product_list_title);
		tv_title = findViewById(R.id.tv_product_list_title);
		tv_title.setText(title);
		image_back = findViewById(R.id.image_back);
		image_search = findViewById(R.id.image_search);
		image_back.setOnClickListener(this);
		image_search.setOnClickListener(this);

		linear_btns = findViewById(R.id.linear_product_list_btns);
		btn_newest = findViewById(R.id.btn_product_list_1);
		btn_saleVal = findViewById(R.id.btn_product_list_2);
		btn_price = findViewById(R.id.btn_product_list_3);
		btn_moods = findViewById(R.id.btn_product_list_4);
		btn_newest.setOnClickListener(this);
		btn_saleVal.setOnClickListener(this);
		btn_price.setOnClickListener(this);
		btn_moods.setOnClickListener(this);

		listView = findViewById(R.id.listview_product_list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		refreshView = findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		// Must run after relative_title and linear_btns are assigned, because themeChange paints
		// both.
		themeChange();

		// The available sort buttons depend on the product category
		if (title.trim().equals("股票")) {
			btn_saleVal.setText("粉丝");
			btn_price.setVisibility(View.GONE);
		} else if (title.trim().equals("银行理财") || title.trim().equals("信托") || title.trim().equals("公募基金")
				|| title.trim().equals("私募基金")) {
			btn_saleVal.setVisibility(View.GONE);
			btn_price.setVisibility(View.GONE);
		} else if (title.trim().equals("外汇现货")) {
			btn_saleVal.setText("服务");
			btn_price.setVisibility(View.GONE);
		} else if (title.trim().equals("新三板")) {
			btn_price.setVisibility(View.GONE);
		} else if (title.trim().equals("保险") || title.trim().equals("车险") || title.trim().equals("旅行险")
				|| title.trim().equals("人身意外") || title.trim().equals("家庭保险") || title.trim().equals("少儿保险")
				|| title.trim().equals("理财产品") || title.trim().equals("健康保险")) {
			btn_price.setVisibility(View.GONE);
		} else {
			// Any other title shows both buttons; btn_newest and btn_moods stay visible in every
			// branch.
			btn_saleVal.setVisibility(View.VISIBLE);
			btn_price.setVisibility(View.VISIBLE);
		}

		// Runs the btn_newest click path so the screen opens with that button highlighted and page
		// 0, sort 0 requested.
		onClick(btn_newest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_search:
			Intent intent = new Intent(ProductListActivity.this, SearchActivity.class);
			intent.putExtra("type", 1);
			// Integer.valueOf throws NumberFormatException if id is null or not numeric.
			intent.putExtra("typeid", Integer.valueOf(id));
			startActivity(intent);
			break;
		case R.id.btn_product_list_1:
			changeBtnState(btn_newest);
			page = 0;
			sort = 0;
			setGetDataType(page, 0);
			break;
		case R.id.btn_product_list_2:
			changeBtnState(btn_saleVal);
			page = 0;
			sort = 1;
			setGetDataType(page, 1);
			break;
		case R.id.btn_product_list_3:
			changeBtnState(btn_price);
			page = 0;
			sort = 3;
			setGetDataType(page, 3);
			break;
		case R.id.btn_product_list_4:
			changeBtnState(btn_moods);
			page = 0;
			sort = 2;
			setGetDataType(page, 2);
			break;
		}
	}

	/**
	 * The page and sort parameters shadow the fields; the new Timer runs a type 1 task at once on
	 * its own thread.
	 */
	private void setGetDataType(int page, int sort) {
		postdata = "appkey=" + Interfaces.appKey + "&tid=" + id + "&page=" + page + "&sort=" + sort;
		timer = new Timer();
		timer.schedule(new PdcListTask(1), 0);
	}

	/**
	 * The chosen Button gets white text on themeColor, and every other Button child of linear_btns
	 * gets the reverse; non-Button children are skipped.
	 */
	public void changeBtnState(View v) {
		for (int i = 0; i < linear_btns.getChildCount(); i++) {
			View view = linear_btns.getChildAt(i);
			if (view instanceof Button) {
				if (view.equals(v)) {
					((Button) view).setTextColor(Color.WHITE);
					((Button) view).setBackgroundColor(Color.parseColor(themeColor));
				} else {
					((Button) view).setTextColor(Color.parseColor(themeColor));
					((Button) view).setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		if (productListAdapter != null) {
			Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
			// position indexes the adapter's current list, including appended pages.
			intent.putExtra("id", ((PdcListItemBean) productListAdapter.getItem(position)).getId());
			intent.putExtra("title", "");
			startActivity(intent);
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler pdclistHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// A first-page load ends the header pull whether it failed or not.
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_ADDDATA_PDCLIST:
				dismissProgress();
				refreshView.onHeaderRefreshComplete();
				// The first success builds the adapter; later ones, such as a new sort or a
				// pull-down, replace its list through updata.
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(ProductListActivity.this, pdcListBean.getList(), pa);
					listView.setAdapter(productListAdapter);
				} else {
					productListAdapter.updata(pdcListBean.getList());
				}
				break;
			case MSG_ADDMORE_PDCLIST:
				// onFooterRefresh already closed the footer, so only the progress is dismissed
				// here; an empty page adds nothing.
				dismissProgress();
				if (pdcListBean2 != null) {
					if (pdcListBean2.getList().size() > 0) {
						productListAdapter.addmore(pdcListBean2.getList());
					}
				}
				break;
			}
		};
	};

	/**
	 * Lets the Timer thread hand each outcome to pdclistHandler instead of touching views itself.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = pdclistHandler.obtainMessage();
		msg.what = what;
		pdclistHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	// Type 1 loads the first page, type 2 appends the next page
	private class PdcListTask extends TimerTask {

		/**
		 * 1 loads into pdcListBean, 2 appends into pdcListBean2; other values fetch nothing.
		 */
		private int type = 0;

		public PdcListTask(int which) {
			type = which;
		}

		/**
		 * Looper.prepare gives this Timer thread a Looper for the toast shown from it. Looper.loop
		 * then handles what is queued and returns.
		 */
		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(content)) {
					pdcListBean = ParseData.parsePdcList(content);
					if (pdcListBean != null) {
						// A returns value of "0" counts as failure: the server message is toasted
						// and the list stays as it was.
						if (pdcListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean.getMessage(), ProductListActivity.this);
						} else {
							sendHandlerMessage(MSG_ADDDATA_PDCLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String content2 = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(content2)) {
					pdcListBean2 = ParseData.parsePdcList(content2);
					if (pdcListBean2 != null) {
						if (pdcListBean2.getReturns().equals("0")) {
							// Undoes the increment from onFooterRefresh so the next pull retries
							// the same page, e.g. a failed page 3 sets page back to 2.
							page = page - 1;
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean2.getMessage(), ProductListActivity.this);
						} else {
							sendHandlerMessage(MSG_ADDMORE_PDCLIST);
						}
					} else {
						page = page - 1;
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					page = page - 1;
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * Needs a first page and an adapter, otherwise it only closes the footer. rows is read as the
	 * page count: with rows "3", pages 0 to 2 load, and at page 2 the step to 3 is undone and
	 * nothing is fetched.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (pdcListBean != null && productListAdapter != null) {
			if (!TextUtils.isEmpty(pdcListBean.getRows())) {
				page = page + 1;
				if (page > (Integer.valueOf(pdcListBean.getRows()) - 1)) {
					page = page - 1;
					refreshView.onFooterRefreshComplete();
				} else {
					postdata = "appkey=" + Interfaces.appKey + "&tid=" + id + "&page=" + page + "&sort=" + sort;
					timer = new Timer();
					timer.schedule(new PdcListTask(2), 0);
					// The footer closes right after scheduling, before the appended data arrives.
					refreshView.onFooterRefreshComplete();
				}
			} else {
				refreshView.onFooterRefreshComplete();
			}
		} else {
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down reloads from page 0 and keeps the current sort.
		page = 0;
		setGetDataType(page, sort);
	}
}
