/*
 * Static helper hub that other game code calls through shared static fields: most methods assume
 * _activity has been assigned, because they use it for toasts, intents, system services and
 * SharedPreferences, and purchase and exit need _pay. UI work is handed to new threads that each
 * prepare their own Looper. Level and no-ad state live both in memory (il_max_level, ib_noad) and
 * in the "pub_config_1" preferences. Push reminder times go to "push_config", which PubPush reads
 * back when connectivity changes. Analytics methods forward level, purchase and item events to the
 * Umeng agents.
 */
package com.tortador.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class PubFun {
	/**
	 * Context for toasts, intents, services and preferences; the ad, rate, mail and exit helpers
	 * return early when it is null, while the rest use it directly.
	 */
	public static Activity _activity = null;
	public static PubPay _pay = null;
    /**
     * Cached device id; "000000" doubles as the not-yet-read marker, so of_get_device_id keeps
     * asking the system while the cache still equals it.
     */
    private static String device_id = "000000";
	/**
	 * In-memory copy of the "pub_noad" preference; true stops the full-screen ad path and the
	 * banner flag.
	 */
	public static boolean ib_noad = false;
	/**
	 * Highest level seen so far; it stays 0 until of_read_max_level loads the stored value.
	 */
	public static long il_max_level = 0;
	/**
	 * Read and reset by of_vedio_read_state.
	 */
	static long il_vedio_state = 0;
	public static boolean ib_show_banner = false;
	/**
	 * Toast.makeText needs a thread with a Looper, so a fresh thread prepares one and then loops
	 * so the toast's queued messages can run; this lets callers on any thread use it.
	 */
	public static void of_toast(final Context cont, final String msg) {
		new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Overload that targets the shared _activity.
	 */
	public static void of_toast(String msg) {
		of_toast(_activity, msg);
	}

	public static void of_test() {
		if (_activity == null)
			return;
		of_toast(_activity, "look look , c call java succ!!");
	}

	public static long of_test_ret(long al_first, long al_second) {
		return 999922;
	}

	public static void of_toast_invalid_package() {
		if (_activity == null)
			return;
		of_toast(_activity, "Sorry,this is pirated application!");
	}

	public static Activity of_get_activity() {
		return _activity;
	}

	public static void of_show_full_ad() {
		if (_activity == null)
			return;
		
		// Re-reads the preference on every call, so a no-ad purchase saved by of_noad_set takes
		// effect here at once.
		PubFun.of_noad_read();
		if( PubFun.ib_noad==true )
			return;
		
		new Thread() {
			public void run() {
				Looper.prepare();
			
				// Nothing is posted to this looper, so it quits at once and the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	public static void of_show_full_ad_0() {
		if (_activity == null)
			return;		
		// Unlike of_show_full_ad, this checks only the in-memory flag and does not reload
		// preferences.
		if( ib_noad==true )
			return;
		
		new Thread() {
			public void run() {
				Looper.prepare();
				Log.d("xxxxx", "xxxxx  //SDK.showGameAd(_activity,0); ");
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * No no-ad check here, so this path runs even when ib_noad is true.
	 */
	public static void of_show_full_ad_1() {
		if (_activity == null)
			return;
		
		new Thread() {
			public void run() {
				Looper.prepare();
				Log.d("xxxxx", "xxxxx  //SDK.showGameAd(_activity,1);  ");
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	

	public static void of_pause_game() {

	}

	public static void of_resume_game() {
	}

	public static void of_more() {
		if (_activity == null)
			return;
			new Thread() {
				public void run() {
					Looper.prepare();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
	}

	/**
	 * Needs _pay to be set; the exit call runs on the new thread, and quitting before loop makes
	 * loop return at once.
	 */
	public static void of_exit() {
		if (_activity == null)
			return;
			new Thread() {
				public void run() {
					Looper.prepare();
					_pay.of_exit();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
	}

	/**
	 * Builds a market: URI from this app's package name so a store app opens this app's listing;
	 * startActivity throws ActivityNotFoundException if nothing handles market: links.
	 */
	public static void of_rate() {
		if (_activity == null)
			return;
		new Thread() {
			public void run() {
				Looper.prepare();
				String ls_url = "market://details?id="
						+ _activity.getPackageName();
				Uri uri = Uri.parse(ls_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				_activity.startActivity(intent);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	public static void of_mail() {
		if (_activity == null)
			return;
		new Thread() {
			public void run() {
				Looper.prepare();
				// ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
				// subject comes from the ApplicationInfo name field.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				email.putExtra(Intent.EXTRA_SUBJECT,
						_activity.getApplicationInfo().name);
				email.putExtra(Intent.EXTRA_TEXT, "");
				_activity.startActivity(Intent.createChooser(email,
						"Choose Email Client"));
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	

	
	
	  public static void of_google_submit(long al_index,long al_score)
	  {
	  }
	  
	  public static void of_google_submit_without_login(long al_index,long al_score)
	  {

		  
	  }
	  
	  public static void of_goole_show()
	  {

	  }
	  
	  public static void of_goole_signin()
	  {
		  
	  }
	
	
	  
	  public static  void of_umeng_start(long al_level)
	  {
		  
		  
		  
			// Sends one counted event named after the level, starts the level in the game agent,
			// then raises the stored max level; e.g. level 7 sends game_start_7 with
			// level_begin=level_7.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("level_begin", "level_"+al_level);
			MobclickAgent.onEventValue(_activity,"game_start_"+al_level, map, 1);
			UMGameAgent.startLevel("level_"+al_level);
			of_set_max_level(al_level);

	  }
	  
	  public static void of_umeng_fail(long al_level)
	  {
		  
		  
		  	HashMap<String, String> map = new HashMap<String, String>();
			map.put("level_fail", "level_"+al_level);
			MobclickAgent.onEventValue(_activity,"game_fail_"+al_level, map, 1);
		  
		  	UMGameAgent.failLevel("level_"+al_level);
	  }
	  
	  public static void of_umeng_succ(long al_level,long al_move_count)
	  {
		  
			  
		  
		  	HashMap<String, String> map = new HashMap<String, String>();
			map.put("level_succ", "level_"+al_level);
			// The move count is cast to int and used as the event value, so counts beyond the int
			// range wrap.
			MobclickAgent.onEventValue(_activity,"game_succ_"+al_level, map, (int)al_move_count);
		  
		  	UMGameAgent.finishLevel("level_"+al_level);
	  }  
	  
	  
	  
	  public static void of_umeng_buy(String as_magic,long al_count,long al_price)
	  {
		  UMGameAgent.buy(as_magic,(int)al_count,al_price);
	  }
	  public static void of_umeng_use(String as_magic,long al_count,long al_price)
	  {
		  UMGameAgent.use(as_magic,(int)al_count,al_price);
	  }
	  
	  public static void of_umeng_pay(long al_money,long al_coin,long al_source)
	  {
		  // al_money is divided by 100 as a float, so 199 is reported as 1.99.
		  UMGameAgent.pay((float)al_money/100, al_coin, 21);
	  }
	  
	  
	  /**
	   * Returns the cached id unless it is still the "000000" marker; otherwise it asks
	   * TelephonyManager, and a null id or one shorter than six characters becomes the marker,
	   * e.g. "12345" becomes "000000", which is cached, so the next call asks again.
	   */
	  public static String of_get_device_id()
	  {
	    	String device=device_id;
	    	if( device.equals("000000")==false)
	    		return device;
	    	
	        TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
	        
	        device = tm.getDeviceId();
	
	        if (device == null) 
	                device = "000000";
	        int lensize = device.length();
	        if( lensize < 6)
	        	device = "000000";
	        
	        device_id = device;
	        
	        return device;
	  }
	  
	  public static String of_encode_long(long ai)
	  {
			  return PubCipher.of_encode_long(ai);
	  }
	  
	  public static long of_decode_long(String as_old)
	  {
		  	return PubCipher.of_decode_long(as_old);
	  }
	  
	  public static  void of_money_buy1(String key)
	  {
		  _pay.of_buy(key);
	  }

	  public static  long of_get_current_time_seconds()
	  {
		  // Whole seconds since the epoch; the push_config schedule times use this same unit.
		  return System.currentTimeMillis()/1000;
	  }
	  
	  
	  public static  long of_get_today_number()
	  {
		    Time t=new Time();
		    t.setToNow();
		    // Builds a yyyyMMdd-style number; Time.month is zero-based, hence +1, so day 5 of the
		    // first month of year Y gives Y*10000+105.
		    long li_today = t.year*10000+(t.month+1)*100+t.monthDay;
		    return li_today;
	  }
	  
	  public static  long of_get_yesterday_number()
	  {
		    Date d = new Date();
			GregorianCalendar gc = new GregorianCalendar();  
			gc.setTime(d);  
			// Subtracting a day rolls back across month and year boundaries.
			gc.add(Calendar.DATE, -1);  
			// Same yyyyMMdd layout as of_get_today_number, so the two values can be compared for
			// equality or order.
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");  
			String date1 = sf.format(gc.getTime());
			long ll_yes = Long.parseLong(date1);
		    return ll_yes;
	  }
	  
	  public static void of_noad_set()
	  {
			// Sets the flag in memory first, then persists it with commit, which writes
			// synchronously before the toast is queued.
			ib_noad = true;
			
			String save_name = "pub_config_1";
			SharedPreferences sh = _activity.getSharedPreferences(save_name, Context.MODE_PRIVATE);
			SharedPreferences.Editor shedit = sh.edit();
			shedit.putBoolean("pub_noad", true);
			shedit.commit();
		  
		  	PubFun.of_toast("It will no ads when open game again.");
	  }
	  public static void of_noad_read()
	  {
		  
			String save_name = "pub_config_1";
			SharedPreferences sh = _activity.getSharedPreferences(save_name, Context.MODE_PRIVATE);
			
			// Defaults to false when the key has never been written.
			ib_noad = sh.getBoolean("pub_noad", false);
	  }
	  
	  
	  public static void of_set_max_level(long al_max)
	  {
		  // Only a higher level is written, judged against the in-memory value; since il_max_level
		  // starts at 0, of_read_max_level must run first, or e.g. a stored 12 with memory 0 is
		  // overwritten by a call with 5.
		  if( al_max > il_max_level )
		  {
			  String save_name = "pub_config_1";
				SharedPreferences sh = _activity.getSharedPreferences(save_name, Context.MODE_PRIVATE);
				SharedPreferences.Editor shedit = sh.edit();
				shedit.putLong("max_level", al_max);
				shedit.commit();
				
				il_max_level = al_max;
		  }
	  }
	  public static void of_read_max_level()
	  {
			String save_name = "pub_config_1";
			SharedPreferences sh = _activity.getSharedPreferences(save_name, Context.MODE_PRIVATE);
			
			il_max_level = sh.getLong("max_level", 0);
			
		}
	  
	  
	  
	  public static void of_save_push_time(long ll_life2,long ll_tiger2,long ll_discount2)
	  {
		  // Turns each delay in seconds into an absolute time, and a delay of zero or less stores
		  // 0, which PubPush treats as off; e.g. now 1000 with delays 300, 0 and 60 stores 1300, 0
		  // and 1060. The automatic energy-push counter is reset to 0.
		  long ll_cur = of_get_current_time_seconds();
		  long ll_life = ll_cur+ll_life2;
		  long ll_tiger = ll_cur+ll_tiger2;
		  long ll_discount = ll_cur+ll_discount2;
		  
		  if( ll_life2<=0 ) ll_life = 0;
		  if( ll_tiger2<=0 ) ll_tiger = 0;
		  if( ll_discount2<=0 ) ll_discount = 0;
		  
			SharedPreferences settings = 
					_activity.getSharedPreferences("push_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("time_life", ll_life );
			editor.putLong("time_tiger", ll_tiger );
			editor.putLong("time_discount", ll_discount );
			editor.putLong("count_life_push_auto", 0 );
			editor.commit();
	  }
	  /**
	   * Same as of_save_push_time but keeps the given counter; PubPush calls it after each check
	   * to write back the adjusted delays.
	   */
	  public static void of_save_push_time_auto(long ll_life2,long ll_tiger2,long ll_discount2,long ll_count_auto)
	  {
		  long ll_cur = of_get_current_time_seconds();
		  long ll_life = ll_cur+ll_life2;
		  long ll_tiger = ll_cur+ll_tiger2;
		  long ll_discount = ll_cur+ll_discount2;
		  
		  if( ll_life2<=0 ) ll_life = 0;
		  if( ll_tiger2<=0 ) ll_tiger = 0;
		  if( ll_discount2<=0 ) ll_discount = 0;
		  
			SharedPreferences settings = 
					_activity.getSharedPreferences("push_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("time_life", ll_life );
			editor.putLong("time_tiger", ll_tiger );
			editor.putLong("time_discount", ll_discount );
			editor.putLong("count_life_push_auto", ll_count_auto );
			editor.commit();
	  }
	  
	  
	  
	  public static long of_vedio_can_play()
	  {
				return 0;
	  }
	  
	  public static void of_vedio_play()
	  {
		}
	  
	  public static long of_vedio_read_state()
	  {
		  // State 1 is reported once and then cleared to 0; any other value is returned and left
		  // as it is.
		  long li_state = 1;
		  if( il_vedio_state == 1 )
		  {
			  il_vedio_state = 0;
		  }
		  else
			  li_state = il_vedio_state;
		  
		  return li_state;
	  }
	  
	  public static String of_get_language()
	  {
		  Locale locale = _activity.getResources().getConfiguration().locale; 
		  String language = locale.getLanguage(); 
		  String name = locale.toString();
		  String language_save = "en";
		  // Full locale names are tested first, so zh_CN and zh_TW get different codes, then bare
		  // language codes; any other locale, including other zh regions such as zh_HK, falls back
		  // to "en". The codes are the game's own, e.g. zh_TW yields "fq".
		  if( name.equalsIgnoreCase("zh_CN") == true)
			  language_save = "zh";
		  else
		  if( name.equalsIgnoreCase("zh_TW") == true)
			  language_save = "fq";
		  else
		  if( language.equalsIgnoreCase("ja") == true)
			  language_save = "ja";
		  else
		  if( language.equalsIgnoreCase("de") == true)
			  language_save = "de";	  
		  else
		  if( language.equalsIgnoreCase("ko") == true)
			  language_save = "ko";
		  else
		  if( language.equalsIgnoreCase("fr") == true)
			  language_save = "fr";
		  else
		  if( language.equalsIgnoreCase("th") == true)
			  language_save = "th";
		  else
		  if( language.equalsIgnoreCase("es") == true)
			  language_save = "es";
		  else
		  if( language.equalsIgnoreCase("pt") == true)
			  language_save = "pt";
		  else
		  if( language.equalsIgnoreCase("ru") == true)
			  language_save = "ru";
		  
		  return language_save;
	  }
	  
	  public static  void of_banner()
	  {
		  if( ib_show_banner == true )
			  return;
		  
		  try {
			  
			  // This only sets the flag, and only when ads are not disabled and il_max_level is at
			  // least 10; the early return above makes it one-way once set.
			  if( ib_noad==false && il_max_level>9 )
			  {
			  		ib_show_banner = true;
			  }
			  	
		  }catch (Exception e) {
            e.printStackTrace();
		  }
	  }
}
