package com.welvalia.footballhighlight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.FeedServer;

/** Serves what a test writes through the stand-in feed server, and waits for the app's tasks. */
public final class FeedFixture {

	static final Path ROOT = Paths.get("target/test-feeds");

	static {
		try {
			Files.createDirectories(ROOT);
			FeedServer.start(ROOT);
		} catch (BindException e) {
			// An earlier Robolectric sandbox already serves this folder.
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private FeedFixture() {
	}

	public static void serve(String path, String body) throws IOException {
		serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void serve(String path, byte[] body) throws IOException {
		Path file = ROOT.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, body);
	}

	public static void remove(String path) throws IOException {
		Files.deleteIfExists(ROOT.resolve(path));
	}

	/** Runs the main looper until the app's AsyncTasks are done and their results shown. */
	public static void settle() throws Exception {
		Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
		active.setAccessible(true);
		BooleanSupplier idle = () -> {
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				try {
					return active.get(AsyncTask.SERIAL_EXECUTOR) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		waitFor(idle);
		waitFor(idle);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
