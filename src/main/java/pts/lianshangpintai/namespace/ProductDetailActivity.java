package pts.lianshangpintai.namespace;

/**
 * The product detail screen. The product list starts it with "id" and "title"; its screen is
 * outside this code.
 */
public class ProductDetailActivity extends BaseActivity {
}
