/*
 * Picks one of three payment channels from the SIM operator code once, at construction, and routes
 * purchases to it. PayMiGu is always created and also handles exit, while PayLianTong or
 * PayDianXin is built only for pay type 1 or 2, so onDestroy and of_buy touch only the channel
 * that exists. Type 3 means no usable SIM, and purchases then fail at once through
 * AppActivity.buyItemFail and a toast.
 */
package com.tortador.pub;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.cocos2dx.cpp.AppActivity;

public class PubPay{
	PayMiGu _pay_migu;
	PayLianTong _pay_liantong;
	PayDianXin _pay_dianxin;

	private AppActivity activity;

	long il_pay_type = 0;
	boolean ib_logined = false;
	String is_current_id = "";

	public PubPay(AppActivity act) {
		try {
			activity = act;
			il_pay_type = of_get_pay_type();
			onCreate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate() {

		_pay_migu = new PayMiGu(activity);

		if (il_pay_type == 1) {
			_pay_liantong = new PayLianTong(activity);
		}

		if (il_pay_type == 2) {
			_pay_dianxin = new PayDianXin(activity);
		}

	}

	public void onDestroy() {

		_pay_migu.onDestroy();

		if (il_pay_type == 1) {
			_pay_liantong.onDestroy();
		}

		if (il_pay_type == 2) {
			_pay_dianxin.onDestroy();
		}
	}

	public void of_buy(String as_id) {
		if (il_pay_type == 0) {
			_pay_migu.of_buy(as_id);
		}
		
		if (il_pay_type == 1) {
			_pay_liantong.of_buy(as_id);
		}
		
		if (il_pay_type == 2) {
			_pay_dianxin.of_buy(as_id);
		}
		
		// Reports the failure to the game first, then shows the no-SIM toast on its own Looper
		// thread.
		if (il_pay_type == 3) {

			AppActivity.buyItemFail();
			
			new Thread() {
			    public void run() {
			        Looper.prepare();
			        Toast.makeText(activity, "没有检测到可用的SIM卡,无法购买,谢谢!", Toast.LENGTH_LONG).show();
			        Looper.loop();
			    }
			}.start();

		}

	}

	public void of_exit() {

		_pay_migu.of_exit();
	}



	public long of_get_pay_type() {
		// Starts at 3 and keeps it unless the SIM is ready and its operator code matches one of
		// the listed prefix groups, which map to 0, 1 or 2; e.g. a ready SIM whose code starts
		// with "46001" gives 1, and one matching no prefix gives 3.
		long li_type = 3;
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = tm.getSimOperator();
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")
					|| imsi.startsWith("46020") || imsi.startsWith("898600")) {
				li_type = 0;
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006"))
			{
				li_type = 1;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")
					|| imsi.startsWith("46011"))
			{
				li_type = 2;
			}
		}

		return li_type;
	}
}
