/*
 * Names the "vlc_remote" subfolder and the icon and background asset files that the base receiver
 * copies to external storage before answering a layout request.
 */
package org.anddev.andremote.vlcremote.pluginlayout;

import org.anddev.andremote.vlcremote.pluginlayout.receiver.AbstractPluginLayoutRequestReceiver;

public class VLCRemotePluginLayout extends AbstractPluginLayoutRequestReceiver {
	
	
	@Override
	protected String getSubFolderName() {
		// Appended after the shared dynamic directory, so images land at paths ending
		// ".../_dynamic_loaded/vlc_remote/icon.png".
		return "vlc_remote";
	}

	@Override
	protected String getBackgroundAssetFileName() {
		return "background.png";
	}
	
	@Override
	protected String getIconAssetFileName() {
		return "icon.png";
	}
}
