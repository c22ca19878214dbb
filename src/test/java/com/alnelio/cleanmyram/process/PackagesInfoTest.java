/*
 * Installs two fake packages whose process names carry a :remote suffix, then checks that
 * PackagesInfo.getInfo finds an app by its process name, not its package name, and gives null for
 * an unknown or null name, through both constructors.
 */
package com.alnelio.cleanmyram.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackagesInfoTest {
	@Test
	public void getInfoFindsTheAppByProcessNameElseNull() {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : new String[] {"com.example.mail", "com.example.game"}) {
			PackageInfo packageInfo = new PackageInfo();
			packageInfo.packageName = name;
			packageInfo.applicationInfo = new ApplicationInfo();
			packageInfo.applicationInfo.packageName = name;
			// The suffix makes the process name differ from the package name, so a lookup by the
			// bare package name must miss.
			packageInfo.applicationInfo.processName = name + ":remote";
			shadowOf(app.getPackageManager()).installPackage(packageInfo);
		}

		PackagesInfo info = new PackagesInfo(app);
		assertEquals("com.example.mail", info.getInfo("com.example.mail:remote").packageName);
		assertNull(info.getInfo("com.example.mail"));
		assertNull(info.getInfo(null));
		PackagesInfo withMetaData = new PackagesInfo(app, "meta");
		assertEquals("com.example.game", withMetaData.getInfo("com.example.game:remote").packageName);
		assertNull(withMetaData.getInfo("no.such.process"));
	}
}
