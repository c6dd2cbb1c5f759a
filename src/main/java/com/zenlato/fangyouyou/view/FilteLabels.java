/*
 * Row of filter labels: each label opens a popup of options, and the chosen option is recorded in
 * one shared parameter map that is reported to a listener. AddLabel tags an existing
 * FilteLabelItem child of mLabelBox2 with a parameter name and starts it in the init state.
 * AddItem builds option rows and keeps them in mFilteOptionBox; when a label's list is opened,
 * ShowOptions hands the rows matching that label's parameter name to the PopFilteOptionWindow.
 * Each label tag moves between init, show-list and chosen states. Every child of mLabelBox2 must
 * have been through AddLabel before a label or option is clicked, since clicks read each child's
 * tag.
 */
package com.zenlato.fangyouyou.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlato.fangyouyou.R;
import com.zenlato.fangyouyou.tool.FilteLabelTag;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilteLabels extends LinearLayout {
	private Context mContext;
	private FilteLabelsListener mListener;
	private PopFilteOptionWindow mOptionWindow;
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
	private List<FilteLabelItem> mLabelItem;
	private List<LinearLayout> mFilteOptionBox;
	private final int LABEL_STATE_INIT = 1;
	private final int LABEL_STATE_SHOWLIST = 2;
	private final int LABEL_STATE_CHOOSED = 3;
	/**
	 * While locked, clicks on labels in the init or chosen state do nothing, but a label already
	 * showing its list can still be closed.
	 */
	private boolean mLocked = false;
	private Map<String, String> mParams;
	private LayoutInflater mInflater;
	
	public FilteLabels(
		Context context, 
		AttributeSet attrs
	) {
		super(context, attrs);
		
		mInflater = (LayoutInflater) 
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(
			R.layout.filte_labels, 
			this
		);
		// The cast needs an Activity context; any other context type throws ClassCastException
		// here.
		View_Bounder.BindView(
			(Activity) context, 
			v
		);
		mFilteOptionBox = new ArrayList<LinearLayout>();
		mLabelItem = new ArrayList<FilteLabelItem>();
		mParams = new HashMap<String, String>();
		mOptionWindow = new PopFilteOptionWindow(
			context, 
			this
		);
	}
	
	
	
	public void LockedLabels() {
		mLocked = true;
	}
	
	/**
	 * Only unlocking calls setClickable(true); locking leaves clickability unchanged.
	 */
	public void UnLockedLabels() {
		mLocked = false;
		setClickable(true);
	}
	

	/**
	 * index selects an existing child of mLabelBox2, which must be a FilteLabelItem; this replaces
	 * that item's empty click listener.
	 */
	public void AddLabel(String paramname, String labeltext, int index) {
		FilteLabelItem label = (FilteLabelItem) 
			mLabelBox2.getChildAt(index);
		FilteLabelTag tags = new FilteLabelTag();
		tags.paramname = paramname;
		tags.text = labeltext;
		tags.state = LABEL_STATE_INIT;
		label.setTag(tags);
		label.SetStateInit(labeltext);
		
		label.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				FilteLabelTag tags  = (FilteLabelTag) v.getTag();
				FilteLabelItem label = (FilteLabelItem) v;
				switch(tags.state) {
					case LABEL_STATE_INIT:
						if (mLocked == false) {
							// Any open popup is hidden first, then InitLabels resets any other
							// label still in show-list before this label's options are shown.
							mOptionWindow.hide();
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
					// Clicking a chosen label clears that filter: its key leaves mParams, and the
					// listener gets the reduced map.
					case LABEL_STATE_CHOOSED:
						if (mLocked == false) {
							label.SetStateInit(tags.text);
							tags.state = LABEL_STATE_INIT;
							mParams.remove(tags.paramname);
							if (mListener != null) {
								mListener.OnItemNotChoosed(
									mParams
								);
							}
						}
						break;
				}
		    }
		});
	} 
	
	
	/**
	 * Returns this so calls can be chained; the layout root of to_choosed_item must be a
	 * LinearLayout because of the cast below.
	 */
	public FilteLabels AddItem(
		final String paramname,
		final String param, 
		String itemtext
	) {
		View v  = mInflater.inflate(
			R.layout.to_choosed_item, 
			null
		);
		final FilteLabelTag tags = new FilteLabelTag();
		tags.paramname = paramname;
		tags.param = param;
		tags.text = itemtext;
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(itemtext);
		
		v.setTag(tags);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				
				FilteLabelTag tags = (FilteLabelTag)v.getTag();
				String paramname = tags.paramname;
				
				int count = mLabelBox2.getChildCount();
				
				for(int i = 0; i < count; i++) {
					FilteLabelItem label = (FilteLabelItem) mLabelBox2.getChildAt(i);
					FilteLabelTag labelstag = (FilteLabelTag) label.getTag();
					
					// Every label with a matching paramname is marked chosen, and its key in
					// mParams is overwritten. Example: option {price, 1000} on a price label gives
					// mParams {price=1000}, and OnItemChoosed runs once for each matching label.
					if (paramname.equals(labelstag.paramname)) {
						labelstag.state = LABEL_STATE_CHOOSED;
						label.SetStateChoosed(tags.text);
						mParams.put(
							tags.paramname, 
							tags.param
						);
						
						mOptionWindow.hide();
						if (mListener != null) {
							mListener.OnItemChoosed(mParams);
						}
					}
				}
		    }
		});
		mFilteOptionBox.add((LinearLayout) v);
		
		return this;
	}
	
	/**
	 * The options are filtered again on every opening, and the popup receives a new list each
	 * time.
	 */
	private void ShowOptions(String paramname) {
		List<LinearLayout> optionToShow = new ArrayList<LinearLayout>();
		
		for(int i = 0; i < mFilteOptionBox.size(); i++) {
			LinearLayout option = mFilteOptionBox.get(i);
			FilteLabelTag tags  =  (FilteLabelTag) option.getTag();
			if (tags.paramname.equals(paramname)) {
				optionToShow.add(option);
			}
		}
		
		mOptionWindow.SetOptions(optionToShow);
	}
	
	/**
	 * Only labels in the show-list state are reset; chosen labels keep their choice and text.
	 */
	private void InitLabels(FilteLabelItem labelnotinit) {
		int count = mLabelBox2.getChildCount();
		for (int i = 0; i < count; i++) {
			FilteLabelItem label = (FilteLabelItem) mLabelBox2.getChildAt(i);
			FilteLabelTag tags  =  (FilteLabelTag) label.getTag();
			if (tags.state == LABEL_STATE_SHOWLIST) {
				if (!label.equals(labelnotinit)) {//跳过当前点击的标签
					tags.state = LABEL_STATE_INIT;
					label.SetStateInit(tags.text);
				}
			}
		}
	}
	
	public void SetFilteLabelsListener(FilteLabelsListener listener) {
		mListener = listener;
	}
	
	/**
	 * Both callbacks receive the live mParams map, not a copy, so a reference held by the listener
	 * reflects later choices.
	 */
	public  interface FilteLabelsListener {
		public void OnItemChoosed(Map<String, String> params);
		public void OnItemNotChoosed(Map<String, String> params);
	}
}
