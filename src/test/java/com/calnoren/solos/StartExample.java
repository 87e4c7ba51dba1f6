/*
 * Starts the backend replacement on port 8088, runs LauncherActivity under Robolectric with native
 * graphics, prints every non-empty visible text and writes a 480×800 PNG of the window to
 * target/launcher.png. Unlike AppTestSupport, it starts and stops the backend itself and clears no
 * singleton or session first.
 */
package com.calnoren.solos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoren.solos.activity.start.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.Backend;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start example: starts the backend replacement, runs LauncherActivity in Robolectric,
 * prints the texts on screen and writes a screenshot (target/launcher.png).
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(8088);
		try {
			Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			// Thirty steps of 100 ms move the main looper's clock on by 3 seconds in all, so
			// posted and delayed work on the launcher screen runs before the texts are read.
			for (int i = 0; i < 30; i++) {
				shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			}
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			// The window is never laid out by a screen here, so it is measured and laid out at
			// exactly 480×800, the bitmap's size, before drawing.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File("target/launcher.png");
			FileOutputStream stream = new FileOutputStream(out);
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			System.out.println("screenshot: " + out.getAbsolutePath());
		} finally {
			// In finally, so the port is freed even when drawing or writing the file throws.
			backend.stop();
		}
	}

	/**
	 * Walks the same way as AppTestSupport.collect, but prints instead of collecting and skips
	 * empty texts.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
