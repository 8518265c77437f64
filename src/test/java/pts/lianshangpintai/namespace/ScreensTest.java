/*
 * Robolectric tests that start the category list, product list and certificate screens from real
 * intents and check what they show, toast and start next. Before each test ApiStub's HTTP server
 * starts on the port of Interfaces.URL_PDCLIST, so the screens' requests reach it, and after each
 * test it stops. Results come from background threads, so checks first call waitUntil. open
 * records the newest screen in activity, which types, products, tap and pull then read.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.lcb1402.R;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcListItemBean;
import pts.lianshangpintai.data.PdcTypeItemBean;
import pts.lianshangpintai.widget.ImageDialog;
import stubs.ApiStub;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The three screens as Android starts them, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private HttpServer server;
	private Activity activity;

	@Before
	public void startServer() throws Exception {
		// With the default server address this port is 8080; the app's requests and this server
		// must share it.
		server = ApiStub.start(URI.create(Interfaces.URL_PDCLIST).getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** The screens work on Timer threads: runs the main looper until done holds, five seconds at most */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms make the five seconds; on timeout it returns quietly, so each caller
		// asserts the condition again afterwards.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Sleeping lets real worker threads progress, and idleFor then runs what they posted
			// to the main looper.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Checks that no worker thread is left in Looper.loop */
	private static void assertNoThreadLoops() throws Exception {
		// Scans every live thread's stack for a frame inside Looper.loop; waitUntil first gives
		// such threads up to five seconds to end.
		BooleanSupplier none = () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.toString().contains("android.os.Looper.loop("));
		waitUntil(none);
		assertTrue(none.getAsBoolean());
	}

	private static Intent intent(Class<?> screen, String title, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title).putExtra("id", id);
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup drives the screen through create, start, resume and becoming visible, as a launch
		// would.
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		activity = opened;
		return opened;
	}

	// Category list

	/** 理财: the leaf 银行理财, and 保险 with the subtypes 车险 and 旅行险 */
	private Activity openTypes() {
		// One empty list serves as every leaf's subtypes, and 保险's num "2" matches its two
		// children.
		ArrayList<PdcTypeItemBean> none = new ArrayList<>();
		ArrayList<PdcTypeItemBean> insurance = new ArrayList<>(List.of(new PdcTypeItemBean("9", "车险", "0", none),
				new PdcTypeItemBean("10", "旅行险", "0", none)));
		ArrayList<PdcTypeItemBean> list = new ArrayList<>(List.of(new PdcTypeItemBean("7", "银行理财", "0", none),
				new PdcTypeItemBean("8", "保险", "2", insurance)));
		return open(ProductTypeListAcitivty.class, intent(ProductTypeListAcitivty.class, "理财", null)
				.putParcelableArrayListExtra("subtypelist", list));
	}

	/** The title, then each row's text */
	private List<String> types() {
		ListView listView = activity.findViewById(R.id.listview_type);
		List<String> shown = new ArrayList<>(List.of(((TextView) activity.findViewById(R.id.tv_product_type_title)).getText().toString()));
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// getView with no recycled row inflates a fresh one for every position, rows off
			// screen included; the cast needs the row layout's root to be the name TextView
			// itself.
			shown.add(((TextView) listView.getAdapter().getView(i, null, listView)).getText().toString());
		}
		return shown;
	}

	/** The intent that a tap on the row starts, parcelled as Android hands it on */
	private Intent tap(int list, int position) {
		shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
		// The Parcel round trip sends PdcTypeItemBean extras through writeToParcel and CREATOR, so
		// the next screen gets rebuilt copies rather than the same objects.
		Parcel parcel = Parcel.obtain();
		shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void categoriesShowUnderTitleOnThemeColouredBar() {
		openTypes();
		assertEquals(List.of("理财", "银行理财", "保险"), types());
		// The bar's ColorDrawable must hold theme_color exactly, alpha included; themeChange's
		// %08X keeps all eight hex digits.
		assertEquals(activity.getColor(R.color.theme_color),
				((ColorDrawable) activity.findViewById(R.id.relative_type_title).getBackground()).getColor());
	}

	@Test
	public void categoryWithSubtypesOpensTheirList() {
		openTypes();
		// Row 1 is 保险, whose two subtypes make the tap start another category list titled with its
		// name.
		open(ProductTypeListAcitivty.class, tap(R.id.listview_type, 1));
		assertEquals(List.of("保险", "车险", "旅行险"), types());
	}

	@Test
	public void leafCategoryOpensProductList() {
		openTypes();
		// Row 0, 银行理财, has no subtypes, so the tap goes to its product list with its title and id.
		Intent next = tap(R.id.listview_type, 0);
		assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("银行理财", next.getStringExtra("title"));
		assertEquals("7", next.getStringExtra("id"));
	}

	@Test
	public void backClosesEachScreen() {
		for (Activity screen : new Activity[] { openTypes(), open(RenZhengActivity.class, null),
				open(ProductListActivity.class, intent(ProductListActivity.class, "保险", "1")) }) {
			screen.findViewById(R.id.image_back).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	// Product list

	private void openProducts(String title, String id) {
		open(ProductListActivity.class, intent(ProductListActivity.class, title, id));
	}

	private List<String> products() {
		ListView listView = activity.findViewById(R.id.listview_product_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
			names.add(((PdcListItemBean) listView.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** Waits for the list to show these products, then checks it does */
	private void assertProducts(String... names) throws Exception {
		// Compares names in order, so the right names in the wrong order keep waiting.
		waitUntil(() -> products().equals(Arrays.asList(names)));
		assertEquals(Arrays.asList(names), products());
	}

	/** Scrolls the list to its end, then moves a finger dy on the pull view */
	private void pull(float dy) throws Exception {
		ListView listView = activity.findViewById(R.id.listview_product_list);
		// A pull up needs the last row in view and a pull down the first, so the list is scrolled
		// there before the gesture.
		listView.setSelection(dy < 0 ? listView.getCount() - 1 : 0);
		// setSelection takes effect at the next layout; waiting for it makes the first and last
		// visible positions current.
		waitUntil(() -> !listView.isLayoutRequested());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			activity.findViewById(R.id.refreshview)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == 0 ? 200 : 200 + dy, 0));
		}
	}

	/** Clicks the button, then checks that it alone is highlighted and the products shown */
	private void assertSort(int button, String... names) throws Exception {
		activity.findViewById(button).performClick();
		for (int id : new int[] { R.id.btn_product_list_1, R.id.btn_product_list_2, R.id.btn_product_list_3,
				R.id.btn_product_list_4 }) {
			int textColor = ((Button) activity.findViewById(id)).getCurrentTextColor();
			// The chosen button has white text, every other one the theme colour.
			assertEquals(id == button ? Color.WHITE : activity.getColor(R.color.theme_color), textColor);
		}
		assertProducts(names);
	}

	@Test
	public void productListOpensWithFirstPageNewestFirst() throws Exception {
		openProducts("保险", "1");
		// Newest first, the three latest dates in category 1 belong to E, A and G.
		assertSort(R.id.btn_product_list_1, "Product E", "Product A", "Product G");
		assertNoThreadLoops();
	}

	@Test
	public void sortButtonsReloadFirstPageInTheirOrder() throws Exception {
		openProducts("其他", "1");
		// Button 2 orders by sales (D 80, H 70, F 60), button 3 by lowest price (B 120, G 210, D
		// 300), button 4 by moods (C 90, A 70, E 60).
		assertSort(R.id.btn_product_list_2, "Product D", "Product H", "Product F");
		assertSort(R.id.btn_product_list_3, "Product B", "Product G", "Product D");
		assertSort(R.id.btn_product_list_4, "Product C", "Product A", "Product E");
	}

	@Test
	public void categoryNameChoosesSortButtons() {
		// name, then the labels of the second and third buttons, "" where one is gone
		String[][] cases = { { "股票", "粉丝", "" }, { "私募基金", "", "" }, { "外汇现货", "服务", "" },
				{ "新三板", "销量", "" }, { "旅行险", "销量", "" }, { "其他", "销量", "价格" } };
		for (String[] c : cases) {
			openProducts(c[0], "1");
			for (int i = 1; i <= 2; i++) {
				Button button = activity.findViewById(i == 1 ? R.id.btn_product_list_2 : R.id.btn_product_list_3);
				assertEquals(c[0], c[i], button.getVisibility() == View.VISIBLE ? button.getText().toString() : "");
			}
		}
	}

	@Test
	public void pullDownReloadsFirstPageInCurrentOrder() throws Exception {
		openProducts("保险", "1");
		assertSort(R.id.btn_product_list_4, "Product C", "Product A", "Product E");
		// Pulling up under the moods order appends page 1 (G 50, D 40, H 30), and the pull down
		// then reloads page 0 in that same order, not newest first.
		pull(-300);
		assertProducts("Product C", "Product A", "Product E", "Product G", "Product D", "Product H");
		pull(300);
		assertProducts("Product C", "Product A", "Product E");
	}

	@Test
	public void pullUpAppendsNextPage() throws Exception {
		openProducts("保险", "1");
		assertProducts("Product E", "Product A", "Product G");
		// With the server down the first pull up fails, and the sleep lets it finish before a new
		// server takes the port. The second pull must still fetch page 1 (C, B, D), so the failure
		// neither advanced the page nor left the view refreshing.
		server.stop(0);
		pull(-300);
		Thread.sleep(300);
		startServer();
		pull(-300);
		assertProducts("Product E", "Product A", "Product G", "Product C", "Product B", "Product D");
	}

	@Test
	public void pullUpAtLastPageAsksNothing() throws Exception {
		// Category 2 holds one product, so rows is 1 and page 0 is already the last; the request
		// counter must not move.
		openProducts("保险", "2");
		assertProducts("Product I");
		int asked = ApiStub.pdcListAsked.get();
		pull(-300);
		Thread.sleep(300);
		assertEquals(asked, ApiStub.pdcListAsked.get());
	}

	@Test
	public void failedAnswerIsToastedAndListStays() throws Exception {
		// No product has category 99, so the answer is a failure with message 没有这个分类, which the
		// screen toasts.
		openProducts("保险", "99");
		waitUntil(() -> "没有这个分类".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有这个分类", ShadowToast.getTextOfLatestToast());
		assertEquals(0, products().size());
	}

	@Test
	public void productOpensItsDetail() throws Exception {
		openProducts("保险", "1");
		assertProducts("Product E", "Product A", "Product G");
		// Row 1 under newest first is Product A, id 101.
		Intent next = tap(R.id.listview_product_list, 1);
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("id"));
	}

	@Test
	public void searchOpensWithCategoryId() {
		openProducts("保险", "1");
		activity.findViewById(R.id.image_search).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals(1, next.getIntExtra("typeid", 0));
	}

	@Test
	public void answerThatIsNotJsonParsesToNull() {
		// JSONObject rejects text that isn't a JSON object, so parsePdcList catches the
		// JSONException and returns null.
		assertNull(ParseData.parsePdcList("<html>502 Bad Gateway</html>"));
	}

	// Certificate

	/** Opens the certificate screen and waits for its picture */
	private ImageView openCertificate() throws Exception {
		ImageView image = open(RenZhengActivity.class, null).findViewById(R.id.image_renzheng);
		waitUntil(() -> image.getDrawable() != null);
		return image;
	}

	@Test
	public void certificateShowsFetchedPicture() throws Exception {
		assertTrue(openCertificate().getDrawable().getIntrinsicWidth() > 0);
		assertNoThreadLoops();
	}

	@Test
	public void certificateWithNoAnswerShowsNothingAndTapOpensNothing() throws Exception {
		server.stop(0);
		ImageView image = open(RenZhengActivity.class, null).findViewById(R.id.image_renzheng);
		// Waits until the latest dialog, the progress dialog, has been dismissed, so the failed
		// fetch is over before the tap.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		image.performClick();
		assertNull(image.getDrawable());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ImageDialog);
	}

	@Test
	public void certificateTapOpensZoomableDialogThatTapCloses() throws Exception {
		ImageView image = openCertificate();
		image.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView zoomed = dialog.findViewById(R.id.image_dialog);
		assertTrue(dialog instanceof ImageDialog && dialog.isShowing());
		assertSame(image.getDrawable(), zoomed.getDrawable());
		// A PhotoViewAttacher as the touch listener is what makes the picture zoomable.
		assertTrue(shadowOf(zoomed).getOnTouchListener() instanceof PhotoViewAttacher);

		// A down and an up at the same point, 50 ms apart, form a single tap.
		zoomed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		zoomed.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
		waitUntil(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		// Closing must also detach the attacher from the view.
		assertNull(shadowOf(zoomed).getOnTouchListener());
	}
}
