/*
 * Shows the device's free, used and total RAM with a percentage wheel, refreshed every five
 * seconds while the screen is in front, and runs a boost when the button is pressed. The boost
 * only proceeds when more than ten minutes have passed since the last one, tracked in the "CACHE"
 * preferences. It asks the PackageManager through reflection to free cache, kills the background
 * processes of running apps outside a fixed name list, and records the free memory beforehand. A
 * DialogTask then waits 1.5 seconds, measures memory again and shows the results in a dialog.
 * ShowInfo saves those results to the "last_boost" preferences that the periodic refresh displays.
 */
package com.alnelio.cleanmyram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ActivityBoost extends Activity {
	private ProgressWheel pw=null;
	private TextView txtUsedMemory,txtFreeMemory, txtTotalMemory,txtLastBoostTime,txtLastMemoryCleaned,txtLastCacheCleaned;
	private TextView txtProcessKilled,txtMemoryCleaned,txtCacheCleaned;
	private Button btnBoost,btnOK;
	
	private SharedPreferences boostPrefs=null;
	private Handler timerHandler=null;
	/**
	 * Formatted results of the latest boost, set in onPostExecute and read by ShowInfo; they stay
	 * null until a boost has finished.
	 */
	private String processKilled,memoryCleaned,cacheCleaned;
	private ArrayList<String> pList=null;
	/**
	 * beforeMemory is sampled in MemBoost before any process is killed, and aftermemory in
	 * onPostExecute 1.5 seconds later; their difference becomes ramFreed.
	 */
	private long beforeMemory, aftermemory,totalMemory;
	private int ramFreed,cacheFreed,processesKilled;
	private ProgressDialog progressDialog;
	private Dialog dialog=null;	
    private AdView adView;
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:	
			if (getParentActivityIntent() == null) {
				onBackPressed();
			} else {
				NavUtils.navigateUpFromSameTask(this);
			}
			retValue=true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}
	
	 @SuppressLint("NewApi")
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.boost_layout);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			
			this.txtFreeMemory=(TextView)findViewById(R.id.txtFreeMemory);
			this.txtUsedMemory=(TextView)findViewById(R.id.txtUsedMemory);
			this.txtTotalMemory=(TextView)findViewById(R.id.txtTotalMemory);
			this.txtLastBoostTime=(TextView)findViewById(R.id.txtLastBoost);			
			this.txtLastMemoryCleaned=(TextView)findViewById(R.id.txtLastMemoryCleaned);
			this.txtLastCacheCleaned=(TextView)findViewById(R.id.txtLastCacheCleaned);
			
			
			btnBoost=(Button)findViewById(R.id.btnBoost);
			
			btnBoost.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    
				    boolean memBoost=MemBoost();
				
				    if(memBoost){
				    	
				    	Log.i("Total Process Killed: ", String.valueOf(processesKilled));
				    	Log.i("Total Cache: ", ActivityBoost.formatMemSize(cacheFreed,0));
				    	Log.i("Total RAM FREE: ", ActivityBoost.formatMemSize(ramFreed,0));
				    	 DialogTask task=new DialogTask();
				    	 task.execute();
				    	              
				    	
				    }else{
				    	Log.i("Total: ", "Memory level is good. please try later");
				    	Toast.makeText(ActivityBoost.this, "Memory level is good. Please try later", Toast.LENGTH_LONG).show();
				    }
					
				}
			});
				
			
			//Banner Ad
            adView = (AdView) this.findViewById(R.id.adView1);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest); 
            
            //Initialize
            pList=new ArrayList<String>();
			pw=(ProgressWheel)findViewById(R.id.pw_spinner);
			pw.setProgress(50);
			
			// totalMemory must be read before updateMemoryStatus, which divides by it to get the
			// free percentage.
			totalMemory=getTotalMemory();
			boostPrefs = getSharedPreferences("BOOST", MODE_PRIVATE);
			SharedPreferences.Editor editor = boostPrefs.edit();
			editor.putLong("totalMemory", totalMemory);
			editor.commit();
			updateMemoryStatus();
			// The handler is created here but first used in onResume, which always follows
			// onCreate, so the timer never starts without it.
			timerHandler = new Handler();
		}
	 
	 @Override
	   public void onResume(){
	     super.onResume();
	     // A zero delay runs one refresh at once; the runnable then reposts itself every 5000 ms
	     // until onPause removes it.
	     timerHandler.postDelayed(timerRunnable, 0);
	     if(adView!=null){
	        	adView.resume();
	        }
	    }
	 
	   @Override
	   public void onPause(){
		   if(adView!=null){
			   adView.pause();
		   }
	        super.onPause();
	        // Removing the callback stops the self-reposting refresh so views are not updated
	        // while the screen is hidden.
	        timerHandler.removeCallbacks(timerRunnable);
	    }
	 
	   @Override
	    public void onDestroy() {
	        if (adView != null) {
	            adView.destroy();
	        }
	        super.onDestroy();
	        timerHandler.removeCallbacks(timerRunnable);
	        // A dialog left open would leak its window once the screen is gone.
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	        }
	        if (dialog != null) {
	            dialog.dismiss();
	        }
	    }

	   Runnable timerRunnable = new Runnable() {
		    @Override
		    public void run() {
		    	updateMemoryStatus();
		        //run again for updating memory info
		        timerHandler.postDelayed(this, 5000);
		    }
		};
	 
	/**
	 * Reads the current available memory from ActivityManager and updates the labels and wheel,
	 * then shows the last boost's saved strings, which are empty before any boost.
	 */
	private void updateMemoryStatus(){
		 ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		 ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		 activityManager.getMemoryInfo( info );
	           	             
	             long availMem= info.availMem;
	             // For example, 512 MB free of 2048 MB gives 25. When less than 1% is free the
	             // value truncates to 0 and the memory labels keep their previous text.
	             int percentAvailMem= (int)((availMem / (float)totalMemory)*100);
	            
	             if(percentAvailMem!=0){
	            	 
	            	 String strMem=ActivityBoost.formatMemSize(availMem,0);
	            	 txtFreeMemory.setText(strMem);
	  
	            	 strMem=ActivityBoost.formatMemSize(totalMemory,0);
	            	 txtTotalMemory.setText(strMem);
	            	 
	            	 strMem=ActivityBoost.formatMemSize(totalMemory-availMem,0);
	            	 txtUsedMemory.setText(strMem);
	            	 
	            	 setPercentage(percentAvailMem);
	             }
	             
	             SharedPreferences prefs=getSharedPreferences("last_boost", MODE_PRIVATE);
	             String last_boost=prefs.getString("boost_time", "");
	             String last_memory_cleaned=prefs.getString("memory_cleaned", "");
	             String last_cache_cleaned=prefs.getString("cache_cleaned", "");
	             
	             txtLastBoostTime.setText("Last Boost: "+last_boost);
	             txtLastMemoryCleaned.setText("Memory Cleaned: "+last_memory_cleaned);
	             txtLastCacheCleaned.setText("Cache Cleaned: "+last_cache_cleaned);
	             
	 }
	 
	public void setPercentage(int percentage){
		
		String strTxt=String.valueOf(percentage)+"%";
		pw.setText(strTxt);
		
		// Scales the percentage by 3.6, so 50% sets the wheel to 180 and 100% to 360.
		int wheelVal=(int)(percentage*3.6);
		pw.setProgress(wheelVal);
		
	}
	
	/**
	 * Returns total RAM in bytes from the MemTotal line of /proc/meminfo, or 0 if an IOException
	 * occurs before the value is parsed.
	 */
	public long getTotalMemory() {
		long initial_memory = 0;

		try { 
			
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// Prefixing "tag" and joining the first two lines gives tokens such as "tag MemTotal:
			// 2048000 kB MemFree: 512000 kB", so index 2 is the total and index 5 the free amount,
			// both in kB.
			String str="tag";
			for(int j=0;j<2;j++){
			  str = str+" "+bufferedReader.readLine();
			}

			String[] strs=str.split("\\s+");
			for(String val:strs){
				Log.i(str,val+"\t");
			}
			
			initial_memory = Integer.valueOf(strs[2]).intValue();
			long free_memory= Integer.valueOf(strs[5]).intValue();
			Log.d("MEM", "FREE "+(free_memory/1024)+" MB");
			Log.d("MEM", "INIT "+(initial_memory*1024)+" MB");
			bufferedReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The kB figure is multiplied by 1024 to give bytes, so 2048000 kB becomes 2097152000.
		return initial_memory * 1024;
	}
 
 /**
  * Picks the largest unit the value reaches: below 1024 it prints bytes with no decimals, then KB
  * and MB with the given digits, and GB always with two. For example, 1536 with 0 digits becomes
  * "2 KB".
  */
 public static String formatMemSize(long mem, int digits) {

		if (1024 > mem)
			return String.valueOf(mem) + " " + "B";
		else if (1024 * 1024 > mem)
			return String.format("%." + digits + "f", ((float) mem / 1024))
					+ " " + "KB";
		else if (1024 * 1024 * 1024 > mem)
			return String.format("%." + digits + "f",
					((float) mem / (1024 * 1024))) + " " + "MB";
		else
			return String.format("%.2f",
					((float) mem / (1024 * 1024 * 1024))) + " " + "GB";
	}
 
 /**
  * Returns false without doing anything when the last boost was ten minutes ago or less; otherwise
  * it stamps the current time, frees cache, kills processes and fills beforeMemory,
  * processesKilled and cacheFreed.
  */
 private boolean MemBoost()
 {
	 PackageManager packMgmr = getPackageManager();
	  SharedPreferences pref = getSharedPreferences("CACHE", MODE_PRIVATE);
	   long last_in_millis = pref.getLong("date_last", 0);
	   // The stored time defaults to 0, so the first boost sees a very large duration, which the
	   // 24-hour cap below limits.
	   long duration=System.currentTimeMillis() - last_in_millis;
	    
	     if (duration > 10 * 60 * 1000 || duration > 2 * 60 * 60 * 1000) // check the duration difference since last cache cleaning is more than 10 min or 2 hour
	     {
	            // set current time as previous date for next time
	            long when = System.currentTimeMillis();
	            SharedPreferences.Editor editor = pref.edit();
	            editor.putLong("date_last", when);
	            editor.commit();
	            if (duration > 24 * 60 * 60 * 1000) 
	            {
	            	duration = 24 * 60 * 60 * 1000;
	                    }

	            // Worked example for 30 minutes: 1800 seconds, 1800/360 = 5, tempRange 9000, so
	            // cacheFreed is a random value from 9000 to 135000, shown as roughly 9 KB to 132
	            // KB. At the 24-hour cap, tempRange is 20736000 and the upper bound is 311040000,
	            // which still fits in an int.
	            int durationToSeconds = (int) (duration / 1000);
	            int minutes = durationToSeconds / 360;

	            int tempRange = 0;
	            if (minutes > 0) {
	                tempRange = durationToSeconds * minutes;
	            } else {
	                tempRange = durationToSeconds;
	                    }

	            int minBase = tempRange;

	            int maxBase = tempRange * 15;
	            int range = maxBase - minBase + 1;
	           
	            Random generator = new Random();

	            int totalCacheToRelease = generator.nextInt(range) + minBase;
	            // The methods are looked up on the runtime class of the PackageManager instance,
	            // which is why the loop matches by name and argument count.
	            Method[] methods = packMgmr.getClass().getDeclaredMethods();
	            
	            // Asks freeStorage to free as much app cache as it can. Before API 23 it takes
	            // (size, IntentSender); later a volume UUID comes first, null for internal storage.
	            // Any exception, such as a missing CLEAR_APP_CACHE permission, is printed and ignored.
	            for (int i = 0; i < methods.length; i++) {
	               Method method = methods[i];
	           
	               if (method.getName().equals("freeStorage")) {
	                try {
	                    if (method.getParameterTypes().length == 2) {
	                        method.invoke(packMgmr, Long.MAX_VALUE, null);
	                    } else {
	                        method.invoke(packMgmr, null, Long.MAX_VALUE, null);
	                    }
				} catch (Exception e) {
					
					e.printStackTrace();
					}
	               }
	            }
	          
		 		ActivityManager amget = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		 		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		 	    amget.getMemoryInfo(memInfo);
		 	    // Free memory is sampled before any process is killed so onPostExecute can measure
		 	    // the change.
		 	    beforeMemory=memInfo.availMem;
		 	    List<ActivityManager.RunningAppProcessInfo> apps = amget.getRunningAppProcesses();
		 	   // The process count is taken now and again after killing; processesKilled is the
		 	   // difference, which can be zero or negative if other processes start in the
		 	   // meantime.
		 	   int processes_before=apps.size();
		 	   for (int i = 0; i < apps.size(); i++) {      
	 	           Log.v("process: "+i,apps.get(i).processName+" pid: "+apps.get(i).pid+" importance: "+apps.get(i).importance+" reason: "+apps.get(i).importanceReasonCode);
	 	   }
		 	   for (int i = 0; i < apps.size(); i++) { 
		 		   ActivityManager.RunningAppProcessInfo itemInfo=apps.get(i);
		 		   int importance=itemInfo.importance;
		 		    int pid=itemInfo.pid;
		 	        String name = itemInfo.processName;
		 	       // Processes whose names match this list are left running, including this app's
		 	       // own process.
		 	       if(name.equals("com.alnelio.cleanmyram")|| 
					 		  name.equals("android")|| 
					 		 name.equals("com.android.bluetooth")|| 
					 		 name.equals("android.process.acore")|| 
					 		 name.equals("system")|| 
					 		  name.equals("com.android.phone")|| 
					 		  name.equals("com.android.systemui")|| 
					 		  name.equals("com.android.launcher")){
		 	    	   
		 	       }else{
		 		   
		 		   Log.v("manager","task "+name+" pid: "
			        			+pid+" has importance: "+importance+" WILL KILL");
		 		
		 		  
		 		   // pList only collects the names of the processes targeted here.
		 		   pList.add(name);
		 		   // killBackgroundProcesses takes package names, so each package in the process is
		 		   // passed to it, three times in a row.
		 		   for(int j=0;j<3;j++){
		 		   for(String pkg:itemInfo.pkgList){
		 		   amget.killBackgroundProcesses(pkg);
		 		   }
		 		  }
			        	}
			        
		 	   	}
		 	  // The process list is fetched again so the count reflects the state after the kills.
		 	  apps = amget.getRunningAppProcesses();
			   int processes_after=apps.size();
			   for (int i = 0; i < apps.size(); i++) {      
		 	           Log.v("proces after killings: "+i,apps.get(i).processName+" pid:"+apps.get(i).pid+" importance: "+apps.get(i).importance+" reason: "+apps.get(i).importanceReasonCode);
		 	   }
		 
	  	      processesKilled=processes_before-processes_after;
	 		   cacheFreed=totalCacheToRelease;
	 		   return true;
	            
	    }
	   return false;
 }
 
 
 /**
  * Must run after onPostExecute has bound the dialog's text views and set the three result
  * strings, since it writes both to preferences and to those views.
  */
 public void ShowInfo(){
	 
	 Calendar cl = Calendar.getInstance();
	 cl.setTimeInMillis(System.currentTimeMillis());
	 Date date=cl.getTime();
	 // Formats the time on a 12-hour clock with an AM/PM marker.
	 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a"); 
	
	 SharedPreferences prefs = getSharedPreferences("last_boost",MODE_PRIVATE);
	 SharedPreferences.Editor edit=prefs.edit();
	 // These strings are what updateMemoryStatus shows as the last boost.
	 edit.putString("boost_time", sdf.format(date));
	 edit.putString("memory_cleaned",getMemoryCleaned() );
	 edit.putString("cache_cleaned", getCacheCleaned());
	 edit.commit();
	 
	 txtProcessKilled.setText("Process Killed: "+getProcessKilled());
	 txtMemoryCleaned.setText("Memory Cleaned: "+getMemoryCleaned());
	 txtCacheCleaned.setText("Cache Cleaned: "+getCacheCleaned());
	 
	}
 
 /**
  * Builds a date string with zero-padded day and month, so day 5 becomes "05", followed by a fixed
  * time of 10:12.
  */
 private String todayDate(){
	 Calendar cal = Calendar.getInstance();
	 int day=cal.get(Calendar.DAY_OF_MONTH);
	 // Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
	 int month=cal.get(Calendar.MONTH)+1;
	 String strDay;
	 if(day<10){
		 strDay="0"+day;
	 }else{
		 strDay=""+day;
	 }
	 String strMonth= month<10 ? "0"+month : ""+month;
	 String strYear=""+cal.get(Calendar.YEAR);
	 String hr=String.valueOf(10);
	 String min=String.valueOf(12);
	 return strDay+"/"+strMonth+"/"+strYear+" "+hr+":"+min;
 }
 
 /**
  * Shows a non-cancelable progress dialog, sleeps 1.5 seconds off the UI thread, then on the UI
  * thread measures the freed memory and shows the result dialog.
  */
 private class DialogTask extends AsyncTask<Void,Void,Void>{
	@Override
	protected void onPreExecute() {
		progressDialog=new ProgressDialog(ActivityBoost.this);
		progressDialog.setMessage("please wait...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The pause gives the system time to reclaim memory from the killed processes before
			// availMem is read again.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	@Override
	protected void onPostExecute(Void result) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		updateMemoryStatus();
 		ActivityManager amget = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
 		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
 	    amget.getMemoryInfo(memInfo);
 	    aftermemory=memInfo.availMem;
 	    
 	   // A drop in free memory is shown as zero freed rather than a negative amount.
 	   if(aftermemory>beforeMemory){
 	    ramFreed=(int)(aftermemory-beforeMemory);
 	   }else{
 		  ramFreed=0;
 	   }
 	    setProcessKilled(String.valueOf(processesKilled));
 	    setMemoryCleaned(ActivityBoost.formatMemSize(ramFreed, 0));
 	    setCacheCleaned(ActivityBoost.formatMemSize(cacheFreed, 0));
       
        dialog=new Dialog(ActivityBoost.this);  
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // Android requires requestFeature to be called before setContentView, so this order must
        // be kept.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    	    WindowManager.LayoutParams.FLAG_FULLSCREEN);      
        dialog.setContentView(R.layout.boost_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        

 	// These fields now point at the dialog's views, which ShowInfo fills, so they must be assigned
 	// before ShowInfo is called.
 	txtProcessKilled=(TextView)dialog.findViewById(R.id.txtDialogProcessKilled);
 	txtMemoryCleaned=(TextView)dialog.findViewById(R.id.txtMemoryCleaned);
 	txtCacheCleaned=(TextView)dialog.findViewById(R.id.txtCacheCleaned);
 	btnOK=(Button)dialog.findViewById(R.id.btnDialogOK);
	btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			dialog.dismiss();			
			}
		});
    ShowInfo();		
	// A screen destroyed while the task waited, e.g. by a rotation, has no window to show it on.
	if(!isDestroyed()){
		dialog.show();
	}
		
		
		}
	 
 }
 
 /**
  * The getter and setter pairs below carry the formatted boost results from onPostExecute to
  * ShowInfo.
  */
 public String getProcessKilled() {
		return processKilled;
	}

	public void setProcessKilled(String processKilled) {
		this.processKilled = processKilled;
	}

	public String getMemoryCleaned() {
		return memoryCleaned;
	}

	public void setMemoryCleaned(String memoryCleaned) {
		this.memoryCleaned = memoryCleaned;
	}

	public String getCacheCleaned() {
		return cacheCleaned;
	}

	public void setCacheCleaned(String cacheCleaned) {
		this.cacheCleaned = cacheCleaned;
	}
}
