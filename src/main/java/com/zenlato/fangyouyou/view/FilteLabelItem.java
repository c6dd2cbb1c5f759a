/*
 * Compound view for one filter label: it inflates a text and an icon, then adds them as its only
 * child. SetStateInit shows the given name in the normal color with the angle_to_bottom icon.
 * SetStateClicked recolors only the text. SetStateChoosed shows the chosen text in the highlight
 * color with the angle_to_top icon.
 */
package com.zenlato.fangyouyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlato.fangyouyou.R;

public class FilteLabelItem extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private String mItemNameText;
	private TextView mItemName;
	private ImageView mStateIcon;
	private int mTextColorChoosed;
	private int mTextColorNor;
	
	public FilteLabelItem(
		Context context, 
		AttributeSet attrs
	) {
		super(context, attrs);	
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) 
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own layout_ attributes are not applied;
		// the view is attached by addView at the end of init.
		View v = mInflater.inflate(
			R.layout.filte_label_item, 
			null
		);
		mItemName = (TextView) v.findViewById(R.id.mItemName);
		mStateIcon = (ImageView) v.findViewById(R.id.mStateIcon);
		mTextColorChoosed = mContext.getResources().getColor(R.color.filte_label_item_word_choosed);
		mTextColorNor = mContext.getResources().getColor(R.color.filte_label_item_word_nor);
		
		// Setting a listener makes the view clickable; FilteLabels.AddLabel replaces this empty
		// listener with its own.
		setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
			}
		});
		addView(v);
	}
	
	public void SetStateInit(String itemName) {
		mItemName.setText(itemName);
		mItemName.setTextColor(mTextColorNor);
		mStateIcon.setImageResource(R.drawable.angle_to_bottom);
		mItemNameText = itemName;
	}
	
	public void SetStateClicked() {
		mItemName.setTextColor(mTextColorChoosed);
	}
	
	public void SetStateChoosed(String text) {
		mItemName.setText(text);
		mItemName.setTextColor(mTextColorChoosed);
		mStateIcon.setImageResource(R.drawable.angle_to_top);
	}
	
}
