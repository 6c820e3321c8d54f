/*
 * Receives the response intent from the WeChat SDK, passes it to the SDK's handler, and finishes
 * at once. onResp stores the authorization code in WeiXinLogin.APP_CODE when a successful auth
 * response arrives, and an empty string otherwise, so a stale code never survives a failed answer.
 */
package dlxx.framework.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import dlxx.framework.suger.mode.WeiXinLogin;

/**
 * 微信客户端把授权结果送到这里：记下授权码，回到登录界面后由WeiXinLogin换取用户信息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WeiXinLogin.APP_ID, true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
			WeiXinLogin.APP_CODE = ((SendAuth.Resp) resp).code;
		} else {
			WeiXinLogin.APP_CODE = "";
		}
	}
}
