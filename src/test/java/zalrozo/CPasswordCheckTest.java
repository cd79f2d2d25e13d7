/*
 * Tests CPasswordCheck against a local UDP server thread that answers every request with whatever
 * text the test has placed in reply. Each test writes a config line of the form host,port,UDP to a
 * temporary file, hands it to initCardService, then checks the integer codes that checkPwd
 * returns. The test thread and the server thread share the server and replier sockets and the
 * reply and received strings. A test can swap replier so that answers come from a different port.
 */
package zalrozo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CPasswordCheckTest{

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DatagramSocket server;
	private DatagramSocket replier;
	/**
	 * Both fields are volatile because the test thread writes reply and the server thread reads
	 * it, while received travels the opposite way.
	 */
	private volatile String reply;
	private volatile String received;

	// 写入带BOM的配置文件，再初始化
	private IPasswordCheck init(String config) throws Exception {
		// U+FEFF becomes the three-byte UTF-8 byte order mark once initRaw encodes the content.
		return initRaw("\uFEFF" + config);
	}

	// 原样写入配置文件，再初始化
	private IPasswordCheck initRaw(String content) throws Exception {
		File file = tmp.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		IPasswordCheck check = new CPasswordCheck();
		check.initCardService(file);
		return check;
	}

	// 本机UDP服务器：每个请求由replier应答一次reply
	private String startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the returned config line carries the port
		// actually bound.
		server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// By default replies leave from the same socket and port the client sent to.
		replier = server;
		// The loop ends only when close() shuts the socket, because receive then throws and the
		// exception is swallowed.
		new Thread(() -> {
			try{
				byte[] buf = new byte[1024];
				while(true){
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					server.receive(packet);
					received = new String(buf, 0, packet.getLength());
					// The reply is read per request, so a test must set it before calling
					// checkPwd.
					byte[] sndBuf = reply.getBytes();
					replier.send(new DatagramPacket(sndBuf, sndBuf.length, packet.getSocketAddress()));
				}
			}catch(Exception e){
			}
		}).start();
		return "127.0.0.1," + server.getLocalPort() + ",UDP";
	}

	@After
	public void close(){
		if(server != null){
			server.close();
			replier.close();
		}
	}

	@Test
	public void repliesGiveTheirCodes() throws Exception {
		IPasswordCheck check = init(startServer());
		String[] replies = {"database timeout", "accur error", "no this user", "password error", "pass",
				"username has been locked", "username has stop use", "username no bind card SN",
				"username bind card SN error", "something else"};
		// Codes pair with replies by index, and any unlisted text such as "something else" expects
		// 6.
		int[] codes = {-3, -2, -1, 0, 1, 2, 3, 4, 5, 6};
		for(int i = 0; i < replies.length; i++){
			reply = replies[i];
			assertEquals(replies[i], codes[i], check.checkPwd("tom", "secret"));
		}
		// Only the last request is kept, and it is the user and password joined by a comma.
		assertEquals("tom,secret", received);
	}

	@Test
	public void replyFromOtherPortGivesSix() throws Exception {
		IPasswordCheck check = init(startServer());
		// This is set after startServer, so a "pass" answer arrives from another port and is still
		// expected to give 6.
		replier = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		reply = "pass";
		assertEquals(6, check.checkPwd("tom", "secret"));
	}

	@Test
	public void configWithoutBomWithLineEnd() throws Exception {
		// With no BOM and a trailing CRLF, the config must still give 1 for "pass".
		IPasswordCheck check = initRaw(startServer() + "\r\n");
		reply = "pass";
		assertEquals(1, check.checkPwd("tom", "secret"));
	}

	@Test
	public void configErrors() throws Exception {
		// An empty file, a TCP protocol or a missing protocol field each expect -4, and port 0
		// expects -5.
		assertEquals(-4, initRaw("").checkPwd("tom", "secret"));
		assertEquals(-4, init("127.0.0.1,1,TCP").checkPwd("tom", "secret"));
		assertEquals(-5, init("127.0.0.1,0,UDP").checkPwd("tom", "secret"));
		assertEquals(-4, init("127.0.0.1,1").checkPwd("tom", "secret"));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingConfigThrows() throws Exception {
		new CPasswordCheck().initCardService(new File(tmp.getRoot(), "none.cfg"));
	}
}
