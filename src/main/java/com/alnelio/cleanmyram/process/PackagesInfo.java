/*
 * Takes a snapshot of installed applications from the package manager at construction, then looks
 * up the entry whose process name equals a given one. Apps installed after construction are not
 * seen.
 */
package com.alnelio.cleanmyram.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class PackagesInfo {
    private List<ApplicationInfo> appList;

    public PackagesInfo(Context context) {
        PackageManager packageManager = context.getApplicationContext().
        		getPackageManager();
        this.appList = packageManager.getInstalledApplications(0);
       
    }
    /**
     * The metaData string is never read; choosing this overload is what requests GET_META_DATA.
     */
    public PackagesInfo(Context context, String metaData) {
    	 PackageManager packageManager = context.getApplicationContext().getPackageManager();
    	 this.appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
	        
    }

    // Returns the matching application, or null if none matches
    public ApplicationInfo getInfo(String processName) {
        if (processName == null) {
            return null;
        }
       
        // Linear scan in list order, so if two applications share a process name, the first one
        // wins.
        for(ApplicationInfo applicationInfo:this.appList ){
       
            String appProcessName = applicationInfo.processName;
            if (processName.equals(appProcessName)) {
            	Log.d("SHORT: ",processName+" "+appProcessName);
            	return applicationInfo;
            }
        }
            
        return null;
        
    }
}
