/*
 * List row that shows one HouseInfo record. It inflates its layout into itself and binds the
 * annotated fields. SetValue then copies the record's picture, price, name, type, area, floor,
 * time and video flag into those fields. The record is kept so GetValue can return it.
 */
package com.zenlato.fangyouyou.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlato.fangyouyou.R;
import com.zenlato.fangyouyou.table.HouseInfo;
import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;

public class HouseListItemView extends LinearLayout {
	@ViewBounder
	private SimpleDraweeView mHouseImg;
	@ViewBounder
	private TextView mUnit;
	@ViewBounder
	private TextView mPrice;
	@ViewBounder
	private TextView mVillageName;
	@ViewBounder
	private TextView mHallCount;
	@ViewBounder
	private TextView mArea;
	@ViewBounder
	private TextView mLayer;
	@ViewBounder
	private TextView mPublishTime;
	@ViewBounder
	private TextView mHasVideo;
	@ViewBounder
	private TextView mHasVideoLine;
	private HouseInfo mHouseInfo;
	private Context mContext;
	
	public HouseListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}
	
	public HouseListItemView(Context context) {
		super(context);
		Init(context);
	}
	
	private void Init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.house_list_item_view, this);
		// The context must be an Activity, or this cast throws.
		View_Bounder.BindView((Activity)context, this);
		mContext = context;
	}
	
	public void SetValue(HouseInfo info) {
		mHouseInfo = info;
		// getPic is appended directly to Param.IMG_HOST_SERVER to form the image URI.
		Uri uri = Uri.parse(Param.IMG_HOST_SERVER + info.getPic());
        mHouseImg.setImageURI(uri);
		
        float price = info.getZufang_price();
		// When getZufang_price is 0, getErshou_sprice is shown with the 万 unit; otherwise the
		// price is cast to int, so 1500.7 shows as 1500, with 元/每月.
		if (price == 0) {
			mPrice.setText("" + info.getErshou_sprice());
			mUnit.setText("万");
		} else {
			mPrice.setText("" + (int) price);
			mUnit.setText("元/每月");
		}
		
		// The name is only ever made visible here; a null name leaves the view's current text and
		// visibility as they were.
		if (info.getName() != null) {
			mVillageName.setText(info.getName());
			mVillageName.setVisibility(VISIBLE);
		}
		
		mHallCount.setText(info.getType());
		mArea.setText(String.valueOf(info.getArea()) + "平米");
		Log.d("eee","info.getFloor()=" + info.getFloor() );
		mLayer.setText(info.getFloor());
		mPublishTime.setText(info.getTime());
		

		// Any positive getHas_video shows both video markers; a zero value does not hide them
		// again.
		if (info.getHas_video() > 0) {
			mHasVideo.setVisibility(VISIBLE);
			mHasVideoLine.setVisibility(VISIBLE);
		}
	}
	
	public HouseInfo GetValue() {
		return mHouseInfo;
	}
}
