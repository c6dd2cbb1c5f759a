/*
 * Runs a picker screen that returns one text value to its caller. The "items" extra is split on
 * '#' into rows, one ItemTextTextAngle each in itembox. At most one row is marked at a time, or
 * the user types free text in editvalue. InputedValue always holds the current choice, and save
 * returns it under "value" with RESULT_CODE. The starting choice is a row matching the "value"
 * extra, that value as text when no row matches, or the first row when no value is passed.
 */
package com.zenlato.fangyouyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlato.fangyouyou.view.ItemTextTextAngle;

import java.util.ArrayList;
import java.util.List;

public class AreaChoosedActivity extends Activity {

	private TextView btn_cancel;
	private TextView btn_save;
	private EditText editvalue;
	private LinearLayout itembox;
	private LayoutInflater mInflater;
	private List<ItemTextTextAngle> items;
	private TextView edit_item_name;
	private TextView title;
	/**
	 * The value returned on save; when it is empty, setBtn_saveState hides the save button.
	 */
	private String InputedValue = "";
	/**
	 * Callers must check for 101, not RESULT_OK, to detect a save.
	 */
	public static final int RESULT_CODE = 101;
	private String[] itemArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_choosed);
		initUI();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/* 在这里获取到外界传过来的信息 */
		Intent intent = this.getIntent();
		final String title = intent.getStringExtra("title");
		this.title.setText(title);
		edit_item_name.setText(title);
		// String.split drops trailing empty strings but keeps leading ones: "A#B#" gives two rows,
		// while "#A" gives an empty first row and "A". An empty string still gives one row, so
		// itembox is never left without a row.
		String[] items = intent.getStringExtra("items").split("#");
		// Passing "" means only an empty item name is marked and chosen up front.
		AdditemsByArray(items, "");
		if (intent.hasExtra("hint")) {
			editvalue.setHint(intent.getStringExtra("hint"));
		}
		/* 如果传递了value,则设置默认值 */
		if (intent.hasExtra("value")) {
			String value = intent.getStringExtra("value");
			// A value found in the list marks that row. Any other value is placed in the text
			// field instead, and is the value until something else is chosen.
			int index = indexInItemArray(value);
			if (index == -1) {
				// The text watcher is only added at the end of onCreate, so this setText does not
				// fire it, and InputedValue must be set by hand.
				editvalue.setText(value);
				InputedValue = value;
			} else {
				SetItemStateByIndex(index, View.VISIBLE);
			}
		} else {
			SetdefaultChoose();
		}
		addListenerToView();
	}

	private void initUI() {
		itembox = (LinearLayout) findViewById(R.id.itembox);
		items = new ArrayList<ItemTextTextAngle>();
		editvalue = (EditText) findViewById(R.id.editvalue);
		edit_item_name = (TextView) findViewById(R.id.edit_item_name);
		btn_save = (TextView) findViewById(R.id.btn_save);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		title = (TextView) findViewById(R.id.title);
	}

	/** 默认设置第一个选项信息被选 */
	private void SetdefaultChoose() {
		// Index 0 always exists because the split above yields at least one row.
		SetItemStateByIndex(0, View.VISIBLE);
	}

	/**
	 * InputedValue takes the row's name whatever state is passed; the callers here pass only
	 * VISIBLE.
	 */
	private void SetItemStateByIndex(int index, int state) {
		ItemTextTextAngle childat = (ItemTextTextAngle) itembox.getChildAt(index);
		childat.setItem_icon2State(state);
		InputedValue = childat.getItem_name();
	}

	/** 添加文本框,单选按钮监听事件 */
	private void addListenerToView() {
		editvalue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text change, including clearing the field, unmarks every row and makes the
				// typed text the value.
				Log.d("eee", "s=" + s.toString());
				setAllItemNotChoosed();
				InputedValue = s.toString();
				setBtn_saveState();
			}
		});
		// Returns InputedValue to the caller under "value" and closes the picker.
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("value", InputedValue);
				setResult(RESULT_CODE, intent);
				finish();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 数组所有数据显示到界面上 */
	private void addItem(String item_name, int state) {
		ItemTextTextAngle item = (ItemTextTextAngle) mInflater.inflate(
				R.layout.item_input_or_select, null);
		item.setItem_name(item_name);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text first fires the watcher, which unmarks rows, sets the value to
				// "" and hides save. The lines after it then mark this row and restore the value,
				// so this order must stay.
				editvalue.setText("");
				setAllItemNotChoosed();
				ItemTextTextAngle itemchoosed = (ItemTextTextAngle) v;
				itemchoosed.setItem_icon2State(View.VISIBLE);
				InputedValue = itemchoosed.getItem_name();
				setBtn_saveState();
			}
		});
		item.setItem_icon2State(state);
		itembox.addView(item);
	}

	/** 将itembox中的view都变为未选中状态 */
	private void setAllItemNotChoosed() {
		for (int i = 0, childCount = itembox.getChildCount(); i < childCount; i++) {
			((ItemTextTextAngle) itembox.getChildAt(i))
					.setItem_icon2State(View.GONE);
		}
	}

	/**
	 * 通过数据填充列表
	 */
	private void AdditemsByArray(String[] item_names, String item_name) {
		// itemArray is kept for indexInItemArray. Rows are appended in array order, so an index
		// into the array also works as a child index of itembox.
		itemArray = item_names;
		for (int i = 0, m = item_names.length; i < m; i++) {
			if (item_names[i].equals(item_name)) {
				addItem(item_names[i], View.VISIBLE);
				InputedValue = item_name;
			} else {
				addItem(item_names[i], View.GONE);
			}
		}
	}

	/**
	 * Returns the first matching index, so with duplicate names the earliest row wins; returns -1
	 * when nothing matches.
	 */
	private int indexInItemArray(String item_name) {
		int resultIndex = -1;
		for (int i = 0, m = itemArray.length; i < m; i++) {
			if (item_name.equals(itemArray[i])) {
				resultIndex = i;
				break;
			}
		}
		return resultIndex;
	}

	public void btn_cancel(View v) {
		finish();
	}

	public void btn_save(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes without setResult, so the caller receives RESULT_CANCELED
		// and no value.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setBtn_saveState() {
		// Save is shown only when there is a non-empty value to return.
		if (InputedValue.equals("")) {
			btn_save.setVisibility(View.GONE);
		} else {
			btn_save.setVisibility(View.VISIBLE);
		}
	}
}
