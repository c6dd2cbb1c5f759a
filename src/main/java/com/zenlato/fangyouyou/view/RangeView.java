/*
 * A compound view that inflates a layout holding two labels and a spinner into itself, used for
 * price and area range choices. The annotated fields are handed to View_Bounder.BindView together
 * with this view. SetValues stores a string array and builds the spinner adapter. The adapter's
 * listener records the selected position, which GetValue returns. Clear rebuilds the adapter from
 * the stored array, so SetValues must come first.
 */
package com.zenlato.fangyouyou.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlato.fangyouyou.R;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;

public class RangeView extends LinearLayout{
	
	
	@ViewBounder
	private TextView		mText1;
	@ViewBounder
	private TextView		mText2;
	@ViewBounder
	private Spinner			mSpinner;
	private Context			mContext;
	private ArrayAdapter<String>	mAdapter;
	/**
	 * Stays 0 until the spinner reports a selection, and it is updated only by the item-selected
	 * listener.
	 */
	private int   mChoosedIndex=0;
	private int values[];
	private String[] mStrInSpinner;

	public RangeView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Init(context);
	}

	/**
	 * 初始化控件
	 */
	private void Init(Context context) {
        LayoutInflater outerInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		outerInflater.inflate(R.layout.range_view, this);
		// Must follow inflate so the child views exist. The cast requires an Activity context.
		View_Bounder.BindView((Activity)context,this);
		mContext = context;
		this.values =new int[2];
	}
	
	/**
	 * 设置文本内容
	 */
	public void SetText(String text1,String text2){
		mText1.setText(text1);
		mText2.setText(text2);
	}
    
	public int GetValue(){
		return mChoosedIndex;
	}
	
	public void SetValues(String value[]){
		mStrInSpinner = value;
		InitSpinner(mStrInSpinner);
		
	}
	
	public void Clear(){
		// A fresh adapter returns the spinner to its first item, whose selection callback then
		// sets the index back to 0.
		InitSpinner(mStrInSpinner);
	}
    
	private void InitSpinner(String value[]){
		mAdapter=new ArrayAdapter<String>(mContext, 
				android.R.layout.simple_spinner_item, value);
		mAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mChoosedIndex = position;
                 
				Log.d("eee","index = "+position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * 设置下拉列表选项
	 * @param index 选中项下标
	 */
	public void setSelection(int index){
		// The resulting selection callback updates mChoosedIndex, so GetValue reflects this index.
		mSpinner.setSelection(index, true);
	}

}
