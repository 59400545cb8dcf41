package com.dradavan.discovernas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs in the stand-in LAN (stubs/bin/java) with stand-in NAS devices and the stand-in browser
class DiscoverNasTest {

	/**
	 * Filled by StartDevice and emptied of live processes by StopDevices, so no device from one
	 * test answers in the next.
	 */
	List<Process> devices = new ArrayList<Process>();
	Path browserLog = Path.of(System.getenv("NAS_BROWSER_LOG"));

	@BeforeEach
	void ClearBrowserLog() throws Exception {
		Files.deleteIfExists(browserLog);
	}

	@AfterEach
	void StopDevices() throws Exception {
		for (Process device:devices) {
			device.destroy();
			// Waiting for exit makes sure the process is gone before the next test starts its own
			// devices.
			device.waitFor();
		}
	}

	void StartDevice(String hostname, String address) throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// Launches stubs/NasDevice.java as a single-file program, with the hostname and address as
		// its two arguments.
		Process device = new ProcessBuilder(java, "stubs/NasDevice.java", hostname, address).start();
		devices.add(device);
		// It says so once it listens
		new BufferedReader(new InputStreamReader(device.getInputStream())).readLine();
	}

	// Waits for the stand-in browser to record the url
	void AssertOpened(String url) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, and stops early once the url appears. The
		// assert then demands that the log holds exactly that one line, so a second open also
		// fails.
		for (int i=0;i<100 && !(Files.exists(browserLog) && Files.readAllLines(browserLog).contains(url));i++) Thread.sleep(100);
		assertEquals(List.of(url), Files.readAllLines(browserLog));
	}

	List<DiscoverUI> ShownLists() {
		// Only visible frames count, since disposed frames from earlier tests still show up in
		// getFrames.
		return Arrays.stream(Frame.getFrames()).filter(f -> f instanceof DiscoverUI && f.isVisible())
				.map(f -> (DiscoverUI)f).collect(Collectors.toList());
	}

	@Test
	void SeveralDevicesAreListedAndAClickOpensOne() throws Exception {
		StartDevice("nas-a", "10.203.0.2");
		StartDevice("nas-b", "10.203.0.3");
		// Loads MouseEvent before the window shows: its first use takes the AWT lock, which the pointer entering the window holds
		Class.forName(MouseEvent.class.getName());
		DiscoverNas.main(new String[0]);

		DiscoverUI MyUI = ShownLists().get(0);
		try {
			assertEquals("Discover Tool", MyUI.getTitle());
			List<JButton> buttons = Arrays.stream(MyUI.getContentPane().getComponents())
					.filter(c -> c instanceof JButton).map(c -> (JButton)c).collect(Collectors.toList());
			// Sorted because the tool's button order is not asserted.
			assertEquals(List.of("nas-a: 10.203.0.2", "nas-b: 10.203.0.3"),
					buttons.stream().map(JButton::getText).sorted().collect(Collectors.toList()));
			for (JButton button:buttons) assertTrue(button.getWidth()>0 && button.getHeight()>0);

			JButton second = buttons.get(1);
			// A left click with a click count of 1 at (5,5), dispatched straight to the button so
			// no real pointer is needed.
			second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			AssertOpened("http://" + second.getText().substring(second.getText().indexOf(": ")+2));
		} finally {
			MyUI.dispose();
		}
	}

	@Test
	void OneDeviceOpensItsPage() throws Exception {
		StartDevice("nas-a", "10.203.0.2");
		DiscoverNas.main(new String[0]);

		AssertOpened("http://10.203.0.2");
		// With a single device the page opens directly and no list frame is shown.
		assertTrue(ShownLists().isEmpty());
	}

	@Test
	void OneDeviceIsFoundPastACardThatFails() throws Exception {
		// lan2 is down but has an address, so it is listed first and sending on it fails
		assertEquals(0, new ProcessBuilder("sh", "-c", "ip link add lan2 type veth peer name lan3 && ip addr add 10.203.1.1/24 dev lan2").inheritIO().start().waitFor());
		try {
			StartDevice("nas-a", "10.203.0.2");
			// Runs main on its own thread, so a warning dialog, if one shows, does not block the
			// assertions.
			new Thread(() -> DiscoverNas.main(new String[0])).start();

			AssertOpened("http://10.203.0.2");
		} finally {
			// Closes the warning, if it missed the device
			for (Window w:Window.getWindows()) w.dispose();
			new ProcessBuilder("ip", "link", "del", "lan2").inheritIO().start().waitFor();
		}
	}

	@Test
	void NoDeviceWarnsAndForeignDatagramsAreSkipped() throws Exception {
		Thread tool = new Thread(() -> DiscoverNas.main(new String[0]));
		tool.start();
		// Gives the tool time to send its query and start listening before the foreign datagram
		// arrives.
		Thread.sleep(500);
		// Long enough for an answer, but without the signature
		try (DatagramSocket S = new DatagramSocket()) {
			// Same length, group and port as a NasDevice answer, but all zero bytes, so the
			// signature is missing.
			S.send(new DatagramPacket(new byte[0x4c], 0x4c, InetAddress.getByName("224.0.0.1"), 12039));
		}

		JDialog warning = null;
		for (int i=0;i<100 && warning==null;i++) {
			Thread.sleep(100);
			for (Window w:Window.getWindows())
				if (w instanceof JDialog && w.isVisible()) warning = (JDialog)w;
		}
		// A JOptionPane dialog holds its pane as the first content component.
		JOptionPane pane = (JOptionPane)warning.getContentPane().getComponent(0);
		assertEquals("Can't Find Valid Device !!", pane.getMessage());
		warning.dispose();
		// Once the warning closes, main must return within 5 s.
		tool.join(5000);
		assertFalse(tool.isAlive());
	}

	@Test
	void ValidInterfaceIsTheLanCardOnly() {
		// Exactly one interface, lan0, must come back, so every other interface present has to be
		// filtered out.
		assertEquals(List.of("lan0"), DiscoverNas.GetValidInterface().stream()
				.map(NetworkInterface::getName).collect(Collectors.toList()));
	}
}
