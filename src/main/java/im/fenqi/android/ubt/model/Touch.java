/*
 * Records one touch sample from a MotionEvent as integer coordinates, a pressure value and two
 * radii, and parcels these five fields in a fixed order.
 */
package im.fenqi.android.ubt.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

public class Touch implements Parcelable {
	private int x;
	private int y;
	private float force;
	private int radiusX;
	private int radiusY;

	public Touch(){}
	
	/**
	 * Uses pointer index 0 only, so in a multi-touch gesture just the first pointer is kept.
	 * Coordinates are cast to int, which drops the fraction; x of 103.7 becomes 103.
	 */
	public Touch(MotionEvent event){
		this.x = (int) MotionEventCompat.getX(event, 0);
		this.y = (int) MotionEventCompat.getY(event, 0);
		this.force = event.getPressure();
		// The radii are half the axes of the contact ellipse, truncated; a touch major of 25.0
		// gives 12.5 and then 12.
		this.radiusX = (int) (event.getTouchMajor() / 2);
		this.radiusY = (int) (event.getTouchMinor() / 2);
	}

	public float getForce() {
		return force;
	}

	public int getRadiusX() {
		return radiusX;
	}

	public int getRadiusY() {
		return radiusY;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setForce(float force) {
		this.force = force;
	}

	public void setRadiusX(int radiusX) {
		this.radiusX = radiusX;
	}

	public void setRadiusY(int radiusY) {
		this.radiusY = radiusY;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes x, y, force, radiusX and radiusY, and the Parcel constructor must read them in this
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.x);
		dest.writeInt(this.y);
		dest.writeFloat(this.force);
		dest.writeInt(this.radiusX);
		dest.writeInt(this.radiusY);
	}

	public static final Creator<Touch> CREATOR = new Creator<Touch>() {
		@Override
		public Touch createFromParcel(Parcel source) {
			return new Touch(source);
		}

		@Override
		public Touch[] newArray(int size) {
			return new Touch[size];
		}
	};
	
	protected Touch(Parcel source) {
		this.x = source.readInt();
		this.y = source.readInt();
		this.force = source.readFloat();
		this.radiusX = source.readInt();
		this.radiusY = source.readInt();
	}
}
