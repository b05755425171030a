/*
 * Hosts the Cocos2d-x game as its Android activity and offers static helpers that the native game
 * layer calls for WeChat login and sharing, device and network queries, location, voice chat,
 * payment, cookies and APK install. onCreate stores the instance in mainview, which the dialog,
 * device and WeChat helpers read, so those must not run before it. Manifest meta-data is read
 * first so MARKET_ID and APP_ID are settled before the WeChat API object is built and the market
 * id is pushed to native code. Results and lifecycle pauses and resumes go back to native code
 * through the declared native methods.
 */
package com.valsaren.texaspoker.egame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Default market id, replaced in initCpsID when the manifest holds a "game.marketId" meta-data
     * entry.
     */
    protected static String MARKET_ID = "10001"; 

    /**
     * Set in onCreate; static helpers use it as their Context and UI-thread host, so they fail
     * with a null reference if called earlier.
     */
    public static AppActivity mainview = null;

    public static final String PARTNER_ID = "YOUR_PARTNER_ID";

    /**
     * Created in onCreate with APP_ID, and registered only when WeChat is installed.
     */
    public static IWXAPI api;
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    
    /**
     * Holds "latitude,longitude" from the network provider, for example "31.2,121.5"; it stays
     * null until a first location arrives.
     */
    public static String mLocationStr = null; 
    /**
     * Minimum value of getWXAppSupportAPI() at which sharing to the timeline scene is allowed.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    /**
     * Set to 1 by sendAuthRequest and InstallApk respectively; nothing in this class resets them.
     */
    public static int flag = 0;
    public static int installflag = 0;
    public static int exitflag = 0;
    
    /**
     * Overrides MARKET_ID and APP_ID from the application's manifest meta-data. Any exception,
     * including a missing meta-data bundle, is only logged, so the defaults stay in effect.
     */
    private void initCpsID() {
        try {
            // Passes the package name to native code before anything else reads the market id.
            this.setPackageName(this.getPackageName());
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData.get("game.marketId");
            if (obj != null) {
           	 	MARKET_ID = obj.toString();
                Log.v("Ai", "get cpsid = MARKET_ID = " + MARKET_ID);
            }
            obj = appInfo.metaData.get("APP_ID");
            if (obj != null) {
           	 	APP_ID = obj.toString();
            }
        } catch (Exception e) {
            System.out.println("---------------get appInfo exception");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        // Must run before the WeChat API is created and before setMarketId, because both use the
        // values it loads.
        initCpsID();

        Mic.onInit();
        PayManager.onInit(this);

        mainview = this;

        // Uses APP_ID as loaded by initCpsID; registration is skipped when WeChat is absent, and
        // later calls check installation again.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		if(api.isWXAppInstalled()){
			api.registerApp(APP_ID);
		}
	
        // set cps id
        setMarketId(MARKET_ID);

        Intent intent = getIntent();
        String action = intent.getAction();  
        // A VIEW intent with a "roomid" query parameter hands that room code to native code so the
        // game can join it; "game" is only logged.
        if(Intent.ACTION_VIEW.equals(action)){
            Uri uri = intent.getData();  
            if(uri != null){
                String game = uri.getQueryParameter("game");
                String roomid = uri.getQueryParameter("roomid");
                if(roomid != null)
                    setFriendCode(roomid);
                Log.v("Ai", "Uri = " + uri.toString() + "game = " + game + "roomid = " + roomid );
            }
        }
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initLocation();
    }

    /**
     * Seeds mLocationStr from the last known network fix, then asks for updates at most every
     * 60000 ms with no minimum distance.
     */
    private void initLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        setLocation(lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, new LocationListener() {
            public void onLocationChanged(Location location) {
                setLocation(location);
            }
        });
    }

    /**
     * Null locations are ignored, so a previous value is kept rather than cleared.
     */
    private static void setLocation(Location location) {
        if (location != null) {
            mLocationStr = location.getLatitude() + "," + location.getLongitude();
        }
    }
     //-----------------------------------微信
    public static void sendAuthRequest(){
        // Called from the game thread, so the dialog is posted to the UI thread. flag is set to 1
        // after a request is sent, whether sendReq reported success or not.
        if(!isInstallWX()){
        	mainview.runOnUiThread(new Runnable() {
        		public void run() 
        		{
        			AlertDialog.Builder tip = new AlertDialog.Builder(
        					AppActivity.mainview);
        			tip.setTitle("提示");
        			tip.setMessage("请先安装微信");
        			tip.setPositiveButton("确定", null);
        			tip.show();
        		}
        	});
		}else{
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "AuthRequest";
            boolean rs = api.sendReq(req);
            if(!rs){
                Log.d("sendAuthRequest","failed============");
            }else{
                Log.d("sendAuthRequest","successful============");
            }
            flag = 1;
		}
	}
    /**
     * Returns true when the installed WeChat reports an API level at or above
     * TIMELINE_SUPPORTED_VERSION; otherwise shows a notice on the UI thread and returns false.
     */
    public static boolean isTimeline_supported() {
	    if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
	        return true;
	    } else {
	    	mainview.runOnUiThread(new Runnable() {
	    		public void run() 
	    		{
	    			AlertDialog.Builder tip = new AlertDialog.Builder(
	    					AppActivity.mainview);
	    			tip.setTitle("提示");
	    			tip.setMessage("当前微信版本不支持朋友圈");
	    			tip.setPositiveButton("确定", null);
	    			tip.show();
	    		}
	    	});
	        return false;
	    }
	}
	public static native void wxCodeOk(String code,String state);
	public static native void wxCodeCancel(String code,String state);
	public static native void wxGuideExt(String url);
	public static boolean isInstallWX(){
		return api.isWXAppInstalled();
	}
    /**
     * Builds a request id from the type plus the current milliseconds, for example "img" followed
     * by the millisecond count; a null type gives the milliseconds alone.
     */
    private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
    /**
     * Tries the path as a file on disk first and falls back to opening it as an asset path.
     * Returns null when neither can be read or decoded.
     */
    public static Bitmap wxGetBmp(String path){
		Bitmap bmp = null;
		File file = new File(path);
		if(!file.exists()){
			AssetManager am = mainview.getAssets();
			InputStream is = null;
            try {  
                is = am.open(path);  
            } catch (IOException e) {  
                e.printStackTrace();  
            } 
			if(null != is){
				bmp = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			bmp = BitmapFactory.decodeFile(path);
		}
		if (bmp==null){
			Log.d("WeiXin"," path = " + path +"\u6d93\u5d85\u74e8\u9366\ufffd");
		}
		return bmp; 
	}
	 /**
	  * When timeline sharing is requested but unsupported, nothing is sent, because
	  * isTimeline_supported has already shown the notice. A missing or undecodable image also
	  * sends nothing.
	  */
	 public static void WXShareImg(String path,boolean isTimeline){
	    	if(!isInstallWX()){
	    		mainview.runOnUiThread(new Runnable() {
	    			public void run() 
	         	{
	         			AlertDialog.Builder tip = new AlertDialog.Builder(
	         					AppActivity.mainview);
	         			tip.setTitle("提示");
	         			tip.setMessage("请先安装微信");
	         			tip.setPositiveButton("确定", null);
	         			tip.show();
	         		}
	         	});
	        }else if(isTimeline && !isTimeline_supported()){

	        }else{
		        Bitmap bmp = wxGetBmp(path);
				if(null != bmp){
					WXImageObject imgObj = new WXImageObject(bmp);
					
			        WXMediaMessage msg = new WXMediaMessage();
			        msg.mediaObject = imgObj;
			        
					// The thumbnail is a 60 by 60 copy; the full bitmap is recycled only after the
					// image object has been built from it.
					Bitmap bitmap = Bitmap.createScaledBitmap(bmp,60,60,true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(bitmap, true);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					Log.e("texaspoker","api.sendReq");
					api.sendReq(req);
				}
		   }
  	}
	public static void WXShareText(String text, boolean isTimeline) {

	    if (!isInstallWX()) {
	    	mainview.runOnUiThread(new Runnable() {
	    		public void run() 
	     	{
	     			AlertDialog.Builder tip = new AlertDialog.Builder(
	     					AppActivity.mainview);
	     			tip.setTitle("提示");
	     			tip.setMessage("请先安装微信");
	     			tip.setPositiveButton("确定", null);
	     			tip.show();
	     		}
	     	});
	    } else if (isTimeline && !isTimeline_supported()) {

	    } else {
	        // Empty or null text returns without sending anything.
	        if (text == null || text.length() == 0) {
	            return;
	        }
	   
	        // 初始化一个WXTextObject对象
	        WXTextObject textObj = new WXTextObject();
	        textObj.text = text;
	
	        // 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = textObj;
	        msg.description = text;
	            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	    
	        // 调用api接口发送数据到微信
	        api.sendReq(req);
        }
	}
	/**
	 * The request is sent only if the icon loads through wxGetBmp; otherwise the share is dropped
	 * without notice.
	 */
	public static void WXShareUrl(String title,String desc,String url,String icon,boolean isTimeline) {

	    if (!isInstallWX()) {
	    	mainview.runOnUiThread(new Runnable() {
	    		public void run() 
	     	{
	     			AlertDialog.Builder tip = new AlertDialog.Builder(
	     					AppActivity.mainview);
	     			tip.setTitle("提示");
	     			tip.setMessage("请先安装微信");
	     			tip.setPositiveButton("确定", null);
	     			tip.show();
	     		}
	     	});
	    } else if (isTimeline && !isTimeline_supported()) {

	    } else {
		      
		    // 初始化一个WXWebpageObject对象
		    WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = url;
		    Log.v("Ai", "Uri = " + url );

		    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
		    WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.title = title;
		    msg.description = desc;

		    Bitmap bmp = wxGetBmp(icon);
		    if(null != bmp){
		    	Bitmap bitmap = Bitmap.createScaledBitmap(bmp,60,60,true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(bitmap, true);
	
		    	SendMessageToWX.Req req = new SendMessageToWX.Req();
		    	req.transaction = buildTransaction("webpage");
		    	req.message = msg;
		    	req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;

				Log.e("texaspoker", "api.sendReq");
				api.sendReq(req);
		    }
	    }
    }
    //-----------------------------------微信--------------------------------------------------------

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause and resume to native code so the game stops and restarts with the
        // activity.
        setGameStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setGameStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public static native void setFriendCode(String code);
    public static native void setGameStart();
    public static native void setGameStop();
    public static native void setMarketId(String marketId); 
	public static native void setPackageName(String packagename); 
	public static native void PayOk(int nIndex, String out_trade_no);


	public static String getLocation() {
	    return mLocationStr;
	}


    public static String getIMei()
    {
    	TelephonyManager telephonyManager = (TelephonyManager) mainview.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
    }

	public static String getIP1() {
		WifiManager wifiManager = (WifiManager) mainview.getSystemService(Context.WIFI_SERVICE);  
		String ip = "";		
		if (wifiManager != null) {  
			  
		    if (!wifiManager.isWifiEnabled()) {  
		    	wifiManager.setWifiEnabled(true);  
		    }  
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		    int ipAddress = wifiInfo.getIpAddress();  
		    ip =   (ipAddress & 0xFF) + "." +    (ipAddress >> 8 & 0xFF) + "." +    (ipAddress >> 16 & 0xFF) + "." +    (ipAddress >> 24 & 0xFF);   
		}  
		return ip;
	}

	/**
	 * Fetches a web page and cuts out the text after "My IP Address is ", whose 17 characters are
	 * skipped by start + 17, up to the next '<'. Returns null on a non-200 response, a missing
	 * marker or an I/O error.
	 */
	public static String getIP(){
		try{  
            URL infoUrl = new URL("http://www.cmyip.com/");  
               HttpURLConnection httpConnection = (HttpURLConnection)infoUrl.openConnection();  
               int responseCode = httpConnection.getResponseCode();  
               if(responseCode == HttpURLConnection.HTTP_OK){  
                   InputStream inStream = httpConnection.getInputStream();  
                   BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));  
                   StringBuilder page = new StringBuilder();  
                   String line = null;  
                   while ((line = reader.readLine()) != null)  
                       page.append(line + "\n");  
                   inStream.close();  
                   int start = page.indexOf("My IP Address is ");  
                   if(start == -1){  
                       return null;  
                   }  
                   int end = page.indexOf("<", start + 1);  
                   return page.substring(start + 17, end); // 返回的就是本机的公网IP地址  
               }  
           }catch (MalformedURLException e){  
               e.printStackTrace();  
           }catch(IOException e){  
               e.printStackTrace();  
           }  
           return null; 
	}


	public static String getLocalMacAddress(){
	    WifiManager wifi = (WifiManager)mainview.getSystemService(Context.WIFI_SERVICE);  
	    WifiInfo info = wifi.getConnectionInfo();  
	    return info.getMacAddress();  
	}

	public static String getNativePhoneNumber() { 
		TelephonyManager telephonyManager = (TelephonyManager) mainview .getSystemService(Context.TELEPHONY_SERVICE); 
		String NativePhoneNumber=telephonyManager.getLine1Number(); 
		telephonyManager.getSubscriberId();
		return NativePhoneNumber; 
    }

    /**
     * Resolves host through DNS; on failure the empty string is returned.
     */
    public static String GetInetAddress(String host)
    {
        String IPAddress = "";
        try {

            IPAddress = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.v("Ai", "GetInetAddress fail");
        }
        Log.v("Ai", "GetInetAddress " + IPAddress);
        return IPAddress;}
	 

	public static String getIMSI(){ 
		
		TelephonyManager telephonyManager = (TelephonyManager) mainview .getSystemService(Context.TELEPHONY_SERVICE); 
		return telephonyManager.getSubscriberId();
	}

	/**
	 * Maps the IMSI prefix to a code: "46000" or "46002" give 3, "46001" gives 2, "46003" gives 1,
	 * and anything else or a null IMSI gives 0. For example, "46001..." returns 2.
	 */
	public static int getProvidersName() {
	    int ProvidersName = 0;
    	TelephonyManager telephonyManager = (TelephonyManager) mainview .getSystemService(Context.TELEPHONY_SERVICE); 

		String IMSI = telephonyManager.getSubscriberId();
		// IMSI号前面3位460是国家
	    if (IMSI != null) {
	    	// 中国移动
    		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
    			ProvidersName = 3;
    		} else if (IMSI.startsWith("46001")) {
    			// 中国联通
    			ProvidersName = 2;
    		} else if (IMSI.startsWith("46003")) {
    			// 中国电信
    			ProvidersName = 1;
    		}
	    }

	    return ProvidersName;
	}


	public static boolean startMIC() {
		Log.v("Ai", "startMIC ");
		return Mic.startMIC();
	}

	/**
	 * When Mic.stopMIC reports no kept clip (not recording, length out of range, or a stop error),
	 * native code still gets nativeStopMic with null and 0 so it can close its recording state. A
	 * kept clip has already been sent by Mic.loadMIC.
	 */
	public static void stopMIC() {
		Log.v("Ai", "stopMIC1 ");
		if (!Mic.stopMIC())
		{
			Log.v("Ai", "stopMIC2 ");
			nativeStopMic(null, 0);
		}
		Log.v("Ai", "stopMIC3 ");

	}

	public static void recieveMIC( int nChair,byte[] pBuf, int nLen) {
		Mic.recieveMIC(nChair, pBuf, nLen);
	}

	public static void PayForFee( int nUserID, int nMoneyFen, String strProductID, String strMMPID, String strProductName, int gold) {
		PayManager.PayForFee( nUserID, nMoneyFen, strProductID, strMMPID, strProductName, gold);
	}
	 
    public static String getModelName()
    {
      return android.os.Build.MODEL;
    }

    public static String getModelRelease()
    {
      return android.os.Build.VERSION.RELEASE;
    }


    public static native void nativeStopMic( byte[] pBuf, int nLen);
	public static native void nativePlayEnd(int nChair);

   /**
    * Returns the external storage root when it is mounted, otherwise "".
    */
   public static String getDownLoadDir()
   {
	 boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	 if (sdCardExist)
	 {
		 return Environment.getExternalStorageDirectory().toString();
	 }
	 return "";
   }

   public static void InstallApk(String filename) 
   {
	 installflag = 1;
 	 Intent intent = new Intent();
	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 intent.setAction(Intent.ACTION_VIEW);
	 intent.setDataAndType(Uri.parse("file://" +filename), "application/vnd.android.package-archive");
	 mainview.startActivity(intent);
   }

   /**
    * Expects a JSON object holding the user token and user id; a missing key throws JSONException
    * to the caller. Both values are written as separate cookies and then synced so web views can
    * see them.
    */
   public static void setCookie(String cookie) throws JSONException
   {
     if (cookie.isEmpty()) return;
     JSONObject json = new JSONObject(cookie);
 
     String token = json.getString("chinaGamesUserToken");
     String dbid = json.getString("chinaGamesUserId");
     Log.d("chinaGamesUserId", dbid);

     CookieSyncManager.createInstance(mainview);
     CookieManager cookieManager = CookieManager.getInstance();
     cookieManager.setCookie("http://gameportal.example","chinaGamesUserToken=" + token + ";domain=gameportal.example"); 
     cookieManager.setCookie("http://gameportal.example","chinaGamesUserId=" + dbid + ";domain=gameportal.example"); 
     CookieSyncManager.getInstance().sync(); 
   }


   /**
    * Returns 0, or "" for getVersionName, when the package lookup fails.
    */
   public static int getVersionCode()
   {
     int versionCode = 0;
     PackageInfo pi = null;
     try {
       pi = mainview.getPackageManager().getPackageInfo(mainview.getPackageName(), 0);
       versionCode = pi.versionCode;
     } catch (PackageManager.NameNotFoundException e) {
       e.printStackTrace();
     }
     return versionCode;
   }

   public static String getVersionName()
   {
     String versionName = "";
     PackageInfo pi = null;
     try {
       pi = mainview.getPackageManager().getPackageInfo(mainview.getPackageName(), 0);
       versionName = pi.versionName;
     } catch (PackageManager.NameNotFoundException e) {
       e.printStackTrace();
     }
     return versionName;
   }
   
   /** 
    * 检测网络是否可用 
    */  
   public static boolean isNetworkAvailable()  
   {  
       // Returns true as soon as any network reports CONNECTED; a null manager or an empty list
       // gives false.
       ConnectivityManager connectivityManager = (ConnectivityManager) mainview.getApplicationContext()  
               .getSystemService(Context.CONNECTIVITY_SERVICE);  
       if (connectivityManager != null)  
       {  
           NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();  
           if (networks != null && networks.length > 0)  
           {  
           	for (int i=0; i<networks.length; i++)
           	{
           		if (networks[i].getState() == NetworkInfo.State.CONNECTED)
           		{
           			return true;
           		}
           	}
           }  
       }  
       return false;
   }  
}
