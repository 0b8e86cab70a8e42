/*
 * Head-photo step built on Example. It supplies the title, tip text, background drawable and
 * temporary file name that the base class asks for, and reports isCard() as false. When the base
 * class reports a chosen picture, its path is passed on to the next step.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.fragment.Example;

public class ApplyHeadPhoto extends Example {

	@Override
	protected void onPictureSelected(String path) {
		Bundle result = new Bundle();
		// The path travels in a fresh Bundle under "picture_path", handed over through
		// next(result).
		result.putString("picture_path", path);
		next(result);
	}

    @Override
    public int getTitleId() {
        return R.string.re_upload_head_title;
    }

    @Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flag is set before the base class builds the view.
		handleBackKey = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected boolean isCard() {
		return false;
	}

	@Override
	protected String getTitle() {
		return getStringSafe(R.string.re_upload_head_title);
	}

	@Override
	protected String getTipText() {
		return getStringSafe(R.string.upload_head_info);
	}

	@Override
	protected int getBackgroundResId() {
		return R.drawable.me_example;
	}

	@Override
	protected String getTempFileName() {
		return "me.jpg";
	}

}
