/*
 * Exercises the request-and-offer exchange end to end from outside the plug-in and prints what
 * comes back instead of asserting on it. An anonymous receiver listens for the offer action and
 * prints its "layout.xml" extra. The request is then broadcast, and the main looper is drained so
 * that the request and any reply are delivered before the storage folder is read. The folder path
 * is built from the receiver's constants.
 */
package org.anddev.andremote.vlcremote.pluginlayout;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.anddev.andremote.vlcremote.pluginlayout.receiver.AbstractPluginLayoutRequestReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the host app: requests the layout, prints the offer and the images on shared
 * storage. The plug-in itself runs unchanged in Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutRequestExample {
	@Test
	public void requestLayout() {
		final Context context = RuntimeEnvironment.getApplication();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context pContext, final Intent pIntent) {
				System.out.println(pIntent.getStringExtra("layout.xml"));
			}
		}, new IntentFilter("org.anddev.andremote.pluginlayout.intent.action.PLUGINLAYOUT_OFFER"));

		// Under Robolectric this only queues the broadcast, so nothing has been received yet when
		// the call returns.
		context.sendBroadcast(new Intent("org.anddev.andremote.pluginlayout.intent.action.PLUGINLAYOUT_REQUEST"));
		// Runs the queued request delivery and then the offer the plug-in sends back. Without this
		// nothing is printed and the image folder is not written.
		shadowOf(Looper.getMainLooper()).idle();

		final File sharedFolder = new File(Environment.getExternalStorageDirectory() + "/"
				+ AbstractPluginLayoutRequestReceiver.EXTERNAL_DIRECTORY
				+ AbstractPluginLayoutRequestReceiver.EXTERNAL_SUBDIRECTORY_PLUGINLAYOUTS
				+ AbstractPluginLayoutRequestReceiver.EXTERNAL_SUBDIRECTORY_PLUGINLAYOUTS_DYNAMIC + "vlc_remote");
		// listFiles returns null unless the folder exists, so this loop depends on the request
		// having already created the folder.
		for (final File file : sharedFolder.listFiles()) {
			System.out.println(file.getName() + " " + file.length() + " bytes");
		}
	}
}
