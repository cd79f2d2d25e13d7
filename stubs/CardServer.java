// Stand-in for the card server that CPasswordCheck asks over UDP: java stubs/CardServer.java PORT USERS_FILE
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CardServer{

	public static void main(String[] args) throws Exception {
		// 用户文件每行：user,password[,reply]
		Map<String, String[]> users = new HashMap<>();
		for(String line : Files.readAllLines(Paths.get(args[1]))){
			String[] fields = line.split(",");
			users.put(fields[0], fields);
		}
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress());
		byte[] rcvBuf = new byte[1024];
		while(true){
			DatagramPacket rcvPacket = new DatagramPacket(rcvBuf, rcvBuf.length);
			socket.receive(rcvPacket);
			String[] request = new String(rcvBuf, 0, rcvPacket.getLength()).split(",", 2);
			String[] user = users.get(request[0]);
			String reply;
			if(request.length < 2)
				reply = "accur error";
			else if(user == null)
				reply = "no this user";
			else if(!user[1].equals(request[1]))
				reply = "password error";
			else if(user.length > 2)
				reply = user[2];
			else
				reply = "pass";
			byte[] sndBuf = reply.getBytes();
			socket.send(new DatagramPacket(sndBuf, sndBuf.length, rcvPacket.getSocketAddress()));
		}
	}
}
