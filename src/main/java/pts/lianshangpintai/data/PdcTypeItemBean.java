/*
 * Lets a category tree travel inside an Intent. writeToParcel writes id, name and num, then the
 * subtypes with writeTypedList, which writes each child through this same method. CREATOR reads
 * them back in that order and rebuilds the children recursively.
 */
package pts.lianshangpintai.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product category. num is the count of its subtypes as text, list holds them, nested any depth.
 */
public class PdcTypeItemBean implements Parcelable {

	private String id;
	private String name;
	private String num;
	private ArrayList<PdcTypeItemBean> list;

	public PdcTypeItemBean(String id, String name, String num, ArrayList<PdcTypeItemBean> list) {
		this.id = id;
		this.name = name;
		this.num = num;
		this.list = list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public ArrayList<PdcTypeItemBean> getList() {
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(num);
		dest.writeTypedList(list);
	}

	public static final Creator<PdcTypeItemBean> CREATOR = new Creator<PdcTypeItemBean>() {

		@Override
		public PdcTypeItemBean createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three readString calls fill id, name
			// and num in the order they were written.
			return new PdcTypeItemBean(source.readString(), source.readString(), source.readString(),
					source.createTypedArrayList(CREATOR));
		}

		@Override
		public PdcTypeItemBean[] newArray(int size) {
			return new PdcTypeItemBean[size];
		}
	};
}
