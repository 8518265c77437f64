package pts.lianshangpintai.data;

/**
 * The server's addresses, from the system property "lianshang.server" (by default this machine),
 * and the key sent with every request.
 */
public class Interfaces {

	private static final String SERVER = System.getProperty("lianshang.server", "http://127.0.0.1:8080/");

	public static final String appKey = "lcb1402";
	public static final String URL_PDCLIST = SERVER + "pdclist";
	public static final String URL_RENZHENG = SERVER + "renzheng";
}
