package com.obmevo.android;

import com.obmevo.android.activities.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.device.Device;
import standin.server.GameServer;

/**
 * The start: the game-server stand-in, then the app's launcher on the device stand-in; what the first
 * run shows is saved as target/screens/launch.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start().useFromApp();
		try {
			Device device = new Device();
			device.launch(InitActivity.class);
			device.waitFor(() -> false, 5000);
			File screen = device.screenshot(new File("target/screens/launch.png"));
			System.out.println("Shown: " + device.top().getClass().getSimpleName() + " (" + screen + ")");
		} finally {
			server.stop();
		}
	}
}
