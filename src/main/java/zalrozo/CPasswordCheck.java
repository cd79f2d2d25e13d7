/*
 * Checks a username and password against a remote server over UDP. initCardService reads
 * "host,port,protocol" from a config file into the fields. checkPwd then sends "user,password" as
 * one datagram, waits for one reply and maps the reply text to an integer code. initCardService
 * must run first: with the default empty protocol checkPwd returns -4, and with port 0 it returns
 * -5, before sending anything.
 */
package zalrozo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class CPasswordCheck implements IPasswordCheck{

	private InetAddress serverIP;
	private int serverPort = 0;
	private String protocol = "";
	
	public int checkPwd(String strUserName, String strPassword)
			throws Exception {        
		DatagramSocket cli_socket = null;
        try{
        	// Starting at 6 means an empty reply, or one matching none of the known texts, returns
        	// 6.
        	int rtnCode = 6;
        	
        	if(!protocol.equals("UDP"))
        		return -4;
        	
    		cli_socket = new DatagramSocket();
    		
            String sndStr = new StringBuffer()
            .append(strUserName)
            .append(",")
            .append(strPassword)
            .toString();
    		byte[] sndBuf = sndStr.getBytes();
    		
    		if(serverPort == 0){
    			cli_socket.close();
    			return -5;
    		}
    		
    		DatagramPacket sndPacket = new DatagramPacket(sndBuf, sndBuf.length, serverIP, serverPort);
    		cli_socket.send(sndPacket);
    		    		
    		String rcvStr = "";
    		byte[] rcvBuf = new byte[1024];
    		DatagramPacket rcvPacket = new DatagramPacket(rcvBuf, rcvBuf.length);
    		
    		// A reply later than ten seconds raises SocketTimeoutException, an IOException, so the
    		// call returns -7.
    		cli_socket.setSoTimeout(10000);
    		
    		cli_socket.receive(rcvPacket);
    		cli_socket.close();
    		
    		if(rcvPacket.getLength() > 0){
    			// 只接受来自配置的服务器地址和端口的应答
    			InetAddress remoteIP = rcvPacket.getAddress();
    			int remotePort = rcvPacket.getPort();
    			// Replies from any other address or port return 6 without their text being read.
    			if(!remoteIP.equals(serverIP) || (remotePort != serverPort))
    				return 6;
    			
    			rcvStr =new String(rcvBuf, 0, rcvPacket.getLength());			
    			if(rcvStr.equals("database timeout"))
    				rtnCode = -3;
    			else if(rcvStr.equals("accur error"))
    				rtnCode = -2;
    			else if(rcvStr.equals("no this user"))
    				rtnCode = -1;
    			else if(rcvStr.equals("password error"))
    				rtnCode = 0;
    			else if(rcvStr.equals("pass"))
    				rtnCode = 1;
    			else if(rcvStr.equals("username has been locked"))
    				rtnCode = 2;
    			else if(rcvStr.equals("username has stop use"))
    				rtnCode = 3;
    			else if(rcvStr.equals("username no bind card SN"))
    				rtnCode = 4;
    			else if(rcvStr.equals("username bind card SN error"))
    				rtnCode = 5;
    		}
    		
    		return rtnCode;
    		
        }catch(SocketException se){
        	// SocketException is a subclass of IOException, so this clause must stay before the
        	// IOException one.
        	return -8;
    	}catch(IOException ie){
    		return -7;
    	}finally{
    		if(cli_socket != null)
    			cli_socket.close();
    	}
	}

	public void initCardService(File configFile) throws Exception {
        try{    			
			FileInputStream in = new FileInputStream(configFile);
			byte[] buf = new byte[1024];
			// A single read takes at most 1024 bytes and returns -1 on an empty file, which
			// Math.max below turns into an empty string.
			int len = in.read(buf);
			in.close();
			// 跳过文件开头的3字节UTF-8 BOM（若有）
			int start = (len >= 3 && buf[0] == (byte)0xEF && buf[1] == (byte)0xBB && buf[2] == (byte)0xBF) ? 3 : 0;
			String strTmp = new String(buf, start, Math.max(len, 0) - start, "UTF-8");
			String[] strs = strTmp.split(",");
			// With fewer than three fields the previous settings are kept.
			if(strs.length < 3)
				System.out.println("no server IP or PORT or protocol-type");
			else{
				serverIP = InetAddress.getByName(strs[0]);
				serverPort = Integer.parseInt(strs[1]);
				protocol = strs[2].trim();
			}
        }catch(Exception e){
        	System.out.println(e.getMessage());
			throw e;
        }
	}
}
