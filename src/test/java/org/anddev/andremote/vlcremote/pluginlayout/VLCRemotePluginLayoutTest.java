/*
 * Checks how VLCRemotePluginLayout answers a layout request. setUp registers a listener that
 * collects every offered "layout.xml" extra into mOffers. Each test then either broadcasts the
 * request or calls onReceive directly through receive, and drains the main looper before
 * asserting. The results are compared against the app's own assets: the offer text against
 * layout.xml, and the files in mFolder against icon.png and background.png. The cases cover the
 * normal path, an unrelated action, an image already on storage, an unreadable layout, and an
 * asset stream that fails partway through a copy.
 */
package org.anddev.andremote.vlcremote.pluginlayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andremote.vlcremote.util.StreamUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

@RunWith(RobolectricTestRunner.class)
public class VLCRemotePluginLayoutTest {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String REQUEST = "org.anddev.andremote.pluginlayout.intent.action.PLUGINLAYOUT_REQUEST";

	// ===========================================================
	// Fields
	// ===========================================================

	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Filled only by the listener registered in setUp. JUnit builds a new instance for each test,
	 * so the list starts empty every time.
	 */
	private final List<String> mOffers = new ArrayList<String>();
	/**
	 * The folder the tests expect the plug-in to copy its images into. The assertions read it
	 * directly.
	 */
	private final File mFolder = new File(Environment.getExternalStorageDirectory(), "AndRemote/pluginlayouts/_dynamic_loaded/vlc_remote");

	@Before
	public void setUp() {
		this.mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context pContext, final Intent pIntent) {
				VLCRemotePluginLayoutTest.this.mOffers.add(pIntent.getStringExtra("layout.xml"));
			}
		}, new IntentFilter("org.anddev.andremote.pluginlayout.intent.action.PLUGINLAYOUT_OFFER"));
	}

	// ===========================================================
	// Tests
	// ===========================================================

	@Test
	public void requestCopiesImagesAndOffersLayout() throws IOException {
		// Unlike receive, this goes through broadcast delivery, so the plug-in has to be reached
		// by the action itself rather than by a direct call.
		this.mContext.sendBroadcast(new Intent(REQUEST));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, this.mOffers.size());
		// new String uses the default charset, and the offered text must match the asset byte for
		// byte once decoded.
		assertEquals(new String(this.asset("layout.xml")), this.mOffers.get(0));
		this.assertImagesCopied();
	}

	@Test
	public void otherActionIsIgnored() {
		// Not even the folder may be created for an action other than the request.
		this.receive(new VLCRemotePluginLayout(), "some.other.ACTION");

		assertTrue(this.mOffers.isEmpty());
		assertFalse(this.mFolder.exists());
	}

	@Test
	public void imageAlreadyOnStorageIsKept() throws IOException {
		this.mFolder.mkdirs();
		// Writes a three-byte file where the real icon would go.
		Files.write(new File(this.mFolder, "icon.png").toPath(), new byte[] { 1, 2, 3 });

		this.receive(new VLCRemotePluginLayout(), REQUEST);

		// The three bytes survive, so the copy skips a file that is already present instead of
		// overwriting it. The second assertion shows the other image is still copied.
		assertArrayEquals(new byte[] { 1, 2, 3 }, this.stored("icon.png"));
		assertArrayEquals(this.asset("background.png"), this.stored("background.png"));
	}

	@Test
	public void unreadableLayoutGivesNoOfferButImagesAreCopied() throws IOException {
		// Points the layout read at an asset that does not exist. No offer may result, yet the
		// image copy must still run.
		this.receive(new VLCRemotePluginLayout() {
			@Override
			protected String getLayoutAssetFileName() {
				return "missing.xml";
			}
		}, REQUEST);

		assertTrue(this.mOffers.isEmpty());
		this.assertImagesCopied();
	}

	@Test
	@Config(shadows = FailingAssetManager.class)
	public void failedCopyLeavesNoPartialImage() {
		this.receive(new VLCRemotePluginLayout(), REQUEST);

		// list() returns null if the folder is absent, so this also requires the folder to exist.
		// A length of zero means the copy left behind no file, whole or partial.
		assertEquals(0, this.mFolder.list().length);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void receive(final VLCRemotePluginLayout pReceiver, final String pAction) {
		// Calling onReceive directly skips intent-filter matching, so only the action check inside
		// onReceive is tested. Idling still has to deliver any offer the receiver broadcasts.
		pReceiver.onReceive(this.mContext, new Intent(pAction));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertImagesCopied() throws IOException {
		assertArrayEquals(this.asset("icon.png"), this.stored("icon.png"));
		assertArrayEquals(this.asset("background.png"), this.stored("background.png"));
	}

	private byte[] asset(final String pFileName) throws IOException {
		return StreamUtils.streamToBytes(this.mContext.getAssets().open(pFileName));
	}

	private byte[] stored(final String pFileName) throws IOException {
		return Files.readAllBytes(new File(this.mFolder, pFileName).toPath());
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	/** Assets whose streams fail after their first bytes, as a copy does when storage goes away. */
	@Implements(AssetManager.class)
	public static class FailingAssetManager extends ShadowArscAssetManager14 {
		/**
		 * Ignores pFileName, so every asset open fails the same way, layout.xml included.
		 */
		@Implementation
		protected InputStream open(final String pFileName) {
			return new InputStream() {
				private int mRead;

				@Override
				public int read() throws IOException {
					// Because of the post-increment, reads see mRead values 0 through 9 and return
					// ten zero bytes. The eleventh read sees 10 and throws.
					if (this.mRead++ < 10) {
						return 0;
					}
					throw new IOException("Copy failed.");
				}
			};
		}
	}
}
