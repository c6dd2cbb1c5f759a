/*
 * Row with a name, a value and two optional icon TextViews, set up from the item_text_text_angle
 * XML attributes. The constructor inflates the row and applies the name text, icon backgrounds and
 * visibility flags, then recycles the TypedArray. After that, the Value interface sets the value
 * from any object's toString and reads back the displayed text.
 */
package com.zenlato.fangyouyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlato.fangyouyou.R;
import com.zenlato.fangyouyou.tool.Value;

public class ItemTextTextAngle extends LinearLayout implements Value{
	private TextView item_name;
	private TextView item_value;
	private Context mContext;
	private LayoutInflater mInflater;
	private TextView item_icon1;
	private TextView item_icon2;

	public ItemTextTextAngle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and attached by addView below, so the layout root's layout_
		// attributes are not applied.
		LinearLayout item = (LinearLayout) mInflater.inflate(
				R.layout.item_text_text_angle, null);
		this.item_name = (TextView) item.findViewById(R.id.item_name);
		this.item_value = (TextView) item.findViewById(R.id.item_value);
		this.item_icon1 = (TextView) item.findViewById(R.id.item_icon1);
		this.item_icon2 = (TextView) item.findViewById(R.id.item_icon2);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.item_text_text_angle);
		// This local String shadows the TextView field of the same name, so the next line reaches
		// the field as this.item_name.
		String item_name = a
				.getString(R.styleable.item_text_text_angle_item_name);
		
		this.item_name.setText(item_name);
		addView(item);
		
		// getResourceId returns the default 0 when the attribute is absent, so the layout's own
		// background is kept.
		int Resid_icon1 = a.getResourceId(R.styleable.item_text_text_angle_item_icon1_bg, 0);
		if (Resid_icon1 != 0) {
			item_icon1.setBackgroundResource(Resid_icon1);
		}
		
		int Resid_icon2 = a.getResourceId(R.styleable.item_text_text_angle_item_icon2_bg, 0);
		if (Resid_icon2 != 0) {
			item_icon2.setBackgroundResource(Resid_icon2);
		}
		
		// Icons are only switched on here; an absent or false flag leaves the visibility set in
		// the layout.
		boolean item_icon1_show = a.getBoolean(R.styleable.item_text_text_angle_item_icon1_show, false);
		if (item_icon1_show) {
			item_icon1.setVisibility(View.VISIBLE);
		}
		
		boolean item_icon2_show = a.getBoolean(R.styleable.item_text_text_angle_item_icon2_show, false);
		if (item_icon2_show) {
			item_icon2.setVisibility(View.VISIBLE);
		}
		
		// The value defaults to shown; false uses GONE, so the value takes no space.
		boolean item_value_show = 
			a.getBoolean(R.styleable.item_text_text_angle_item_value_show, true);
		
		if (item_value_show) {
			item_value.setVisibility(View.VISIBLE);
		} else {
			item_value.setVisibility(View.GONE);
		}
		// Recycled after the last read; a must not be used past this point.
		a.recycle();
	}
	
	/**
	 * state is a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setItem_icon2State(int state) {
		item_icon2.setVisibility(state);
	}
	
	public void setItem_valueState(int state) {
		item_value.setVisibility(state);
	}
	
	public void setItem_name(String name) {
		item_name.setText(name);
	}
	
	public String getItem_name() {
		return item_name.getText().toString();
	}

	@Override
	public void SetValue(Object o) {
		// o must not be null, because toString is called on it directly.
		item_value.setText(o.toString());
	}

	@Override
	public Object GetValue() {
		// Returns the displayed CharSequence, not the object given to SetValue; for example,
		// SetValue(42) makes this return the text 42.
		return item_value.getText();
	}

}
