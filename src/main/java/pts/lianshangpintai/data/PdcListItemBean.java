/*
 * One product row as read from the answer: its id, display name and picture address, fixed at
 * construction.
 */
package pts.lianshangpintai.data;

public class PdcListItemBean {

	private String id;
	private String name;
	private String img;

	public PdcListItemBean(String id, String name, String img) {
		this.id = id;
		this.name = name;
		this.img = img;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}
}
