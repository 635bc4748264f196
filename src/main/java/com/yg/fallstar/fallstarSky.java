/*
 * Hosts the native game view and connects it to an SMS payment SDK and analytics. Native code
 * calls Io_toPay, which saves the requested amount and type, maps them to a pay point and opens
 * the payment screen with a signed order string. The SDK reports back through payhandle, and only
 * a success status makes Pay pass the saved amount and type to native code. onCreate must run
 * first, because it sets pInstance, reads the channel metadata and initialises the pay server that
 * ToPay and the getters use.
 */
package com.yg.fallstar;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mellario.pay.app.PayApplication;
import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class fallstarSky extends Cocos2dxActivity{
	/**
	 * Given to the pay server in onCreate, so every payment result is delivered here.
	 */
	private static payhandle mPayHandler									= null;
	private static SkyPayServer mSkyPayServer                               = null;
	private static String mOrderInfo                                        = null;
	/**
	 * imMoney and imType hold the request from Io_toPay until a success report reaches Pay, which
	 * sends them to native code and then zeroes them.
	 */
	public static int imMoney = 0;
	public static int imType = 0;
	
	static {
        // Loaded in a static block so the native methods below are bound before any instance calls
        // them.
        System.loadLibrary("cocos2dcpp");
    }
	
	public static fallstarSky pInstance										= null;
	public static native void IOJavatoC( int iMoney, int iType);
	public static native void IOJavatoCOpenGift();
	
	//读取XML中的渠道信息
	public static String channelId = "";
	/**
	 * Filled in onCreate from the CHANNEL_ID metadata, while channelId comes from UMENG_CHANNEL;
	 * both stay empty if that lookup fails.
	 */
	public static String appkey = "";

		public void Pay() 
		{
			// Sends the values saved by Io_toPay, not the pay point that ToPay remapped. The reset
			// means a repeated success report with no new request sends zeros.
			IOJavatoC( imMoney,imType );
			imMoney = 0;
			imType = 0;		
		}

			@Override
			protected void onCreate(Bundle savedInstanceState){
			    super.onCreate(savedInstanceState);          	
		    	pInstance = this;
		    	 
				try{   
					// A null metaData or any lookup error lands in the catch, which shows a toast
					// and lets startup continue.
					ApplicationInfo appInfo = this.getPackageManager() 
							.getApplicationInfo(getPackageName(), 
									PackageManager.GET_META_DATA); 
					appkey=appInfo.metaData.getString("CHANNEL_ID");
					System.out.println("CHANNEL_ID:"+appkey);
					channelId=appInfo.metaData.getString("UMENG_CHANNEL");	
					
					System.out.println("CHANNEL_ID:"+channelId);
				}  
				catch (Exception e) 
				{ 
					e.printStackTrace();
					Toast.makeText( getApplicationContext(),"ERROR: 初始化渠道信息失败!",Toast.LENGTH_SHORT).show();   	
				}				
				// payApplication is initialised at its declaration, which runs before onCreate, so
				// it is never null here.
				payApplication.applicationOnCreat(getApplicationContext());
				mPayHandler = new payhandle();
				
				mSkyPayServer = SkyPayServer.getInstance();
				mSkyPayServer.init(mPayHandler); 
				
				MobClickCppHelper.init(this);				
			}

			@Override
			public Cocos2dxGLSurfaceView onCreateView() {
				final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
				
				// fallstarSky should create stencil buffer
				glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

				return glSurfaceView;
			}
			
			
			private PayApplication			payApplication		= new PayApplication();
			
			public void ToPay(int imoney, int iType)
			{		
				String merchantPasswd = "YOUR_MERCHANT_PASSWD";
				String merchantId = "YOUR_MERCHANT_ID";	

				if (null != merchantId && null != merchantPasswd)
				{	
					String appId = "YOUR_APP_ID";
					String paymethod = "sms";
					// Milliseconds since boot serve as a simple order id.
					String orderId = String.valueOf(SystemClock.elapsedRealtime());
					String systemId = "300024";
					String appName = "来消星星的你";	
					String appVersion = "1000";
					// The price is sent in fen, so 6 yuan becomes "600".
					String price = String.valueOf(imoney*100);
					String payType = "1";

					Boolean bInvalidType = false;
			    	SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
					skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
					skyPaySignerInfo.setMerchantId(merchantId);
					skyPaySignerInfo.setAppId(appId);
					skyPaySignerInfo.setAppName(appName);
					skyPaySignerInfo.setAppVersion(appVersion);
					skyPaySignerInfo.setPayType(payType);
					skyPaySignerInfo.setPrice(price);//价格单位为分!
					skyPaySignerInfo.setOrderId(orderId);

			    	// Maps the game's type and yuan amount to a pay point from 1 to 9. For
			    	// example, type 1 or 4 with 6 gives 3 ("6元礼包"), and type 3 with 2 gives 7. Any
			    	// pair not listed sets bInvalidType.
			    	switch (iType)
					{
						case 1:
						case 4:
						{
							if (2 == imoney)
							{
								iType = 1;
							}
							else
							if (4 == imoney)
							{
								iType = 2;
							}
							else
							if (6 == imoney)
							{
								iType = 3;
							}
							else
							if (10 == imoney)
							{
								iType = 4;
							}
							else
							{
								bInvalidType = true;
							}
							break;
						}
						case 2:
						{
							if (10 == imoney)
							{
								iType = 4;
							}
							else
							{
								bInvalidType = true;
							}
							break;
						}
						case 3:
						{
							if (2 == imoney)
							{
								iType = 7;
							}
							else
							{
								bInvalidType = true;
							}
							break;
						}
						case 5:
						{
							if (8 == imoney)
							{
								iType = 5;
							}
							else
							{
								bInvalidType = true;
							}
							break;
						}
						case 6:
						{
							if (10 == imoney)
							{
								iType = 6;
							}
							else
							{
								bInvalidType = true;
							}
							break;
						}
						case 7:
						{
							if (6 == imoney)
							{
								iType = 8;
							}
							else
							{
								bInvalidType = true;
							}
							break;
						}
						case 8:
						{
							if (10 == imoney)
							{
								iType = 9;
							}
							else
							{
								bInvalidType = true;
							}
						break;
						}
						default:
							bInvalidType = true;
							break;
					}

					if (bInvalidType)
					{
					    System.out.println("E: 支付类型参数不正确!"
								+ "  iType:" + iType + " iMoney:" + imoney);
						// No payment is started, and imMoney and imType keep the values Io_toPay
						// stored.
						return ;
					}

					String[] payCodeArr = {"",
							"热销礼包 ",
							"4元礼包",
							"6元礼包",
							"10元大礼包",
							"超值大礼包",
							"限时大礼包",
							"淘宝",
							"幸运大礼包",
							"过关大礼包"
							} ;
					
					// After the switch, iType is in 1..9, so the empty entry at index 0 is never
					// chosen.
					String paycode = payCodeArr[iType];

					String[] payCodeDesc = {"",
							"获得30个星星，只需支付2.00元 ",
							"获得60个星星，只需支付4.00元",
							"获得118个星星，只需支付6.00元",
							"获得228个星星，只需支付10.00元",
							"获得228个星星，只需支付8.00元",
							"获得288个星星，只需支付10.00元",
							"至少获得25个星星，只需支付2.00元",
							"获得228个星星，只需支付6.00元",
							"直接过关，并赠送88个星星，只需支付10.00元"
					};

					String payPointNum = String.valueOf(iType); //商户商品编号
					String gameType = "0";
					String orderDesc =  payCodeDesc[iType];

					// The signature covers the merchant, app, price and order id set above, and it
					// is appended as the last fields of the order.
					String signOrder = mSkyPayServer.getSignOrderString(skyPaySignerInfo);

					mOrderInfo = "payMethod" + "=" + paymethod + "&" +
							"systemId" + "=" + systemId + "&" +
							"channelId" + "=" + channelId + "&" +
							"payPointNum" + "=" + payPointNum + "&" +
							"gameType" + "=" + gameType + "&" +
							"orderDesc" + "=" + orderDesc + "&" +
							"useAppUI=true" + "&" + signOrder;

					// This returns at once; the outcome arrives later as a message to mPayHandler.
					mSkyPayServer.startActivityAndPay(pInstance, mOrderInfo);
									
				}
			}
			
			public static void Io_toPay(int imoney,int iType)
			{
				imMoney = imoney;
				imType = iType;
				// Depends on onCreate having set pInstance.
				pInstance.ToPay(imoney, iType);
			}
			
			public static String Io_toChannelID()
			{
				// Before onCreate has run, these getters return placeholder text instead of the
				// empty defaults.
				if(pInstance == null)
				{
					Log.d("LineStar","程序未初始化完毕");
					return "invalid channelId";
				}

				return channelId;
			}
			
			public static String Io_toAppkey()
			{
				if(pInstance == null)
				{
					Log.d("LineStar","程序未初始化完毕");
					return "invalid appKey";
				}
				
				return appkey;
			}
			    
			@Override
			protected void onResume(){
				super.onResume();
			}
			
		    @Override  
		    protected void onDestroy() {
		        super.onDestroy();  
		    }

			public void onOpenGift(){
				// queueEvent runs the native callback on the GL renderer thread rather than the UI
				// thread.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						fallstarSky.IOJavatoCOpenGift();
					}
				});
			}

		private long exitTime = 0;
		public boolean onKeyDown(int keyCode, KeyEvent event) { 

        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)){ 
                // The first Back press, or one more than 5000 ms after the last, only shows a
                // toast and records the time. A second press within 5 s finishes the activity and
                // ends the process.
                if((System.currentTimeMillis()-exitTime) > 5000){ 
                            Toast.makeText(getApplicationContext(), "再按一次返回键退出游戏", Toast.LENGTH_SHORT).show();                                
                            exitTime = System.currentTimeMillis(); 
                          
                } else { 
                        finish(); 
                        System.exit(0); 
                } 
                return true; 
        } 
        return super.onKeyDown(keyCode, event); 

} 
	/**
	 * Created in onCreate on the main thread, so its messages, including the call to Pay, are
	 * handled there.
	 */
	private class payhandle extends Handler {

		public static final String STRING_ERROR_CODE = "error_code";
		public static final String STRING_CHARGE_STATUS = "3rdpay_status";
		public static final String STRING_PAY_STATUS = "pay_status";
		public static final String STRING_MSG_CODE = "msg_code";
		public static final String STRING_PAY_PRICE = "pay_price";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
			{
				String payResult = (String) msg.obj;

				Map<String, String> dataMap = new HashMap<String, String>();

				// Splitting on both separators gives alternating keys and values. For example,
				// "msg_code=100&pay_status=102" becomes [msg_code, 100, pay_status, 102], and the
				// loop reads them in pairs.
				String[] keyValues = payResult.split("&|=");
				for (int i = 0; i < keyValues.length; i += 2) {
					dataMap.put(keyValues[i], keyValues[i + 1]);
				}

				int msgCode = Integer.parseInt(dataMap.get(STRING_MSG_CODE));
				// Only msg_code 100 together with pay_status 102 leads to Pay. Any other status,
				// or a missing pay_status, does nothing.
				if (msgCode == 100) {
					if (dataMap.get(STRING_PAY_STATUS) != null) {
						int status = Integer.parseInt(dataMap.get(STRING_PAY_STATUS));
						int price = Integer.parseInt(dataMap.get(STRING_PAY_PRICE));

						int errCode = 0;
						if (dataMap.get(STRING_ERROR_CODE) != null) {
							errCode = Integer.parseInt(dataMap.get(STRING_ERROR_CODE));
						}

						switch (status) {
						// 支付成功
						case 102:
							fallstarSky.pInstance.Pay();
							break;
						default:
							break;
						}
					}
				} else {
					// 支付失败，错误
					int errCode = Integer.parseInt(dataMap.get(STRING_ERROR_CODE));
					// A failed payment is only logged, and imMoney and imType are left as they
					// were.
					System.out.println("#########Pay error !!!!!###############");
				}
				break;
			}
			default:
				break;
			}
		}
	}

}
