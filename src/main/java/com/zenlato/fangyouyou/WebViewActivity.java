/*
 * Hosts one web page per activity instance, with a bottom tab bar. Each instance is created from
 * the "code", "url" and "tabIndex" extras and joins two static lists. shouldOverrideUrlLoading in
 * WBClient turns certain URLs into app actions: phone calls, closing pages, returning to the home
 * tabs, or logging out. Other link taps after a load completes open a new WebViewActivity.
 * WBClient and WBCClient share the instance's load flags: error handlers clear mIsLoadOk, and
 * progress 100 sets mCanOpenNewAct and mTimeStamp, which shouldOverrideUrlLoading reads.
 */
package com.zenlato.fangyouyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.fangyouyou.tool.Util;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;
import com.zenlato.fangyouyou.tool.volleyhelper.SharedPreferKey;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends Activity{
	
	 @ViewBounder
	 private WebView mWebView;
	 
	 @ViewBounder
	 private ProgressBar mPregressBar;
	 
	 @ViewBounder
	 private LinearLayout mReTryLayout;
	 
	 @ViewBounder
	 private Button mReTryBtn;
	 
	 @ViewBounder
	 private TextView mTitle;
	 
	 /**
	  * Cleared by the error callbacks and reset at each page start or link tap; onPageFinished
	  * shows the WebView only while it is true.
	  */
	 private boolean mIsLoadOk=true;
	 
	 /**
	  * Created lazily by addToPool; finishAll assumes at least one activity was added first.
	  */
	 public static List<Activity> mOpenedWebViewsPool;
	 
	 /**
	  * Returned by setResult on Back; -1 when the "code" extra is absent, 100 for pages opened
	  * from a link.
	  */
	 private int mResultCode=0;
	 
	 private String mUrl;
	 
	 /**
	  * Stays false until the first page reaches 100% progress, so links followed during the first
	  * load stay in this WebView.
	  */
	 private boolean mCanOpenNewAct=false;
	 
	 /**
	  * Time of the last 100% progress event; link taps within 400 ms of it load in place instead
	  * of opening a new activity.
	  */
	 private long mTimeStamp;
	 
	 /**
	  * Request code for tab pages; any result for it makes onActivityResult reapply the tab
	  * highlight.
	  */
	 private int NEW_PAGE=0;
	 
	 /**
	  * Static, so it is shared by all instances; the last activity that loaded a URL sets it, and
	  * the progress log measures from that time.
	  */
	 public static long mLoadStartTime;
	 
	 /*****************************************tab *****************************************/
	  @ViewBounder
	  private LinearLayout mLayout;
	  
	  @ViewBounder
	    private LinearLayout mRent;

	    @ViewBounder
	    private LinearLayout mSale;

	    @ViewBounder
	    private LinearLayout mOrder;

	    @ViewBounder
	    private LinearLayout mLook;

	    @ViewBounder
	    private LinearLayout mMy;
	    
	    @ViewBounder
	    private Button mRentBtn;

	    @ViewBounder
	    private Button mSaleBtn;

	    @ViewBounder
	    private Button mOrderBtn;

	    @ViewBounder
	    private Button mLookBtn;

	    @ViewBounder
	    private Button mMyBtn;
	    
	    @ViewBounder
	    private TextView mRentT;

	    @ViewBounder
	    private TextView mSaleT;

	    @ViewBounder
	    private TextView mOrderT;

	    @ViewBounder
	    private TextView mLookT;

	    @ViewBounder
	    private TextView mMyT;
	    
	    private final String mBackToLastPageUrl="http://www.listing-site.example/wap/close";
	    private final String mBackToRentHouseUrl="http://www.listing-site.example/wap/open_zufang";
	    private final String mBackToSaleHouseUrl="http://www.listing-site.example/wap/open_ershou";
	    private final String mLoginOutUrl="http://www.listing-site.example/wap/login.asp?Action=Loginout";
	    private final String mUserUrl="http://www.listing-site.example/wap/user.asp?Action=0";
	    private final String mUserUrl2="http://www.listing-site.example/wap/user.asp";
	    
	    /**
	     * Tab this page belongs to: 1 to 4 select a tab, 5 clears all highlights, and -1 means
	     * none was given.
	     */
	    private int mTabIndex;
	    
	    /**
	     * True only when this activity was opened with exactly mUserUrl2; it enables the
	     * not-logged-in check in shouldOverrideUrlLoading.
	     */
	    private boolean mIsUserPage=false;
	 
/*****************************************tab *****************************************/
	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_webview);
	        Intent intent = getIntent();
	        mResultCode = intent.getIntExtra("code", -1);
	        mUrl = intent.getStringExtra("url");
	        Log.d("aaa", "开启了一个新的webact！   url="+mUrl);
	        // Read before Init, which calls initTab and so depends on the tab index being set.
	        mTabIndex=intent.getIntExtra("tabIndex", -1);
	        // Each activity is registered in two lists: GlobalData's list, used by BackToMain, and
	        // the static pool, used by finishAll. onDestroy removes it from both.
	        GlobalData.data.WebViewActivitys.add(this);
	        // Init must run before SetTabState, because the tab views are null until Init binds
	        // them.
	        Init();
	        SetTabState(mTabIndex);
	        addToPool(this);
	        mWebView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ccc", "webview click!");
            }
        });
	    }
	 
	 /**
	  * Adds to the static pool, creating the list on first use; the same activity can be added
	  * twice if called twice.
	  */
	 public static void addToPool(Activity wv) {
         if (mOpenedWebViewsPool == null) {
             mOpenedWebViewsPool = new ArrayList<Activity>();
         }
         mOpenedWebViewsPool.add(wv);
     }

     /**
      * finish() does not destroy at once; onDestroy removes each entry later, so the list size
      * captured at loop start stays valid during the loop.
      */
     public static void finishAll() {
         for (int i = 0, c = mOpenedWebViewsPool.size(); i < c; i++) {
        	 mOpenedWebViewsPool.get(i).finish();
         }
     }
 
	  private void Init(){
		 // Binding must come first; every annotated view field is null before this call.
		 View_Bounder.BindView(this);
		 mWebView.getSettings().setJavaScriptEnabled(true);
		 // With no "url" extra, as for tab pages started by StartWebActivity, a fixed member page
		 // is loaded and mLoadStartTime is left unchanged.
		 if(mUrl==null){
			 mWebView.loadUrl("http://www.mall.example/mobile/member.asp");
		 }else{
		     mLoadStartTime=System.currentTimeMillis();
			 mWebView.loadUrl(mUrl);
		 }
		 
		 if(mUserUrl2.equals(mUrl)){
			 mIsUserPage=true;
		 }
		 
		 WebSettings webSettings = mWebView.getSettings();
		 webSettings.setDomStorageEnabled(true);
		 mWebView.setWebViewClient(new WBClient());
		 mWebView.setWebChromeClient(new WBCClient());
		 
		 // Retry hides the error panel, shows the spinner again and reloads; the error callbacks
		 // show the panel again if the reload fails.
		 mReTryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReTryLayout.setVisibility(View.GONE);
				mPregressBar.setVisibility(View.VISIBLE);
				mWebView.reload();
			}
		 });
		 
		 initTab();
	  }
	  
	 public static void synCookies(Context context, String url)
	 {
	    // Turns on cookie acceptance, drops session cookies and syncs; the url argument is not
	    // read.
	    CookieSyncManager.createInstance(context);  
	    CookieManager cookieManager = CookieManager.getInstance(); 
	    cookieManager.setAcceptCookie(true); 
	    cookieManager.removeSessionCookie();
	    CookieSyncManager.getInstance().sync();
	 }
	 
	 private void StartWebActivity(int tabIndexValue){
		 // The new instance gets only a tab index, so its Init loads the fallback page and its
		 // mResultCode is -1.
		 Intent intent=new Intent(WebViewActivity.this,WebViewActivity.class); 
		 intent.putExtra("tabIndex",tabIndexValue);
		 startActivityForResult(intent, NEW_PAGE);
	 }
	 
	  public void Back(View v){
		 FinishPage();
	 }
	 
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 boolean flag=false; 
		 // Back sets this page's result code and finishes instead of letting the WebView go back
		 // in its own history; returning true consumes the key.
		 if(keyCode == KeyEvent.KEYCODE_BACK ) {  
			setResult(mResultCode);
			finish();
		    flag=true;
		 } else {
		    flag=super.onKeyDown(keyCode, event);
		 }
	  return flag;
    }
	 
	 private boolean FinishPage(){
		 setResult(mResultCode);
		 finish();
		 return true;
	 }
	 
	 private void ChangeTabState(View selectedTab){
	        // Expects a tab LinearLayout whose child 0 is the Button and whose child 1 is the
	        // TextView.
	        changecolor((Button)((LinearLayout)selectedTab).getChildAt(0));
	    }
	 
	 private void changecolor(Button v){
	        // Clears every tab first, so exactly one tab ends up highlighted.
	        SetTabUiInit();
	        LinearLayout Layout=(LinearLayout)v.getParent();
	        TextView text=(TextView)Layout.getChildAt(1);
	        // The tag holds the pressed drawable id as a string, set in initTab; e.g. mRentBtn's
	        // tag parses back to R.drawable.tab_ic_rent_pre.
	        v.setBackgroundResource(Integer.valueOf((String)v.getTag()));
	        text.setTextColor(getResources().getColor(R.color.tab_text_color_pre));
	    }
	 
	 private void SetTabUiInit(){
	        mRentBtn.setBackgroundResource(R.drawable.tab_ic_rent_nor);
	        mSaleBtn.setBackgroundResource(R.drawable.tab_ic_sale_nor);
	        mOrderBtn.setBackgroundResource(R.drawable.tab_ic_order_nor);
	        mLookBtn.setBackgroundResource(R.drawable.tab_ic_schedule_nor);
	        mMyBtn.setBackgroundResource(R.drawable.tab_ic_account_nor);
	        
	        mRentT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
	        mSaleT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
	        mOrderT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
	        mLookT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
	        mMyT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
	    }
	 
	 private void initTab(){
	        // Buttons carry their pressed-state drawable ids; the tab layouts mOrder, mLook and
	        // mMy carry tab indexes as tags, read by isChoosedTab.
	        mRentBtn.setTag(String.valueOf(R.drawable.tab_ic_rent_pre));
	        mSaleBtn.setTag(String.valueOf(R.drawable.tab_ic_sale_pre));
	        mOrderBtn.setTag(String.valueOf(R.drawable.tab_ic_order_pre));
	        mLookBtn.setTag(String.valueOf(R.drawable.tab_ic_schedule_pre));
	        mMyBtn.setTag(String.valueOf(R.drawable.tab_ic_account_pre));

	        // Rent and sale tabs always return to HomeActivity, even from a page already on that
	        // tab, so they need no tag check.
	        mRent.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                ChangeTabState(view);
	                BackToMain(HomeActivity.TAB_TYPE_RENT_HOUSE);
	            }
	        });

	        mSale.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                ChangeTabState(view);
	                BackToMain(HomeActivity.TAB_TYPE_SALE_HOUSE);
	            }
	        });

	        mOrder.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // Tapping the tab this page already belongs to does nothing, so no duplicate
	                // page is stacked.
	                if(!isChoosedTab(mOrder)){
	                    ChangeTabState(view);
	                    StartWebActivity(2);
	                }
	            }
	        });
	        mOrder.setTag("2");

	        mLook.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                if(!isChoosedTab(mLook)){
	                    ChangeTabState(view);
	                    StartWebActivity(3);
	                }
	            }
	        });
	        mLook.setTag("3");
	        mMy.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                if(!isChoosedTab(mMy)){
	                    ChangeTabState(view);
	                    StartWebActivity(4);
	                }
	            }
	        });
	        mMy.setTag("4");
	    }
	 
	 private boolean isChoosedTab(View v){
	        boolean flag=false;
	        // The tag must be a numeric string; e.g. in an activity opened with tabIndex 3,
	        // tapping mLook gives 3 == 3 and the tap is ignored.
	        int tabindex=Integer.valueOf((String) v.getTag());
	        if(tabindex==mTabIndex){
	            flag=true;
	        }
	        return flag;
	    }
	 
	 private void BackToMain(int tabType){

         // Finishes every web page in the GlobalData list, including this one, then starts
         // HomeActivity with the tab type under "rentOrSale".
         for (int i = 0, c = GlobalData.data.WebViewActivitys.size(); i < c; i++) {
        	 GlobalData.data.WebViewActivitys.get(i).finish();
         }
	        Intent intent=new Intent(WebViewActivity.this,HomeActivity.class);
	        intent.putExtra("rentOrSale", tabType);
            startActivity(intent);
	    }
	 
	 private void SetTabState(int index){
	        // Values 0, -1 and other unlisted ones leave the bar as the layout draws it.
	        switch(index){
	            case 1:
	                ChangeTabState(mSale);
	                break;
	            case 2:
	                ChangeTabState(mOrder);
	                break;
	            case 3:
	                ChangeTabState(mLook);
	                break;
	            case 4:
	                ChangeTabState(mMy);
	                break;
	            case 5:
	                SetTabUiInit();
	                break;
	            default:
	                break;
	        }
	    }
	 
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Called when a tab page started here returns; reapplies this page's own tab, because
		 // tapping a tab changed the highlight before leaving.
		 SetTabState(mTabIndex);
	    }
	 

	    private class WBClient extends WebViewClient{
	        
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		Log.d("aaa","shouldOverrideUrlLoading  url="+url);
	    		long timeStampNow=System.currentTimeMillis();
	    		// Starts true, so every matched branch tells the WebView not to load the URL
	    		// itself; only the last branch uses the default behaviour.
	    		boolean flag=true;
	    		mIsLoadOk=true;
	            mWebView.setVisibility(View.VISIBLE);
	            // The scheme is the text before the first colon; e.g. "tel:12345" gives "tel",
	            // which hands the URL to the phone dialer.
	            if(url.split(":")[0].equals("tel")){
	                Util.MakePhoneCall(url,WebViewActivity.this);
	            }
	            else if(mIsUserPage&&url.equals(mUserUrl2)&&Util.getUserNameInCookie(mUserUrl2)==null){
	                // not logged in on the user page: swallow the navigation
	                ;
	            }
	            else if(url.equals(mUserUrl)){
	            	WebViewActivity.this.finish();
	            }
	            else if(url.equals(mBackToLastPageUrl)){
	            	WebViewActivity.this.finish();
	            }
	            else if(url.equals(mBackToRentHouseUrl)){
	            	// Result 0 (rent) and 1 (sale) are set, and the home tab is set directly;
	            	// finishAll then closes every pooled page, this one included.
	            	WebViewActivity.this.setResult(0);
	            	HomeActivity.mTabInUse=HomeActivity.TAB_TYPE_RENT_HOUSE;
	            	WebViewActivity.finishAll();
	               
	            }
	            else if(url.equals(mBackToSaleHouseUrl)){
	            	
	            	WebViewActivity.this.setResult(1);
	                HomeActivity.mTabInUse=HomeActivity.TAB_TYPE_SALE_HOUSE;
	                WebViewActivity.finishAll();
	            }
	            else if(url.equals(mLoginOutUrl)){
	                // Logout clears the stored user name and all WebView cookies before closing
	                // every pooled page.
	                Util.removeValueFromLocal(SharedPreferKey.KEY_USER_NAME, WebViewActivity.this);
	                CookieSyncManager.createInstance(WebViewActivity.this);  
	                CookieSyncManager.getInstance().startSync();
	                CookieManager.getInstance().removeAllCookie();
	                WebViewActivity.finishAll();
	            }
	            else if(mCanOpenNewAct&&(timeStampNow-mTimeStamp)>400){
	            	Log.d("aaa","打开一个新链接");
	                Intent intent=new Intent(WebViewActivity.this,WebViewActivity.class); 
	                intent.putExtra("code", 100);
	                intent.putExtra("url", url);
	                intent.putExtra("tabIndex",mTabIndex);
	                startActivity(intent);
	            }
	            else{
	                flag=super.shouldOverrideUrlLoading(view, url);
	            }
	            
	    		return flag;
	    	}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("aaa","加载完成！mIsLoadOk="+mIsLoadOk+" url="+url);
				// Runs even after a failed load, so the stored user name follows the cookies for
				// this URL.
				tryToSaveUName(url);
				mPregressBar.setVisibility(View.GONE);
				// After an error the WebView stays as the error handler left it, with the retry
				// panel in front.
				if(mIsLoadOk){
	               mWebView.setVisibility(View.VISIBLE);
	            }
			}
			
			private void tryToSaveUName(String url){
			    CookieManager cookieManager =CookieManager.getInstance();
                // With no cookie for this URL, nothing stored changes; a cookie string without the
                // marker clears the stored name.
                String cookieStr=cookieManager.getCookie(url);
                String userName=null;
                if(cookieStr!=null){
                    // The lookbehind splits after the marker and keeps it in the first part; e.g.
                    // "a=1; User=username=alice; b=2" gives ["a=1; User=username=", "alice; b=2"].
                    String[] tmpArray=cookieStr.split("(?<=User=username=)");
                    if(tmpArray.length!=1){
                        // A tail of exactly 11 characters with no ";" is kept whole. Any other tail
                        // is cut at the first ";", which gives "alice" in the example above.
                        if(tmpArray[1].length()==11&&!tmpArray[1].contains(";")){
                            userName=tmpArray[1];
                        }
                        else{
                            userName=tmpArray[1].split(";")[0];
                        }
                        
                    }
                    if(userName==null){
                        Util.removeValueFromLocal(SharedPreferKey.KEY_USER_NAME, WebViewActivity.this);
                    }
                    else{
                        Util.putValueToLocal(SharedPreferKey.KEY_USER_NAME, userName, WebViewActivity.this);
                    }
                }
			}
	    
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("aaa","开始加载！url="+url);
				mIsLoadOk=true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				 // Blanks the page body so the error page is hidden; the SSL handler is not told
				 // to proceed or cancel.
				 view.loadUrl("javascript:document.body.innerHTML= \"\"");
				 // Clearing the flag stops onPageFinished from showing the WebView again for this
				 // failed load.
				 mIsLoadOk=false;
				 Log.d("aaa","加载出错ssl！");
				 mReTryLayout.setVisibility(View.VISIBLE);
				 mPregressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				 // Same handling as SSL errors: empty the body, mark the load failed, show retry
				 // and hide the spinner.
				 view.loadUrl("javascript:document.body.innerHTML= \"\"");
				 mIsLoadOk=false;
				 Log.d("aaa","加载出错err！");
				 mReTryLayout.setVisibility(View.VISIBLE);
				 mPregressBar.setVisibility(View.GONE);
			}
	    	
	    }
	    

	    private class WBCClient extends WebChromeClient{
	      @Override
	      public void onProgressChanged(WebView view, int newProgress) {
	            Log.d("aaa","进度="+newProgress);
	            // Only a full load enables opening links in new activities and starts the 400 ms
	            // window checked in shouldOverrideUrlLoading.
	            if(newProgress==100){
	                 Log.d("time","past time="+(System.currentTimeMillis()-mLoadStartTime));
	                mCanOpenNewAct=true;
	                mTimeStamp=System.currentTimeMillis();
	            }
	        }

	        @Override
	        public void onReceivedTitle(WebView view, String title) {
	            Log.d("aaa","标题="+title);
	            // The page's title replaces the header text each time the WebView reports one.
	            mTitle.setText(title);
	        }
	      
	      @Override
	      public void onShowCustomView(View view, CustomViewCallback callback) {
	            Log.d("aaa","onShow");
	        }
	  }
	    
	    
	    
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	// Forwards lifecycle events so the WebView pauses and resumes with the activity.
	    	mWebView.onPause();
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	mWebView.onResume();
	    }

	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Removes this activity from both lists that onCreate added it to, so later finishAll
	    	// or BackToMain calls skip destroyed pages.
	    	GlobalData.data.WebViewActivitys.remove(this);
	    	mOpenedWebViewsPool.remove(this);
	    }


}
