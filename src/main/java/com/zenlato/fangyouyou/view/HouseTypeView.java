/*
 * Single-choice row of four buttons. Clicking one highlights it, resets the other three, and
 * stores its position among mButtonBox's children in mHouseTypeInt. GetChoosedType maps that index
 * onto the HouseTypeStr string array, so the array order must match the button order. setValue
 * selects a button by index from code, and Clear returns the row to the no-choice state.
 */
package com.zenlato.fangyouyou.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlato.fangyouyou.R;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;

public class HouseTypeView extends LinearLayout {
	@ViewBounder
	private LinearLayout mButtonBox;
	@ViewBounder
	private Button mButton1;
	@ViewBounder
	private Button mButton2;
	@ViewBounder
	private Button mButton3;
	@ViewBounder
	private Button mButton4;
	private int mHouseTypeInt;
	private Context mContext;
	
	public HouseTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.house_type_view, this);
		// The context must be an Activity, or this cast throws.
		View_Bounder.BindView((Activity)context, this);
		mContext = context;
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				setButtonChoosed(view);
		    }
		};
		
		mButton1.setOnClickListener(onClickListener);
		mButton2.setOnClickListener(onClickListener);
		mButton3.setOnClickListener(onClickListener);
		mButton4.setOnClickListener(onClickListener);
		
		// -1 means nothing is chosen, and GetChoosedType turns it into 不限.
		mHouseTypeInt = -1;
	}
	
	/**
	 * houseType must be a valid child index of mButtonBox; to clear the choice, call Clear rather
	 * than passing -1, because getChildAt then gives null and ChangeBtnBg fails.
	 */
	public void setValue(int houseType) {
		Button bt = (Button) mButtonBox.getChildAt(houseType);
		setButtonChoosed(bt);
	}
	
	/**
	 * Also serves as the shared click handler. The index is found by identity among mButtonBox's
	 * children, so a view from elsewhere stores -1.
	 */
	public void setButtonChoosed(View btn) {
		ChangeBtnBg((Button) btn);
		mHouseTypeInt = GetIndexInParent(btn);
	}
	
	public String GetChoosedType() {
		if (mHouseTypeInt == -1) {
			return "不限";
		}
		
		// Example: choosing the third button stores 2 and returns array[2]; the array needs at
		// least as many entries as there are buttons.
		String[] array = mContext.getResources().getStringArray(R.array.HouseTypeStr);
		return array[mHouseTypeInt];
	}
	
	public int GetChoosedTypeIndex() {
		return mHouseTypeInt;
	}
	
	private void ChangeBtnBg(Button btn) {
		initTypeBtn();
		btn.setBackgroundResource(R.drawable.bg_four_item_click);
		btn.setTextColor(mContext.getResources().getColor(R.color.house_type_word_color_click));
	}
	
	/**
	 * Returns -1 when v is not a direct child of mButtonBox.
	 */
	private int GetIndexInParent(View v) {
		int count = mButtonBox.getChildCount();
		for (int i = 0; i < count; i++) {
			View item = mButtonBox.getChildAt(i);
			if (item.equals(v)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * All four buttons are reset so that only the one ChangeBtnBg styles next stays highlighted.
	 */
	private void initTypeBtn() {
		mButton1.setBackgroundResource(R.drawable.bg_four_item_nor);
		mButton2.setBackgroundResource(R.drawable.bg_four_item_nor);
		mButton3.setBackgroundResource(R.drawable.bg_four_item_nor);
		mButton4.setBackgroundResource(R.drawable.bg_four_item_nor);
		
		mButton1.setTextColor(mContext.getResources().getColor(R.color.house_type_word_color_nor));
		mButton2.setTextColor(mContext.getResources().getColor(R.color.house_type_word_color_nor));
		mButton3.setTextColor(mContext.getResources().getColor(R.color.house_type_word_color_nor));
		mButton4.setTextColor(mContext.getResources().getColor(R.color.house_type_word_color_nor));
	}
	
	/**
	 * Resets only the look and the index; no one is notified.
	 */
	public void Clear() {
		initTypeBtn();
		mHouseTypeInt = -1;
	}
}
