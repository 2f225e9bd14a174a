/*
 * Receives broadcasts, and on a connectivity change while the app is not the foreground task,
 * checks the reminder times that PubFun stored in the "push_config" preferences. At most one
 * notification is posted per check, chosen by priority and by weekday hour windows. The remaining
 * delays are then written back through PubFun.of_save_push_time_auto. Each step catches and prints
 * exceptions, so a failed check ends without a notification.
 */
package com.tortador.pub;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.util.Log;

import com.gameone.fruittrip.zh.wdj.R;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;

public class PubPush extends BroadcastReceiver {
	 public void onReceive(Context cont, Intent intent) {
         try {
			of_do_connectivity_push(cont, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	 public void of_do_connectivity_push(Context cont, Intent intent) {
         try {
        	  final String action = intent.getAction();
		      // Any other action reaching this receiver is ignored.
		      if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION))
		      {
		    	  boolean isconn = of_is_connect_to_net(cont);
		    	  if( isconn==true && of_is_running(cont)==false )
		    	  {
		    		  of_do_push(cont);
		    	  }
		      }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 
	 public void of_do_push(Context cont)
	 {
         try {
        	 SharedPreferences sh = cont.getSharedPreferences("push_config", Context.MODE_PRIVATE);
        	 long ll_life = sh.getLong("time_life", -1);
        	 long ll_tiger = sh.getLong("time_tiger", -1);
        	 long ll_discount = sh.getLong("time_discount", -1);
        	 long ll_count_auto = sh.getLong("count_life_push_auto", 0);
        	 
        	 // A missing key reads as -1, so nothing happens until a schedule has been saved; a
        	 // stored 0 means that message is off.
        	 if( ll_life<0 || ll_tiger<0 || ll_discount<0 )
        		 return;
        	 
    		 long ll_cur = PubFun.of_get_current_time_seconds();
    		 // Returns while all three times are still in the future; a time of 0 counts as past
    		 // here, but the >0 checks below stop it from firing.
    		 if( ll_cur<ll_life && ll_cur<ll_tiger && ll_cur<ll_discount )
    			 return;
    		 
    		 String ls_life = "Now energy are full filled, come back to continue our excellent trip!";
    		 String ls_tiger = "Get free gifts right now! It`s Lucky Spin time!";
    		 String ls_discount = "Flash sale!!! Pay one get double coins!";
    		 Time t=new Time();
		     t.setToNow();
		     // day of week: 0 is Sunday, 6 is Saturday
		     long ll_week = t.weekDay;
		     long ll_hour = t.hour;
		     
		     boolean lb_life = false;
		     boolean lb_tiger = false;
		     boolean lb_discount = false;
		     // On weekends a due message may fire at any hour; on weekdays the energy message
		     // needs hour 7 to 23, and the spin and sale messages need hour 12–13 or 18–21.
		     if( ll_cur >=ll_life && ll_life>0 )
		     {
		    	 if( ll_week != 0 && ll_week != 6 )
		    	 {
		    		 if( ll_hour >= 7 && ll_hour <=23 )
		    			 lb_life = true;
		    	 }
		    	 else
		    	 {
		    		 lb_life = true;
		    	 }
		     }
			 if( ll_cur >=ll_tiger && ll_tiger>0)
			 {
				 if( ll_week != 0 && ll_week != 6 )
		    	 {
		    		 if( (ll_hour >= 12 && ll_hour <= 13) || (ll_hour >= 18 && ll_hour <= 21) )
		    			 lb_tiger = true;
		    	 }
		    	 else
		    	 {
		    		 lb_tiger = true;
		    	 }
			 }
			 if( ll_cur >=ll_discount && ll_discount >0 )
			 {
				 if( ll_week != 0 && ll_week != 6 )
		    	 {
		    		 if( (ll_hour >= 12 && ll_hour <= 13 ) || (ll_hour >= 18 && ll_hour <= 21) )
		    			 lb_discount = true;
		    	 }
		    	 else
		    	 {
		    		 lb_discount = true;
		    	 }
			 }
			 
			 
			 
			 // of_save_push_time_auto takes delays from now, so the stored times become delays.
			 ll_life -= ll_cur;
			 ll_tiger -= ll_cur;
			 ll_discount -= ll_cur;
			 // Only one notification per check, in the order sale, spin, energy; the sent
			 // message's delay becomes 0, except energy, which is rescheduled.
			 if( lb_discount ){
				 of_push(cont, ls_discount);
				 ll_discount = 0;
			 }else if( lb_tiger ){
				 of_push(cont, ls_tiger);
				 ll_tiger = 0;
			 }else if( lb_life ){
				 of_push(cont, ls_life);
				 // The first automatic energy push reschedules in 8 hours (28800 s) and later ones
				 // in 3 days (259200 s), with the counter rising each time.
				 if( ll_count_auto==0 )
			    	 ll_life = 3600*8;
			     else if( ll_count_auto>=1 )
			    	 ll_life = 3600*24*3;
			     else 
			    	 ll_life = 0;
				 ll_count_auto++;
			 }
			 
			 // A time T not yet due, read at C, is saved as about C+(T-C)=T, so it keeps its slot;
			 // a due time that was not pushed has a delay of zero or less and is stored as 0, so
			 // it stays off until new times are saved.
			 PubFun.of_save_push_time_auto(ll_life,ll_tiger,ll_discount,ll_count_auto);
       } 
		  catch (Exception e) 
		  {
			e.printStackTrace();
		  }
	 }
	 
	 public void of_push(Context cont,String as_msg)
	 {
        try {
        	// notify with id 0 makes each new push replace the previous one, and FLAG_AUTO_CANCEL
        	// removes it when tapped.
        	Notification nf = new Notification(R.drawable.icon,cont.getString(R.string.app_name), System.currentTimeMillis());
	        nf.flags = Notification.FLAG_AUTO_CANCEL;
	        nf.defaults = Notification.DEFAULT_SOUND;
	        CharSequence contentTitle = cont.getString(R.string.app_name);			  
	        Intent intent = new Intent(cont, AppActivity.class);
	        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver context,
	        // not an activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        PendingIntent contentIntent = PendingIntent.getActivity(cont, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        nf.setLatestEventInfo(cont, contentTitle , as_msg , contentIntent);			        
	        NotificationManager nm = (NotificationManager)cont.getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.notify(0, nf);
	      }
	      
	      catch (Exception e) 
	      {
			e.printStackTrace();
	      }
   }
	 
	public boolean of_is_running(Context context) {
              
              try
              {
	              String packageName = context.getPackageName();
	              ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
	               // Only the topmost task is checked, so the app counts as running only when it
	               // is in front; a SecurityException is treated as not running.
	               List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
	               if (!tasks.isEmpty()) {
	                       ComponentName topActivity = tasks.get(0).topActivity;
	                       if (topActivity.getPackageName().equals(packageName)) {
	                    	      Log.d("TXM","find running app : "+packageName);  
	                              return true;
	                       }
	               }  
	               Log.d("TXM","can not find running app : "+packageName);  
	               return false; 
              }
              catch (SecurityException e) {  
            	  e.printStackTrace();  
            	  return false;  
            }  
     }  
	
	
	public  boolean of_is_connect_to_net(Context cont)
	{
		boolean result = false;
		try
		{
			ConnectivityManager manager = (ConnectivityManager)cont.getSystemService(Context.CONNECTIVITY_SERVICE);  
			// Connected means an active network exists and reports itself available; any exception
			// leaves the result false.
			NetworkInfo netInfo = manager.getActiveNetworkInfo();
			if(netInfo!=null && netInfo.isAvailable())
			{ 
					result = true; 
			}
			else
				result = false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}  
		return  result;
	}
	
}
