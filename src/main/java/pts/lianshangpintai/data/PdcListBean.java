package pts.lianshangpintai.data;

import java.util.List;

/**
 * A product list page. returns "0" is a failure told in message; rows is the page count.
 */
public class PdcListBean {

	private String returns;
	private String message;
	private String rows;
	private List<PdcListItemBean> list;

	public PdcListBean(String returns, String message, String rows, List<PdcListItemBean> list) {
		this.returns = returns;
		this.message = message;
		this.rows = rows;
		this.list = list;
	}

	public String getReturns() {
		return returns;
	}

	public String getMessage() {
		return message;
	}

	public String getRows() {
		return rows;
	}

	public List<PdcListItemBean> getList() {
		return list;
	}
}
