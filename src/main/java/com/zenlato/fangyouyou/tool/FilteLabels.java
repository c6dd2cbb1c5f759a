/*
 * A compound view with a row of filter labels, each backed by a FilteLabelTag and cycling through
 * three states: idle, dropdown open, and option chosen. AddLabel binds a label slot and its click
 * handler, and AddItem registers dropdown rows keyed by parameter name. Opening a label closes any
 * other open label and hands the matching rows to PopFilteOptionWindow. Choosing a row records
 * paramname→param in mParams and notifies the listener, and tapping a chosen label removes that
 * entry. Labels must be added before items are clicked, since the item handler reads each label's
 * tag.
 */
package com.zenlato.fangyouyou.tool;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlato.fangyouyou.R;
import com.zenlato.fangyouyou.view.FilteLabelItem;
import com.zenlato.fangyouyou.view.PopFilteOptionWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilteLabels extends LinearLayout {
	
	private FilteLabelsListener mListener;
	
	//state
	private final int LABEL_STATE_INIT = 1;
	private final int LABEL_STATE_SHOWLIST = 2;
	private final int LABEL_STATE_CHOOSED = 3;
	/**
	 * When true, idle and chosen labels ignore clicks, but an open dropdown can still be closed.
	 */
	private boolean mLocked = false;
	
	
	@ViewBounder
	private LinearLayout mLabelBox2;
	
	@ViewBounder
	private FilteLabelItem mItem1;
	
	@ViewBounder
	private FilteLabelItem mItem2;
	
	@ViewBounder
	private FilteLabelItem mItem3;
	
	@ViewBounder
	private FilteLabelItem mItem4;

	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private List<LinearLayout> mFilteOptionBox;
	
	private List<FilteLabelItem> mLabelItem;
	
	/**
	 * Holds the current selections, one param per parameter name; the same map instance is passed
	 * to the listener on every change.
	 */
	private Map<String, String> mParams;

	private PopFilteOptionWindow mOptionWindow;

	public FilteLabels(Context context,AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(
				R.layout.filte_labels, this);
		// inflate with a parent returns that parent, so v is this view itself and its own
		// @ViewBounder fields are filled by id name. The cast means the context must be an
		// Activity.
		View_Bounder.BindView((Activity) context, v);
		
		this.mFilteOptionBox = new ArrayList<LinearLayout>();
		this.mLabelItem = new ArrayList<FilteLabelItem>();
		this.mParams = new HashMap<String, String>();
		this.mOptionWindow = new PopFilteOptionWindow(context, this);
	}

	public void LockedLabels(){
		this.mLocked = true;
	}
	
	public void UnLockedLabels(){
		this.mLocked = false;
		this.setClickable(true);
		
	}
	
	/**
	 * 添加标签
	 * 
	 * @param paramname
	 *            参数名
	 * @param labeltext
	 *            要添加的文本
	 * @param index
	 *            标签在mLabelBox2中的位置
	 */
	public void AddLabel(final String paramname, String labeltext, int index) {
		// index must point to an existing FilteLabelItem child of mLabelBox2. The new tag replaces
		// any earlier one, which resets the label to idle.
		FilteLabelItem label = (FilteLabelItem) this.mLabelBox2.getChildAt(index);
		
		final FilteLabelTag tags = new FilteLabelTag();
		tags.paramname = paramname;
		tags.text = labeltext;
		tags.state = this.LABEL_STATE_INIT;
		
		label.setTag(tags);
		label.SetStateInit(labeltext);
		
		//默认给状态一样点击事件
		label.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FilteLabelTag tags = (FilteLabelTag) v.getTag();
				final FilteLabelItem label = (FilteLabelItem) v;
				switch(tags.state){
				case LABEL_STATE_INIT:
					if(mLocked == false){
						mOptionWindow.hide();
						
						// The state is set before InitLabels so the loop there sees this label as
						// open but skips it, closing only the other labels.
						tags.state = LABEL_STATE_SHOWLIST;
						
						InitLabels(label);
						
						ShowOptions(tags.paramname);
						
					}
					break;
				case LABEL_STATE_SHOWLIST:
					mOptionWindow.hide();
					label.SetStateInit(tags.text);
					tags.state = LABEL_STATE_INIT;
					break;
				case LABEL_STATE_CHOOSED:
					if(mLocked == false){
						label.SetStateInit(tags.text);
						tags.state = LABEL_STATE_INIT;
						
						// The entry is removed before notifying, so the listener sees the filter
						// set without this parameter.
						mParams.remove(tags.paramname);
						
						if(mListener != null){
							mListener.OnItemNotChoosed(mParams);
						}
					}
					break;
				}
				
			}
		});
		
	}
	
	

	/**
	 * 添加下拉列表的条目
	 * @param paramname
	 * @param param
	 * @param itemtext
	 */
	public FilteLabels AddItem(final String paramname, final String param,String itemtext){
		// Rows are inflated without a parent and kept in mFilteOptionBox until ShowOptions hands
		// them to the window. The root of the row layout must be a LinearLayout for the cast
		// below.
		View v = mInflater.inflate(
				R.layout.to_choosed_item, null);
		
		FilteLabelTag tags = new FilteLabelTag();
		tags.paramname = paramname;
		tags.param = param;
		tags.text = itemtext;
		
		TextView text = (TextView) v.findViewById(R.id.text);
		
		text.setText(itemtext);
		v.setTag(tags);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FilteLabelTag tags = (FilteLabelTag) v.getTag();
				String paramname = tags.paramname;
				
				LinearLayout labels = mLabelBox2;
				// The loop does not stop at the first match, so every label sharing this paramname
				// switches to chosen, and the listener fires once per match.
				for(int i=0,count=labels.getChildCount();i<count;i++){
					FilteLabelItem label = (FilteLabelItem) labels.getChildAt(i);
					FilteLabelTag labelstag = (FilteLabelTag) label.getTag();
					if(paramname.equals(labelstag.paramname)){
						labelstag.state = LABEL_STATE_CHOOSED;
						label.SetStateChoosed(tags.text);
						
						mParams.put(tags.paramname, tags.param);
						
						mOptionWindow.hide();
						if(mListener != null){
							mListener.OnItemChoosed(mParams);
						}
					}
				}
				
			}
		});
		
		this.mFilteOptionBox.add((LinearLayout) v);
		return this;
	}
	
	private void ShowOptions(String paramname){
		List<LinearLayout> optionToShow = new ArrayList<LinearLayout>();
		
		List<LinearLayout> options = this.mFilteOptionBox;
		
		// For example, with rows registered for "price" and "area", opening the "price" label
		// passes only the price rows, in the order they were added.
		for (int i = 0; i < options.size(); i++) {
		    LinearLayout option = options.get(i);
			FilteLabelTag tags = (FilteLabelTag) option.getTag();
			if(tags.paramname.equals(paramname)){
				optionToShow.add(option);
			}
		}

		this.mOptionWindow.SetOptions(optionToShow);
	}
	
	
	private void InitLabels(FilteLabelItem labelnotinit){
		LinearLayout labelBox2 = this.mLabelBox2;
		for (int i = 0,count = labelBox2.getChildCount();i<count;i++){
			FilteLabelItem label = (FilteLabelItem) labelBox2.getChildAt(i);
			FilteLabelTag tags = (FilteLabelTag) label.getTag();
			// Only open labels other than the one just clicked revert to idle; chosen labels keep
			// their selection.
			if(tags.state == this.LABEL_STATE_SHOWLIST){
				if(!label.equals(labelnotinit)){
					tags.state = this.LABEL_STATE_INIT;
					label.SetStateInit(tags.text);
				}
			}
		}
	}
	
	
	public void SetFilteLabelsListener(FilteLabelsListener listener){
		this.mListener = listener;
	}
	
	public static interface FilteLabelsListener{
		public void OnItemChoosed(Map<String, String> params);
		public void OnItemNotChoosed(Map<String, String> params);
	}
	
	

}
