/*
 * Lets the user type a search term, posts it to the server with Volley and lists the returned
 * points; picking one finishes the activity with a result intent carrying its id, name, num, lat
 * and lon. Points picked from search results are stored locally with LitePal and shown as history
 * rows when the screen opens. The Volley callbacks only parse the reply and post a message code to
 * mHandler, which switches panels through SetUIState and builds the result rows. mSearchRequest
 * keeps the latest request so that Search and Back can cancel it first.
 */
package com.zenlato.fangyouyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlato.fangyouyou.table.JPoint;
import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyBean;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestManager;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestParam;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyResponse;

import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class SearchActivity extends Activity {
    @ViewBounder
    private ScrollView mItemLayout;
    @ViewBounder
    private LinearLayout mItemBox;
    // 点击搜索按钮的结果代码（搜到了结果）
    public static final int DO_SEARCH_RESULT_CODE = 3;
    // 不做任何处理的结果代码
    private static final int DO_NOTHING_RESULT_CODE = 4;
    @ViewBounder
    private EditText mEditText;
    @ViewBounder
    private ImageView mDelete;
    @ViewBounder
    private LinearLayout mPregressBar;

    @ViewBounder
    private LinearLayout mSearHisLayout;

    private List<JPoint> mHistoryItem;
    /**
     * Filled by the response listener just before LOAD_SEARCH_POINT_SUCC is posted; the handler
     * reads it to build the result rows.
     */
    private JPoint[] mSearchPoints;
    private int mSearchTab;
    private StringRequest mSearchRequest;

    /**
     * Message codes for mHandler; they must stay distinct from each other.
     */
    private final int LOAD_SEARCH_POINT_SUCC = 0;
    private final int LOAD_SEARCH_POINT_FAIL = 1;
    private final int LOAD_SEARCH_POINT_NOTHING = 8;

    /**
     * States understood by SetUIState; any other value leaves all three panels as they are.
     */
    private final int SEARCH_ING_UI = 5;
    private final int SEARCH_DONE_UI = 6;
    private final int SEARCH_INIT_UI = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Init();
    }

    private void ReadyToShowHouseList(JPoint p) {
        ReadyToShowHouseList(p, true);
    }

    /**
     * History rows pass false, so picking a saved point does not delete and re-save it.
     */
    private void ReadyToShowHouseList(JPoint p, boolean isSavePoint) {
        if (isSavePoint)
            SaveSearchtoLocal(p);
        Intent intent = new Intent();
        intent.putExtra("id", p.getId2());
        intent.putExtra("name", p.getName());
        intent.putExtra("num", p.getNum());
        intent.putExtra("lat", p.getLat());
        intent.putExtra("lon", p.getLon());
        // The result must be set before finish() so the caller receives code 3 with these extras.
        setResult(DO_SEARCH_RESULT_CODE, intent);
        finish();
    }

    private void Init() {
        View_Bounder.BindView(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("eee", "s=" + s.toString());
                // The delete icon is visible only while the field holds text.
                if (s.toString().equals("")) {
                    mDelete.setVisibility(View.GONE);
                } else {
                    mDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        FillHistoryList();
        // Falls back to -1 when the launching intent has no "searchType" extra.
        mSearchTab = getIntent().getIntExtra("searchType", -1);
    }

    private void SaveSearchtoLocal(JPoint point) {
        // Removes every stored row whose name matches, so a point is listed once in history even
        // if saved again.
        DataSupport.deleteAll(JPoint.class, "name like ?", point.getName());
        // The result intent reads id2, so the point's own id is copied there before saving.
        point.setId2(point.getId());
        point.save();
    }

    /**
     * Appends without clearing mItemBox, so callers such as Delete must remove old views first.
     */
    private void FillHistoryList() {
        List<JPoint> points = DataSupport.findAll(JPoint.class);
        for (JPoint p : points) {
            View v = getHistoryItem(p.getName());
            v.setTag(p);
            mItemBox.addView(v);
        }
    }

    private void SetUIState(int state) {
        switch (state) {
            case SEARCH_DONE_UI:
                mSearHisLayout.setVisibility(View.GONE);
                mItemLayout.setVisibility(View.VISIBLE);
                mPregressBar.setVisibility(View.GONE);
                break;
            case SEARCH_ING_UI:
                mSearHisLayout.setVisibility(View.GONE);
                mItemLayout.setVisibility(View.GONE);
                mPregressBar.setVisibility(View.VISIBLE);
                break;
            // The initial state shows both the history header and the item list, unlike
            // SEARCH_DONE_UI, which hides the history header.
            case SEARCH_INIT_UI:
                mSearHisLayout.setVisibility(View.VISIBLE);
                mItemLayout.setVisibility(View.VISIBLE);
                mPregressBar.setVisibility(View.GONE);
                break;
        }
    }

    public void Search(View v) {
        Log.d("aaa", "Search!");
        String searchContent = mEditText.getText().toString();
        // An empty field only shows a toast; no request is sent and the UI state is unchanged.
        if (searchContent.equals("")) {
            Toast.makeText(this, "搜索内容不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // Cancels any older request first so a slow earlier reply cannot overwrite the new
            // results.
            StopSearch();
            SetUIState(SEARCH_ING_UI);
            mSearchRequest = LoadSearchPoints(searchContent);
        }
    }

    public void Back(View v) {
        Log.d("aaa", "Back!");
        StopSearch();
        finish();
    }

    /**
     * Resets the screen to its opening state by clearing the text and rebuilding the history rows
     * from the database.
     */
    public void Delete(View v) {
        Log.d("aaa", "Delete!");
        mEditText.setText("");
        SetUIState(SEARCH_INIT_UI);
        mItemBox.removeAllViews();
        FillHistoryList();
    }

    public void Clear(View v) {
        Log.d("aaa", "Clear!");
        mItemBox.removeAllViews();
        // Deletes all stored points, so the history is empty on the next open.
        DataSupport.deleteAll(JPoint.class);
    }

    private View getHistoryItem(String itemName) {
        View v = getView(itemName, R.layout.item_history);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the stored JPoint set in FillHistoryList; its id2 already holds the
                // server id.
                ReadyToShowHouseList((JPoint) v.getTag(), false);
            }
        });
        return v;
    }

    private void StopSearch() {
        if (mSearchRequest != null) {
            mSearchRequest.cancel();
        }
    }

    private View getSearchItem(String itemName) {
        // The click listener set here does nothing; the handler replaces it when it adds each
        // result row.
        View v = getView(itemName, R.layout.item_search_result_item);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return v;
    }

    private View getView(String itemName, int Res) {
        // Inflated with no parent; the tag set here holds the name string, and callers then
        // replace it with the JPoint.
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Res, null);
        v.setTag(itemName);
        TextView name = (TextView) v.findViewById(R.id.text);
        name.setText(itemName);
        return v;
    }

    private StringRequest LoadSearchPoints(String searchKey) {
        // The search type comes from HomeActivity's current tab, converted by
        // transmTabInUseToParam.
        int searchType = HomeActivity.transmTabInUseToParam(HomeActivity.mTabInUse);
        Map<String, String> map = VollyRequestParam.getSearchPointsParam(searchKey, searchType);
        return VollyRequestManager.getInstance(this).request(new VollyBean(Request.Method.POST, Param.HOST_SERVER + "/index.asp", map),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        VollyResponse vollyResponse = GlobalData.data.gson.fromJson(s, VollyResponse.class);
                        // A state of -1 means no matches; any other state is read as a JSON array
                        // of points in the data field.
                        if (vollyResponse.getState() == -1) {
                            mHandler.sendEmptyMessage(LOAD_SEARCH_POINT_NOTHING);
                        } else {
                            mSearchPoints = GlobalData.data.gson.fromJson(vollyResponse.getData().getAsJsonArray(), JPoint[].class);
                            mHandler.sendEmptyMessage(LOAD_SEARCH_POINT_SUCC);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mHandler.sendEmptyMessage(LOAD_SEARCH_POINT_FAIL);
                    }
                });
    }

    /**
     * Created during field setup on the UI thread, so handleMessage runs there and may touch
     * views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SEARCH_POINT_FAIL:
                    SetUIState(SEARCH_DONE_UI);
                    Toast.makeText(SearchActivity.this, "服务器异常，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_SEARCH_POINT_SUCC:
                    // Clears the history rows or earlier results before adding the new results.
                    mItemBox.removeAllViews();
                    SetUIState(SEARCH_DONE_UI);
                    for (JPoint p : mSearchPoints) {
                        View v = getSearchItem(p.getName());
                        v.setTag(p);
                        v.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JPoint p = (JPoint) v.getTag();
                                // Unlike history rows, this one-argument call saves the point to
                                // local history before returning.
                                ReadyToShowHouseList(p);
                            }
                        });
                        mItemBox.addView(v);
                    }
                    break;
                case LOAD_SEARCH_POINT_NOTHING:
                    SetUIState(SEARCH_DONE_UI);
                    Toast.makeText(SearchActivity.this, "没有符合条件的房屋信息！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
