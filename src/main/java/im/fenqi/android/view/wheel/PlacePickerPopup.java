/*
 * Shows a full-width popup with linked province, city and district wheels and a confirm button,
 * fed by the tables its base class builds. The constructor inflates the layout and binds
 * listeners, then loads data on a background thread and posts setupWheels to the main thread.
 * Turning the province wheel refills the city wheel, which in turn refills the district wheel.
 * Turning the district wheel only updates the selected name and code, and confirm hands the joined
 * address and code to the listener.
 */
package im.fenqi.android.view.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.model.Places;
import im.fenqi.android.view.wheel.adapters.ArrayWheelAdapter;

public class PlacePickerPopup extends PlacePickerBasePopup
    implements View.OnClickListener, OnWheelChangedListener {
  private WheelView provinceWheel;
  private WheelView cityWheel;
  private WheelView districtWheel;
  private Context context;
  private View contentView;
  private Button confirmButton;

  private OnConfirmListener confirmListener;

  private HandlerThread initThread;

  /**
   * The wheels have listeners but no data until setupWheels runs on the main thread after loading.
   */
  public PlacePickerPopup(Context context) {
    super(context);
    this.context = context;
    LayoutInflater layoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    contentView = layoutInflater.inflate(R.layout.wheelpopup, null);
    setContentView(contentView);

    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setAnimationStyle(R.style.AnimBottom);
    setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    setFocusable(true);

    provinceWheel = (WheelView) contentView.findViewById(R.id.id_province);
    cityWheel = (WheelView) contentView.findViewById(R.id.id_city);
    districtWheel = (WheelView) contentView.findViewById(R.id.id_district);
    confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);

    bindListeners();
    // Place data is loaded on a one-shot background thread
    initThread = new HandlerThread("INIT_VIEW");
    initThread.start();
    // The handler runs on initThread's looper, so data loading happens off the main thread. The
    // wheels are views, so they are set up on the main thread once the data is loaded.
    Handler handler = new Handler(initThread.getLooper(), new Handler.Callback() {
      @Override public boolean handleMessage(Message msg) {
        loadPlaceData();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            setupWheels();
          }
        });
        // Quitting after the single message lets the thread end once loading is done.
        initThread.quit();
        return false;
      }
    });
    // The message carries nothing; its arrival alone starts the load.
    handler.sendEmptyMessage(0);
  }

  private void bindListeners() {
    provinceWheel.addChangingListener(this);
    cityWheel.addChangingListener(this);
    districtWheel.addChangingListener(this);
    confirmButton.setOnClickListener(this);
  }

  /**
   * Only the province wheel gets its adapter here. The city and district adapters come from the
   * updateCityWheel chain, starting at the current province position.
   */
  private void setupWheels() {
    provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
    provinceWheel.setVisibleItems(7);
    cityWheel.setVisibleItems(7);
    districtWheel.setVisibleItems(7);
    updateCityWheel();
  }

  private void updateDistrictWheel() {
    int pCurrent = cityWheel.getCurrentItem();
    Places[] cities = citiesByProvince.get(currentProvince);
    // If the province has no cities, an empty Places and a single blank district keep the district
    // wheel from being empty.
    currentCity = cities != null ? cities[pCurrent] : new Places();
    String[] areas = cities != null ? districtsByCity.get(currentCity) : null;

    if (areas == null || areas.length == 0) {
      areas = new String[] { "" };
    }
    districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
    // A city change always resets the district to the first entry, so the stored name and code
    // follow that entry.
    districtWheel.setCurrentItem(0);
    currentDistrict = areas[0];
    currentDistrictCode = codesByDistrict.get(currentCity.getCode() + currentDistrict);
  }

  private void updateCityWheel() {
    // Maps the province wheel position to its name and cities. A province with no cities shows one
    // empty Places entry.
    int pCurrent = provinceWheel.getCurrentItem();
    currentProvince = provinces[pCurrent];
    Places[] cities = citiesByProvince.get(currentProvince);
    if (cities == null) {
      cities = new Places[] { new Places() };
    }
    cityWheel.setViewAdapter(new ArrayWheelAdapter<Places>(context, cities));
    // Set to the first city before updateDistrictWheel, which reads the city wheel position to
    // pick its districts.
    cityWheel.setCurrentItem(0);
    updateDistrictWheel();
  }

  @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
    if (wheel == provinceWheel) {
      updateCityWheel();
    } else if (wheel == cityWheel) {
      updateDistrictWheel();
    } else if (wheel == districtWheel) {
      // The code is looked up by the city's code and the name, as loadPlaceData keys it.
      currentDistrict = districtsByCity.get(currentCity)[newValue];
      currentDistrictCode = codesByDistrict.get(currentCity.getCode() + currentDistrict);
    }
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    // For province A, city B and district C, the address is "A，B，C", joined with full-width
    // commas. Nothing is sent if no listener is set.
    switch (v.getId()) {
      case R.id.btn_confirm:
        if (confirmListener != null) {
          confirmListener.onConfirmed(
              currentProvince + "，" + currentCity.getName() + "，" + currentDistrict,
              currentDistrictCode);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Replaces any earlier listener; passing null makes confirm do nothing.
   */
  public void setOnConfirmListener(OnConfirmListener listener) {
    this.confirmListener = listener;
  }

  public interface OnConfirmListener {
    public void onConfirmed(String address, String code);
  }
}
