package org.anddev.andremote.vlcremote.pluginlayout.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.anddev.andremote.vlcremote.util.StreamUtils;

/**
 * Answers a layout request broadcast by offering the layout XML and copying the images to shared
 * storage for the requester.
 */
public abstract class AbstractPluginLayoutRequestReceiver extends BroadcastReceiver {
	// ===========================================================
	// Constants
	// ===========================================================

	public static final String EXTERNAL_DIRECTORY = "AndRemote/";

	public static final String EXTERNAL_SUBDIRECTORY_PLUGINLAYOUTS = "pluginlayouts/";

	public static final String EXTERNAL_SUBDIRECTORY_PLUGINLAYOUTS_DYNAMIC = "_dynamic_loaded/";

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	protected abstract String getSubFolderName();

	protected abstract String getIconAssetFileName();

	protected abstract String getBackgroundAssetFileName();

	protected String getLayoutAssetFileName() {
		return "layout.xml";
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onReceive(final Context pContext, final Intent pReceivedIntent) {

		// Throws NullPointerException when the received intent has no action, because getAction()
		// is the receiver of equals().
		if (pReceivedIntent.getAction().equals("org.anddev.andremote.pluginlayout.intent.action.PLUGINLAYOUT_REQUEST")) {
			Intent offerIntent = new Intent("org.anddev.andremote.pluginlayout.intent.action.PLUGINLAYOUT_OFFER");

			try {

				// Images are copied before the offer is sent, so any that could be copied exist on
				// storage by the time the offer goes out.
				this.ensureImagesExist(pContext);

				/* Read in the layout xml file. */
				final DataInputStream is = new DataInputStream(this.getLayoutXMLInputStream(pContext));
				// The buffer is sized by available(), so the whole layout is only read if the
				// asset stream reports its full remaining length.
				final byte[] buffer = new byte[is.available()];
				is.readFully(buffer);

				StreamUtils.closeStream(is);

				/* Put the layout.xml in the intent. */
				offerIntent.putExtra("layout.xml", new String(buffer));

				/* Broadcast the offer. */
				pContext.sendBroadcast(offerIntent);

			} catch (Throwable t) {
				// Any failure, including a missing layout asset, is only logged and no offer is
				// broadcast.
				Log.e(this.getClass().getSimpleName(), "ERROR", t);
			}
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected InputStream getLayoutXMLInputStream(final Context pContext) throws IOException {
		return pContext.getAssets().open(this.getLayoutAssetFileName());
	}

	/**
	 * Makes sure the icon and background image files exist in the shared
	 * directory on the external storage, copying them from the assets where
	 * they are missing.
	 */
	private void ensureImagesExist(final Context pContext) {
		final String iconFilename = this.getIconAssetFileName();
		final String backgroundFilename = this.getBackgroundAssetFileName();

		/* Ensure existence of the folders. */
		final String sharedDirectory = Environment.getExternalStorageDirectory() + "/"
				+ AbstractPluginLayoutRequestReceiver.EXTERNAL_DIRECTORY
				+ AbstractPluginLayoutRequestReceiver.EXTERNAL_SUBDIRECTORY_PLUGINLAYOUTS
				+ AbstractPluginLayoutRequestReceiver.EXTERNAL_SUBDIRECTORY_PLUGINLAYOUTS_DYNAMIC;

		(new File(sharedDirectory)).mkdirs(); /* Ensure existance of this folder. */

		// Each image is handled on its own, so a failure copying the icon does not stop the
		// background from being copied.
		this.ensureImageExists(pContext, sharedDirectory, iconFilename);
		this.ensureImageExists(pContext, sharedDirectory, backgroundFilename);
	}

	private void ensureImageExists(final Context pContext, final String pSharedDirectory, final String pFileName) {
		/* Check existence of each file one at a time. */
		final File imageFile = new File(pSharedDirectory + this.getSubFolderName() + "/" + pFileName);
		// Creates the per-plugin folder, e.g. ".../_dynamic_loaded/vlc_remote/", since the shared
		// mkdirs only covers the parent.
		imageFile.getParentFile().mkdirs(); /* Ensure existance of this folder. */

		// Existing files are never overwritten, so a changed asset does not replace a copy already
		// on storage.
		if (!imageFile.exists()) {

			/* If the image does not exist, we create a new one by reading from the assets. */
			InputStream imageAssetInputStream = null;
			OutputStream imageSdOutputStream = null;
			try {
				imageAssetInputStream = pContext.getAssets().open(pFileName);
				imageSdOutputStream = new FileOutputStream(imageFile);
				StreamUtils.copy(imageAssetInputStream, imageSdOutputStream);
			} catch (IOException e) {
				// A failed copy deletes its partial file, so that a later request copies the image
				// again instead of skipping it.
				Log.e(this.getClass().getSimpleName(), "ERROR", e);
				imageFile.delete();
			} finally {
				StreamUtils.closeStream(imageAssetInputStream);
				StreamUtils.closeStream(imageSdOutputStream);
			}
		}
	}
}
