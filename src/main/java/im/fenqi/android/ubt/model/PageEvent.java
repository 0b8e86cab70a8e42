/*
 * Models page load and unload events keyed by page, uid and appid. Start and End both go through
 * create, which fills a PageEvent and sets it as the value of an IEvent typed page_load or
 * page_unload. The Parcelable methods copy the three strings in a fixed order.
 */
package im.fenqi.android.ubt.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.ubt.IEvent;

public class PageEvent implements Parcelable {
	private String page;
	private String uid;
	private String appid;
	
	/**
	 * The only builder for both factories; just the type string differs between them.
	 */
	private static IEvent create(String eventType, String page, String uid, String appid) {
		PageEvent event = new PageEvent();
		event.setPage(page);
		event.setUid(uid);
		event.setAppid(appid);
		
		IEvent base = new IEvent(eventType);
		base.setValue(event);
		return base;
	}

	public static IEvent End(String page, String uid, String appid) {
		return create("page_unload", page, uid, appid);
	}

	public static IEvent Start(String page, String uid, String appid) {
		return create("page_load", page, uid, appid);
	}
	
	/**
	 * Matches the two types produced by Start and End; eventType must not be null.
	 */
	public static boolean check(String eventType) {
		return eventType.equals("page_load") || eventType.equals("page_unload");
	}

	public static ClassLoader classLoader() {
		return PageEvent.class.getClassLoader();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAppid() {
		return appid;
	}

	public String getPage() {
		return page;
	}

	public String getUid() {
		return uid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The order page, uid, appid must match the reads in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.page);
		dest.writeString(this.uid);
		dest.writeString(this.appid);
	}

	public static final Creator<PageEvent> CREATOR = new Creator<PageEvent>() {
		@Override
		public PageEvent createFromParcel(Parcel source) {
			return new PageEvent(source);
		}

		@Override
		public PageEvent[] newArray(int size) {
			return new PageEvent[size];
		}
	};


    public PageEvent() {
        super();
    }
    
	protected PageEvent(Parcel source) {
		this.page = source.readString();
		this.uid = source.readString();
		this.appid = source.readString();
	}
}
