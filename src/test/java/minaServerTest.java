import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window's menu items and talks to the listeners over sockets on 127.0.0.1.
 */
public class minaServerTest {

	/**
	 * The real stdout, kept so tearDown can restore it after each test.
	 */
	PrintStream stdout = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	minaServer server;

	@Before
	public void setUp() {
		// Autoflush makes each println reach the buffer at once, so assertions on printed see
		// output printed moments earlier.
		System.setOut(new PrintStream(printed, true));
		server = new minaServer();
	}

	@After
	public void tearDown() throws Exception {
		// A listener a test left running is stopped through its own menu item.
		if (server.tcpAcceptor != null) {
			// Clicking a running listener's item stops it; the port check then ensures the next
			// test can bind 11200 again.
			server.jmiStartTcp.doClick();
			assertTcpRefused();
		}
		if (server.udpAcceptor != null) {
			server.jmiStartUdp.doClick();
		}
		server.frame.dispose();
		System.setOut(stdout);
	}

	/**
	 * MINA closes the listening socket on its own thread just after unbindAll returns, so this
	 * waits up to five seconds for TCP port 11200 to refuse connections.
	 */
	void assertTcpRefused() throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				new Socket("127.0.0.1", 11200).close();
			}
			catch (ConnectException refused) {
				return;
			}
			// Fails once five seconds pass; with 20 ms between tries that is about 250 connection
			// attempts.
			assertTrue("TCP port 11200 still accepts after stopTcp", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	@Test
	public void tcpEchoesEachLineUntilStopped() throws Exception {
		server.jmiStartTcp.doClick();
		assertEquals("stopTcp", server.jmiStartTcp.getText());
		Socket socket = new Socket("127.0.0.1", 11200);
		// Without a timeout, a missing echo would hang readLine instead of failing the test.
		socket.setSoTimeout(5000);
		OutputStream out = socket.getOutputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
		for (String line : new String[] { "first line", "another, longer line" }) {
			out.write((line + "\n").getBytes("US-ASCII"));
			out.flush();
			assertEquals(line, in.readLine());
		}
		socket.close();
		// The server is expected to print this text as a message passes on its way to the handler.
		assertTrue(printed.toString().contains("filter messageReceived"));

		server.jmiStartTcp.doClick();
		assertEquals("startTcp", server.jmiStartTcp.getText());
		assertTcpRefused();
	}

	@Test
	public void udpEchoesEachDatagramUntilStopped() throws Exception {
		server.jmiStartUdp.doClick();
		assertEquals("stopUdp", server.jmiStartUdp.getText());
		DatagramSocket socket = new DatagramSocket();
		socket.setSoTimeout(5000);
		for (String message : new String[] { "first datagram", "another, longer datagram" }) {
			byte[] data = message.getBytes("US-ASCII");
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 11300));
			// 256 bytes holds either test message whole, so the reply compares byte for byte.
			DatagramPacket reply = new DatagramPacket(new byte[256], 256);
			socket.receive(reply);
			assertEquals(message, new String(reply.getData(), 0, reply.getLength(), "US-ASCII"));
		}
		socket.close();

		server.jmiStartUdp.doClick();
		assertEquals("startUdp", server.jmiStartUdp.getText());
	}

	@Test
	public void failedTcpStartKeepsItemAndRetries() throws Exception {
		// Holding the port makes the server's bind throw, which should print "ioe:" and leave the
		// item's text as "StartTcp" with no acceptor.
		ServerSocket holder = new ServerSocket(11200);
		server.jmiStartTcp.doClick();
		holder.close();
		assertTrue(printed.toString().contains("ioe:"));
		assertEquals("StartTcp", server.jmiStartTcp.getText());
		assertNull(server.tcpAcceptor);

		// The port was freed above, so a second click binds and the connect succeeds.
		server.jmiStartTcp.doClick();
		assertEquals("stopTcp", server.jmiStartTcp.getText());
		new Socket("127.0.0.1", 11200).close();
	}

	@Test
	public void gxgpsAndAboutItemsPrintTheirNames() {
		// Only this thread's lines count: an earlier test's session may still log its close.
		final Thread clicker = Thread.currentThread();
		// Keeps only writes made on the test thread, dropping lines printed by MINA's threads.
		ByteArrayOutputStream names = new ByteArrayOutputStream() {
			public synchronized void write(byte[] b, int off, int len) {
				if (Thread.currentThread() == clicker) {
					super.write(b, off, len);
				}
			}
		};
		System.setOut(new PrintStream(names, true));
		server.jmiId.doClick();
		server.jmiIp.doClick();
		server.jmiPort.doClick();
		server.jmiIpBak.doClick();
		server.jmiPortBak.doClick();
		server.jmiTime.doClick();
		server.jmiEcuTime.doClick();
		server.jmiLogFlash.doClick();
		server.jmiReboot.doClick();
		server.jmiBind.doClick();
		server.jmiUnBind.doClick();
		server.jmiCall.doClick();
		server.jmiSimId.doClick();
		server.jmiAbout.doClick();
		String expected = "";
		for (String name : new String[] { "Id", "Ip", "Port", "IpBak", "PortBak", "Time", "EcuTime",
				"LogFlash", "Reboot", "Bind", "UnBind", "Call", "Simid", "About" }) {
			expected += name + System.lineSeparator();
		}
		// Each item prints its name on its own line, in click order.
		assertEquals(expected, names.toString());
	}
}
