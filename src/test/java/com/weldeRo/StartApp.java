package com.weldeRo;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (see README): the app from its launcher under Robolectric, against the stand-in server;
 * prints what the first screen shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@BeforeClass
	public static void startServer() throws Exception {
		System.out.println("stand-in server: " + AppTestSupport.server().baseUrl());
	}

	@Test
	public void start() throws Exception {
		Activity first = AppTestSupport.launch();
		AppTestSupport.waitFor(() -> first.getWindow().getDecorView().getWidth() > 0);
		File png = new File("target/start-screen.png");
		AppTestSupport.screenshot(first, png);
		System.out.println("first screen: " + first.getClass().getName() + " (" + first.getTitle() + ")\n"
				+ AppTestSupport.screenText(first) + "screenshot: " + png.getAbsolutePath());
	}
}
