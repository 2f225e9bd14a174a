package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tortador.pub.PubFun;
import com.tortador.pub.PubPay;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

/**
 * The game's activity: joins the Java side (PubFun, PubPay) to the native cocos2d-x game, which is
 * not part of this project.
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PubFun._activity = this;
		PubFun._pay = new PubPay(this);
		PubFun.of_read_max_level();
		PubFun.of_noad_read();
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
		UMGameAgent.init(this);
	}

	@Override
	protected void onDestroy() {
		PubFun._pay.onDestroy();
		super.onDestroy();
	}

	// Called by PubPay when a purchase fails; the native game that takes it is not part of this build.
	public static void buyItemFail() {
		Log.d("AppActivity", "buyItemFail");
	}
}
