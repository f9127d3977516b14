/*
 * Receives the payment result that the WeChat SDK hands to this activity, turns it into a
 * "PayResult" broadcast limited to this app's package, and then closes. onCreate passes the
 * launching intent to the SDK, which calls back onResp. Each handled error code sends a Message
 * text and a Status of 1 for success or 0 otherwise.
 */
package xyx.example.com.myapplication.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		Log.d("PayDemo", "WXPayEntryActivity注册");
		// handleIntent reads the incoming intent and calls onReq or onResp on this handler.
		wxApi.handleIntent( WXPayEntryActivity.this.getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Incoming requests are ignored, so only payment responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("PayDemo", "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr + resp.errStr);
		switch (resp.errCode) {
			case ErrCode.ERR_OK:
				Intent errokintent = new Intent("PayResult");
				errokintent.putExtra("Message", "支付成功");
				errokintent.putExtra("Status", 1);
				// Setting the package restricts the broadcast to receivers inside this app.
				errokintent.setPackage(getPackageName());
				sendBroadcast(errokintent);
				finish();
				break;
			case ErrCode.ERR_USER_CANCEL:
				Intent usercancelintent = new Intent("PayResult");
				usercancelintent.putExtra("Message", "用户已取消支付！");
				usercancelintent.putExtra("Status", 0);
				usercancelintent.setPackage(getPackageName());
				sendBroadcast(usercancelintent);
				finish();
				break;
			//支付错误
			case ErrCode.ERR_COMM:
				Log.d("PayDemo", String.valueOf(0));
				Intent intent = new Intent("PayResult");
				intent.putExtra("Message", "支付过程发生错误！");
				intent.putExtra("Status", 0);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
				break;
			case ErrCode.ERR_AUTH_DENIED://用户拒绝授权
				Intent denyintent = new Intent("PayResult");
				denyintent.putExtra("Message", "用户已拒绝支付！");
				denyintent.putExtra("Status", 0);
				denyintent.setPackage(getPackageName());
				sendBroadcast(denyintent);
				finish();
				break;
			// Any other code sends no broadcast and skips finish, so the activity stays open.
			default:
				break;
		}
	}
}
