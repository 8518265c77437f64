package pts.lianshangpintai.namespace;

/**
 * The search screen. The product list starts it with "type" and "typeid"; its screen is outside
 * this code.
 */
public class SearchActivity extends BaseActivity {
}
