/*
 * A full-screen filter panel that drops down below an anchor and offers price-range, house-type
 * and area selectors. initRangeView must run before clearFilte or a show, because it loads the
 * string arrays the range selectors rebuild from. While open, the panel dims the host Activity's
 * window to alpha 0.5; hide and the dismiss listener restore 1. The filter button reads the three
 * selections, rejects an empty choice with a toast, shifts the house type, reports through
 * DoFilteListener and then closes. The clear button resets the selectors and notifies the
 * listener.
 */
package com.zenlato.fangyouyou.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlato.fangyouyou.R;

public class PopFilterWindow extends PopupWindow{
	
	Context			mContext;
	View			mAnchor;
	RangeView		mPriceRange;
	HouseTypeView	mHouseType;
	RangeView		mArea;
	Button		    mDoFilte;
	TextView		mClear;
	TextView		mCancel;
	ViewGroup		mItemBox;
	LayoutInflater  mInflater;
	/**
	 * Whether this window is showing; each instance keeps its own.
	 */
	private boolean   mIsShow = false;
	private boolean          mIsInitState = true;
	/**
	 * 定义对点击事件的监听接口
	 */
	public static interface DoFilteListener{
		/**
		 * pricerange and area are spinner positions; housetype is -1 when no type is chosen,
		 * otherwise the chosen index plus 8.
		 */
		public void OnDoFilte(int pricerange,int housetype,int area);
		public void OnFilterClear();//点击清除按钮
		public void OnNoNeedFilte();//无需筛选
	}
	DoFilteListener  mDoFilteListener;
	
	@SuppressLint("NewApi") @SuppressWarnings("deprecation")
	public PopFilterWindow(Context  context,View anchor){
		super(context);
		mContext = context;
		mAnchor = anchor;
		LayoutInflater outerInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = outerInflater.inflate(R.layout.filter_layout, null);
		
        this.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		this.setContentView(view);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setTouchable(true);
		//设置弹出窗口可以从外部触摸
		this.setOutsideTouchable(true);
		
		// Being focusable means the popup takes the back key, so back dismisses it and the dismiss
		// listener runs.
		this.setFocusable(true);
		
		this.setAnimationStyle(0);

		this.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				// Restores full opacity when the window closes by the back key or an outside
				// touch, which bypass hide.
				backgroundAlpha(1f);  
				mIsShow = false;
			}
	     });
		mPriceRange = (RangeView) view.findViewById(R.id.mPriceRange);
		mHouseType  = (HouseTypeView)view.findViewById(R.id.mHouseType);
		mArea       = (RangeView)view.findViewById(R.id.mArea);
		mDoFilte  = (Button)view.findViewById(R.id.mDoFilte);
		mDoFilte.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDoFilteListener!=null){
					int priceRange = mPriceRange.GetValue(); 
					int houseType  = mHouseType.GetChoosedTypeIndex();
					int area       = mArea.GetValue(); 
				
					// Price index 0, area index 0 and no house type together count as no
					// condition. The listener is not called and the panel stays open.
					if(0 == priceRange&&-1==houseType&&0==area){
						Toast.makeText(mContext, "请设置筛选条件！", Toast.LENGTH_SHORT).show();
					}else{
						//房型索引偏移8位
						if(-1 != houseType){
							// For example, a chosen type index of 2 is reported as 10.
							houseType+=8;
						}
						mDoFilteListener.OnDoFilte(priceRange,houseType,area);
						// The panel is open when its button is tapped, so this closes it.
						ShowOrHide();
					}
				}
			}
		});
		
		mClear = (TextView)view.findViewById(R.id.mClear);
		mCancel   = (TextView)view.findViewById(R.id.mCancel);
		mClear.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				clearFilte();
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				ShowOrHide();
			}
		});
		
	}
	
	/**
	 * 按下清除按钮，置为初始状态
	 */
	public void clearFilte(){ 
		
		// Each range selector rebuilds its adapter from the array passed to SetValues, so
		// initRangeView must have run first.
		mPriceRange.Clear();
		mHouseType.Clear();
		mArea.Clear();
        
        if(mDoFilteListener!=null){
    		mDoFilteListener.OnFilterClear();
    	}  
	}
		
	/**
	 * 根据当前页面的选项参数显示与之对应的筛选项
	 * @param option 当前页面选项，0为租房
	 * @param pricerangeIndex 价格范围选中项
	 * @param areaIndex 面积选中项
	 */
	@SuppressLint("NewApi") 
	public void  initRangeView(int option,int pricerangeIndex,int areaIndex){
		// Only option 0 loads the rent arrays; every other value loads the sale arrays.
		if(0 == option){
			mPriceRange.SetText("租金", "元/每月");
			mPriceRange.SetValues(mContext.getResources().getStringArray(R.array.HouseRentPriceStr));
			mArea.SetValues(mContext.getResources().getStringArray(R.array.HouseRentAreaStr));
		}else{
			mPriceRange.SetText("价格", "(万)");
			mPriceRange.SetValues(mContext.getResources().getStringArray(R.array.HouseSalePriceStr));
			mArea.SetValues(mContext.getResources().getStringArray(R.array.HouseSaleAreaStr));
		}
		
		// Selection must follow SetValues, because the index refers to the new adapter and must be
		// within its array.
		mPriceRange.setSelection(pricerangeIndex);
		mArea.setSelection(areaIndex);
		
		mArea.SetText("面积","(平方米)");	
	}
	
	/**
	 * 根据当前页面的选项显示与之对应的房型选项
	 */
	public void initHouseTypeView(int option){
	    mHouseType.setValue(option);
	}
    
	@SuppressLint("InlinedApi") 
	public void backgroundAlpha(float bgAlpha)  
    {  
        // The cast requires an Activity context. The alpha applies to the whole activity window,
        // which dims everything behind the popup.
        Window window=((Activity)mContext).getWindow();  
        WindowManager.LayoutParams lp=window.getAttributes();  
        lp.alpha=bgAlpha;  
        window.setAttributes(lp);  
    } 

	
	/**
	 * 显示和隐藏
	 */
	public void ShowOrHide(){
		if(mIsShow)hide();
		else{	
			// Dims first so the page is darkened when the popup appears.
			backgroundAlpha(0.5f);
			this.showAsDropDown(mAnchor,0,0);
			mIsShow = true;
		}
	}
	
	/**
	 * 隐藏
	 */
	public void hide(){
		mIsShow = false;
		backgroundAlpha(1f);
		this.dismiss();
	}
	
	
	/**
	 * 设置监听回调
	 * @param listener 监听回调
	 */
	public void SetOnDoFilteListener(DoFilteListener listener){
		// With a null listener the filter button does nothing at all, not even the toast. Clear
		// still resets the selectors.
		this.mDoFilteListener = listener; 
	}
}
