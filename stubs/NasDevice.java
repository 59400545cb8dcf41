// Stand-in NAS device: answers the discovery query of DiscoverNas as a NAS on the LAN does.
// java stubs/NasDevice.java HOSTNAME ADDRESS
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

public class NasDevice {

	public static void main(String[] args) throws Exception {
		int port = 12039;
		InetAddress group = InetAddress.getByName("224.0.0.1");
		MulticastSocket S = new MulticastSocket(port);
		S.joinGroup(new InetSocketAddress(group, port), null);

		// Signature at 0x00, hostname from 0x24, address from 0x3c, zero-padded
		byte[] answer = new byte[0x4c];
		Put(answer, 0x00, "IM_1203_NAS_Platform#");
		Put(answer, 0x24, args[0]);
		Put(answer, 0x3c, args[1]);
		System.out.println("Listening: " + args[0] + " " + args[1]);

		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket pack = new DatagramPacket(buf, buf.length);
			S.receive(pack);
			if (new String(buf, 0, pack.getLength()).equals("get_lan_env::"))
				S.send(new DatagramPacket(answer, answer.length, group, port));
		}
	}

	static void Put(byte[] answer, int at, String text) {
		byte[] bytes = text.getBytes();
		System.arraycopy(bytes, 0, answer, at, bytes.length);
	}
}
