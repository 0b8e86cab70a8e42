/*
 * Holds a title and an array of content lines, sends them through an Android Parcel, and turns the
 * lines into display text in which the parts wrapped in <b>...</b> are styled. buildContent joins
 * the lines and collects each marked part with a regular expression. It then strips the tags and
 * lays a FreezingUiSpan over each collected part, using the fenqi_color resource read through the
 * App singleton. The Parcel constructor reads title and contents in the same order that
 * writeToParcel writes them.
 */
package im.fenqi.android.model;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.view.FreezingUiSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FreezingInfo implements Parcelable{
	
    private String title;
    private String[] contents;

    public FreezingInfo(){}
	
	public FreezingInfo(Parcel in){
		title = in.readString();
		contents = in.createStringArray();
	}
	
	/**
	 * Joins the lines with "\n", with none after the last: {"a", "<b>b</b>"} gives "a\n<b>b</b>".
	 * If nothing is marked, that plain String is returned, and an empty array gives "". A null
	 * contents array throws on the length check.
	 */
	public CharSequence buildContent(){
		CharSequence content = "";
		
		for(int i = 0; i<contents.length; i++){
			if(i<contents.length-1){
				content += contents[i]+"\n";
			}else{
				content += contents[i];
			}
			
		}
		// The dot does not match line breaks, so each match stays within one line, and group 1 is
		// the text between the tags.
		Matcher matcher = Pattern.compile("<b>(.*)</b>").matcher(content);  
		
		ArrayList<String> keys = null;
		while (matcher.find()) { 
			if(keys == null){
				keys = new ArrayList<String>();
			}
		    keys.add(matcher.group(1));
		} 
		
		// Tags are removed before any span is set, so the span offsets refer to the text as it is
		// shown.
		if(keys != null && keys.size()>0){
			content = ((String)content).replace("<b>", "");
			content = ((String)content).replace("</b>", "");
			Spannable text = new SpannableString((String)content);
			// The search resumes from the previous key's end, so keys are placed in order. A key
			// that is not found gets no span.
			int start = 0;
			for(String key : keys){
				int found = ((String)content).indexOf(key, start);
				if(found == -1){
					continue;
				}
				// For content "a\nbc" and key "bc", found is 2 and end is 4, so the span covers
				// "bc" and the next search starts at 4.
				int end = found + key.length();
				text.setSpan(new FreezingUiSpan(Typeface.BOLD, 1.8f, 1.5f, App.getInstance().getResources().getColor(R.color.fenqi_color)), found, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end;
			}
			content = (CharSequence) text;
		}
		return content;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeStringArray(contents);
	}
	
	public static final Parcelable.Creator<FreezingInfo> CREATOR = new Creator<FreezingInfo>() {
        public FreezingInfo[] newArray(int size) {
            return new FreezingInfo[size];
        }

        public FreezingInfo createFromParcel(Parcel source) {
            return new FreezingInfo(source);
        }
    };

	public String[] getContents() {
		return contents;
	}

	public String getTitle() {
		return title;
	}

	public void setContents(String[] contents) {
		this.contents = contents;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
