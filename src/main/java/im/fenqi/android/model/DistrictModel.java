/*
 * Value holder for a district name and its zip code, set through either constructor or the
 * setters.
 */
package im.fenqi.android.model;

public class DistrictModel {

	private String name;

	private String zipcode;

	public DistrictModel() {

	}

	public DistrictModel(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	@Override
	public String toString() {
		// Formats as DistrictModel [name=..., zipcode=...], printing null for unset fields.
		return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
	}

}
