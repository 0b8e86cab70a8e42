/*
 * Builds the lookup tables behind a three-level province, city and district picker, and picks the
 * first entry at each level as the starting selection. loadPlaceData asks DataManager for the
 * province list, then for the list under each province's code and under each city's code. It fills
 * provinces and three maps from the results. Subclasses read these protected fields and keep the
 * current* fields as the live selection.
 */
package im.fenqi.android.view.wheel;

import android.content.Context;
import android.widget.PopupWindow;

import im.fenqi.android.model.DistrictModel;
import im.fenqi.android.model.Places;
import im.fenqi.android.session.DataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacePickerBasePopup extends PopupWindow {
  /**
   * 所有省
   */
  protected String[] provinces;
  /**
   * 所有省-城市
   */
  protected Map<String, Places[]> citiesByProvince = new HashMap<String, Places[]>();
  /**
   * 省和城市-地区
   */
  protected Map<Places, String[]> districtsByCity = new HashMap<Places, String[]>();
  /**
   * 地区地址对应的唯一code
   */
  protected Map<String, String> codesByDistrict = new HashMap<String, String>();

  /**
   * 当前省份
   */
  protected String currentProvince;

  /**
   * 当前城市
   */
  protected Places currentCity;

  /**
   * 当前地区
   */
  protected String currentDistrict = "";

  /**
   * 当前地区对应code
   */
  protected String currentDistrictCode = "";

  private Context context;

  public PlacePickerBasePopup(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Must finish before anything reads the fields; PlacePickerPopup runs it on a background thread
   * and sets up its wheels only afterwards.
   */
  protected void loadPlaceData() {
    List<Places> province = DataManager.getInstance().getPlaceValue(true, "");

    // Any failure here is caught and printed, and the maps keep whatever was filled before it.
    try {
      // The starting selection comes from its own chain of calls before the full walk below: the
      // first province, that province's first city, and that city's first district.
      if (province != null && province.size() > 0) {
        currentProvince = province.get(0).getName();
        List<Places> city = DataManager.getInstance()
            .getPlaceValue(false, province.get(0).getCode());
        if (city != null && city.size() > 0) {
          currentCity = city.get(0);
          List<Places> district = DataManager.getInstance()
              .getPlaceValue(false, city.get(0).getCode());
          if (district.size() > 0) {
            currentDistrict = district.get(0).getName();
            currentDistrictCode = district.get(0).getCode();
          }
        }
      }

      // Index i of provinces matches index i of the list, so a wheel position maps straight to a
      // name. With 2 provinces of 3 cities each, the loops make 2 + 6 = 8 more DataManager calls.
      provinces = new String[province.size()];

      for (int i = 0; i < province.size(); i++){
        provinces[i] = province.get(i).getName();
        List<Places> city = DataManager.getInstance().getPlaceValue(false, province.get(i).getCode());
        Places[] p = new Places[city.size()];
        for(int j=0; j < city.size(); j++){
          p[j] = city.get(j);
          List<Places> districtModels = DataManager.getInstance().getPlaceValue(false, city.get(j).getCode());
          String[] districtArray = new String[districtModels.size()];
          DistrictModel[] dArray = new DistrictModel[districtModels.size()];
          for (int k = 0; k < districtModels.size(); k++) {
            DistrictModel districtModel = new DistrictModel(districtModels.get(k).getName(), districtModels.get(k).getCode());
            // Keyed by city code and name, so a district name repeated under another city keeps
            // its own code.
            codesByDistrict.put(city.get(j).getCode() + districtModels.get(k).getName(), districtModels.get(k).getCode());
            dArray[k] = districtModel;
            districtArray[k] = districtModel.getName();
          }
          // Keyed by the same Places instance stored in p, so a lookup with an element of a
          // citiesByProvince array finds its district names.
          districtsByCity.put(p[j], districtArray);
        }
        // Keyed by province name, so a repeated name replaces the earlier entry's cities.
        citiesByProvince.put(province.get(i).getName(), p);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
