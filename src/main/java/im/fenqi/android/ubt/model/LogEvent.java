/*
 * Models a log message tied to a uid and wraps it in an IEvent whose type is log.d, log.e or log.i
 * according to level. The three factories differ only in that type string, and the Parcelable
 * methods copy log and then uid.
 */
package im.fenqi.android.ubt.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.ubt.IEvent;

public class LogEvent implements Parcelable {
	private String log;
	private String uid;

	/**
	 * Accepts exactly the three level types the factories use; eventType must not be null.
	 */
	public static boolean check(String eventType) {
		return eventType.equals("log.d")||eventType.equals("log.e")||eventType.equals("log.i");
	}

	public static ClassLoader classLoader() {
		return LogEvent.class.getClassLoader();
	}

	/**
	 * Debug level, type log.d; the parameters take uid first and then the log text.
	 */
	public static IEvent d(String uid, String log) {
		LogEvent event = new LogEvent();
		event.setLog(log);
		event.setUid(uid);
		IEvent base = new IEvent("log.d");
		base.setValue(event);
		return base;
	}

	/**
	 * Error level, type log.e; the parameters are in the same order as d.
	 */
	public static IEvent e(String uid, String log) {
		LogEvent event = new LogEvent();
		event.setLog(log);
		event.setUid(uid);
		IEvent base = new IEvent("log.e");
		base.setValue(event);
		return base;
	}

	/**
	 * Info level, type log.i; the parameters are in the same order as d.
	 */
	public static IEvent i(String uid, String log) {
		LogEvent event = new LogEvent();
		event.setLog(log);
		event.setUid(uid);
		IEvent base = new IEvent("log.i");
		base.setValue(event);
		return base;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getLog() {
		return log;
	}

	public String getUid() {
		return uid;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * log is written before uid, matching the reads in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.log);
		dest.writeString(this.uid);
	}

	public static final Creator<LogEvent> CREATOR = new Creator<LogEvent>() {
		@Override
		public LogEvent createFromParcel(Parcel source) {
			return new LogEvent(source);
		}

		@Override
		public LogEvent[] newArray(int size) {
			return new LogEvent[size];
		}
	};

	public LogEvent() {
		super();
	}

	protected LogEvent(Parcel source) {
		this.log = source.readString();
		this.uid = source.readString();
	}
}
