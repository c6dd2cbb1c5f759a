/*
 * A filter option popup that drops down below an anchor view and holds a container of option rows.
 * Callers fill it in one of two ways: SetOptions replaces every row and then toggles visibility,
 * while AddItem appends an inflated row whose tag carries its label and parameter. mIsShow tracks
 * visibility. Both hide and the dismiss listener reset it, so ShowOrHide stays correct after the
 * window closes by an outside touch.
 */
package com.zenlato.fangyouyou.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlato.fangyouyou.R;
import com.zenlato.fangyouyou.tool.volleyhelper.PriceSortOptTag;

import java.util.List;

public class PopFilteOptionWindow extends PopupWindow{


	Context			mContext;
	View  			mAnchor;
	ViewGroup		mOptionBox;
	LayoutInflater  mInflater;
	/**
	 * Whether this window is showing; each instance keeps its own.
	 */
	private boolean   mIsShow = false;
	
	@SuppressWarnings("deprecation")
	public PopFilteOptionWindow(final Context  context,View anchor){
		super(context);
		mContext = context;
		mAnchor = anchor;
		
		LayoutInflater outerInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = outerInflater.inflate(R.layout.pop_filte_option_window, null);
		
		mOptionBox = (ViewGroup)view.findViewById(R.id.mOptionBox);
        // Width fills the parent; height wraps the rows, so the drop-down grows with the number of
        // options.
        this.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		this.setContentView(view);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setTouchable(true);
		
		//设置弹出窗口可以从外部触摸
		this.setOutsideTouchable(true);
		this.setFocusable(false);
		
		this.setAnimationStyle(0);

	    // A background drawable is what lets outside touches dismiss a PopupWindow on older
	    // platform versions.
	    this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_option_window));
		this.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				// Closing by an outside touch does not go through hide, so the flag must be
				// cleared here too.
				mIsShow = false;
			}
	     });
	}
	
	/**
	 * 设置选项列表
	 * @param options 选项列表
	 */
	public void SetOptions(List<LinearLayout> options){
		//首先清空原optionbox中的所有项目
		mOptionBox.removeAllViews();
		
	    // Rows are added in list order. An empty list leaves the container empty, but the window
	    // still toggles.
	    for(int index = 0,Len = options.size();index < Len;index++){
	    	mOptionBox.addView(options.get(index));
	    }
        
		// This toggles rather than shows. Calling it while the window is open closes the window
		// with the new rows in place.
		ShowOrHide();
	}
	
	/**
	 * 显示和隐藏窗口
	 */
	public void ShowOrHide(){
		if(mIsShow)hide();
		else{	
			this.showAsDropDown(mAnchor,0,0);
			mIsShow = true;
		}
	}
	
	/**
	 * 隐藏窗口
	 */
	public void hide(){
		mIsShow = false;
		this.dismiss();
	}
	
	/**
	 * 显示窗口
	 */
	public void show(){
		this.showAsDropDown(mAnchor,0,0);
		mIsShow = true;
	}
	
	/**
	 * 添加一个选项
	 * @param itemname 名称
	 * @param onClickListener 监听事件
	 * @param param 选项参数
	 */
	public void AddItem(String itemname,View.OnClickListener onClickListener,String param){
		LayoutInflater outerInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = outerInflater.inflate(R.layout.to_choosed_item, null);
		view.setOnClickListener(onClickListener);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(itemname);
		
		// The shared click listener can read v.getTag() to learn which option was tapped and its
		// parameter.
		PriceSortOptTag tag = new PriceSortOptTag();
		tag.param = param;
		tag.text = itemname;
		view.setTag(tag);
		mOptionBox.addView(view);
	}
}
