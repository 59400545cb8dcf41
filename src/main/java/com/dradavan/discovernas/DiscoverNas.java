package com.dradavan.discovernas;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DiscoverNas {
	
	public static void main(String[] args) {
		
		int port = 12039;
		String group = "224.0.0.1";
		
		List<NetworkInterface> validnic;
		List<String> validDeviceHostname = new ArrayList<String>();
		List<String> validDeviceAddress = new ArrayList<String>(); 
		
		validnic = GetValidInterface();
		
		try {
			// Throwing here jumps to the outer catch, so the lists stay empty and the no-device
			// warning below is still shown.
			if (validnic.size()==0) throw new SocketException("No network interfaces were found to support MultiCast");
						
			// A card that fails is skipped; the others are still asked
			for (NetworkInterface nic:validnic) try {
				
				// Each card gets its own socket on the same port, and is bound to that card so the
				// query leaves through it.
				MulticastSocket S = new MulticastSocket(port);
				S.setNetworkInterface(nic);
				S.joinGroup(InetAddress.getByName(group));
			
				byte[] buf = new byte[1024];
				String sendstring = "get_lan_env::";
				byte[] sendbuf = sendstring.getBytes();
				
				DatagramPacket pack = new DatagramPacket(buf,buf.length);
				DatagramPacket Sendpack = new DatagramPacket(sendbuf,sendbuf.length,InetAddress.getByName(group),port);
								
				// With a 2000 ms timeout, each card keeps listening until no packet has arrived
				// for two seconds.
				S.setSoTimeout(2000);
				S.send(Sendpack);
							
				byte SignalStr[] = {'I','M','_','1','2','0','3','_','N','A','S','_','P','l','a','t','f','o','r','m','#'};
				byte TargetHost[] = new byte[24];
				byte TargetAddress[] = new byte[16];
				boolean backstatus = false;
				boolean timeoutflag = false;
				
				// Collect replies until the receive times out
				do {
	                 try {
	                	 S.receive(pack);
	                	 	                	 
	                	 // Only the leading signature-length bytes of the reply are compared with
	                	 // SignalStr.
	                	 byte tmpSignal[] = Arrays.copyOf(pack.getData(), SignalStr.length);
	                	 // A reply must carry at least 0x4b (75) bytes to hold both fields read
	                	 // below.
	                	 if (pack.getLength() >= 0x4b && Arrays.equals(SignalStr, tmpSignal)) {
	                		 // To Get Name
	                		 TargetHost = Arrays.copyOfRange(pack.getData(), 0x24,0x3b);
	                		 // The host name is taken from bytes 36 to 58 and the address from
	                		 // bytes 60 to 75, a 16-byte field wide enough for a dotted IPv4
	                		 // string.
	                		 TargetAddress = Arrays.copyOfRange(pack.getData(),0x3c,0x4c);
	                		 
	                		 String TargetHoststr = new String(TargetHost);
	                		 String TargetAddressstr = new String(TargetAddress);
	                		 
	                		 // trim drops the zero bytes and spaces that pad the fixed-width
	                		 // fields; adding to both lists together keeps index i pointing at the
	                		 // same device in each.
	                		 validDeviceHostname.add(TargetHoststr.trim());
	                		 validDeviceAddress.add(TargetAddressstr.trim());
	                	 }
	                 } catch (SocketTimeoutException e) {
	                	 timeoutflag = true;
	                	 break;
	                 }
	             } while (!backstatus);
						
				S.leaveGroup(InetAddress.getByName(group));			
				S.close();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}catch (IOException ioex) {
			ioex.printStackTrace();
		}
		
		if (!(validDeviceHostname.size()>0)) {
			System.out.println("Can't Valid Device");
			JOptionPane.showMessageDialog(null,"Can't Find Valid Device !!","Warning",JOptionPane.WARNING_MESSAGE);
		} else if (validDeviceHostname.size()==1) {
			try {
				URI uri = new URI("http://"+ validDeviceAddress.get(0));
				Desktop desktop = Desktop.getDesktop();
				desktop.browse(uri);
			} catch (MalformedURLException e) {
		        e.printStackTrace();
		    } catch (URISyntaxException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		} else {
			 DiscoverUI MyUI = new DiscoverUI();
			 
			 List<JButton> btnDevList = new ArrayList<JButton>();
			 System.out.println("Size:"+validDeviceHostname.size());
			 System.out.println();
			 
			 for (int i=0;i<validDeviceHostname.size();i++) {
				 System.out.println("Array Hostname:"+validDeviceHostname.get(i));
				 System.out.println("Array IPAddr:"+validDeviceAddress.get(i));
						 
				 // The button text "hostname: address" is the format mouseClicked parses.
				 btnDevList.add(new JButton(validDeviceHostname.get(i)+": "+validDeviceAddress.get(i)));
				 btnDevList.get(i).setFont(MyUI.GetMyFont());
				 btnDevList.get(i).setPreferredSize(new Dimension(300,30));
				 btnDevList.get(i).addMouseListener(btnListener);
				 MyUI.add(btnDevList.get(i));	 
			 }
			 // The frame is already visible, so validate is needed to lay out the buttons added
			 // after construction.
			 MyUI.validate();
		}
 	}
	
	private static MouseListener btnListener = new MouseListener() {
			
		@Override
		public void mouseClicked(MouseEvent e) {
			// Open the device address shown after "name: " in the browser
			 if (e.getButton()==MouseEvent.BUTTON1) {
				// Only left clicks act; the other handlers are empty.
				JButton btnDev = (JButton)e.getSource();
				String url = btnDev.getText();
				url = url.substring(url.indexOf(':')+2);
				try {
					URI uri = new URI("http://"+ url);
					Desktop desktop = Desktop.getDesktop();
					desktop.browse(uri);
				} catch (MalformedURLException e1) {
				        e1.printStackTrace();
				    } catch (URISyntaxException e1) {
				        e1.printStackTrace();
				    } catch (IOException e2) {
				        e2.printStackTrace();
				    }
				}
			}
		
		@Override
		public void mouseEntered(MouseEvent e) {
			
		}
		@Override
		public void mouseExited(MouseEvent e) {
			
		}
		@Override
		public void mousePressed(MouseEvent e) {
			
		}
		@Override
		public void mouseReleased(MouseEvent e) {
		}		
	};
	
	/**
	 * Keeps cards that are not loopback, point-to-point or virtual, support multicast and have at
	 * least one address; an enumeration error is printed and whatever was gathered so far is
	 * returned.
	 */
	public static List<NetworkInterface> GetValidInterface() {
		List<NetworkInterface> nics = new ArrayList<NetworkInterface>();
		
		try {
		    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
		
		    while (en.hasMoreElements()) {
		    	// NIC Data
		    	NetworkInterface ni = en.nextElement();
		    	
		    	if (ni.isLoopback()) continue;
		    	if (ni.isPointToPoint()) continue;
		    	if (ni.isVirtual()) continue;
		    	if (!ni.supportsMulticast()) continue;
		    			    	
		    	Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();

		    	// Only the first address is printed.
		    	if (inetAddresses.hasMoreElements()) {
		    		nics.add(ni);
		    		System.out.println("NIC-Mach:"+ni.getDisplayName());
			        System.out.println("Address:"+ inetAddresses.nextElement().getHostAddress());
		        }
		    }
		} catch(IOException ioex) {
			ioex.printStackTrace();
		}
		return nics;
	}
}
