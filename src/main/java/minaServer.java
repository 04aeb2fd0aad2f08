/*
 * Opens a Swing window whose menus start and stop a UDP echo listener on port 11300 and a TCP echo
 * listener on port 11200, each with LoggingFilter added to its filter chain. One listener serves
 * all the menu items and acts according to which item fired the event. The two start items are
 * toggles that treat a null acceptor field as stopped and relabel themselves. Stopping unbinds the
 * acceptor and clears the field, so the next start builds a new acceptor and config. The device
 * menu items only print their name, and Exit ends the JVM.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoAcceptorConfig;
import org.apache.mina.transport.socket.nio.DatagramAcceptor;
import org.apache.mina.transport.socket.nio.DatagramAcceptorConfig;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;

public class minaServer {

	JFrame frame = new JFrame("Server");

	JMenuBar menuBar = new JMenuBar();

	JMenu jmFile = new JMenu("File");
	JMenu jmGxgps = new JMenu("Gxgps");
	JMenu jmHelp = new JMenu("Help");

	JMenuItem jmiStartUdp = new JMenuItem("StartUdp");
	JMenuItem jmiStartTcp = new JMenuItem("StartTcp");
	JMenuItem jmiExit = new JMenuItem("Exit");

	JMenuItem jmiId = new JMenuItem("Config Id");
	JMenuItem jmiIp = new JMenuItem("Config Ip");
	JMenuItem jmiPort = new JMenuItem("Config port");
	JMenuItem jmiIpBak = new JMenuItem("Config Ip Bak");
	JMenuItem jmiPortBak = new JMenuItem("Config port Bak");
	JMenuItem jmiTime = new JMenuItem("config Time");
	JMenuItem jmiEcuTime = new JMenuItem("config EcuTime");
	JMenuItem jmiLogFlash = new JMenuItem("config LogFlash");
	JMenuItem jmiReboot = new JMenuItem("Reboot");
	JMenuItem jmiBind = new JMenuItem("Bind");
	JMenuItem jmiUnBind = new JMenuItem("UnBind");
	JMenuItem jmiCall = new JMenuItem("Call");
	JMenuItem jmiSimId = new JMenuItem("SimId");

	JMenuItem jmiAbout = new JMenuItem("About");
	/**
	 * Null means stopped and non-null means bound; the menu toggle reads these fields to choose
	 * between start and stop.
	 */
	IoAcceptor udpAcceptor ;
	IoAcceptor tcpAcceptor;
	/**
	 * Replaced together with its acceptor on each start.
	 */
	IoAcceptorConfig udpconfig;
	IoAcceptorConfig tcpconfig;
	
	public static void main(String args[]) throws IOException {
		// The constructor shows the window, and the program keeps running on the Swing event
		// thread after main returns.
		new minaServer();
	}

	/**
	 * Builds the menu window and wires every menu item to one listener.
	 */
	public minaServer() {
		minaServerListener listener=new minaServerListener();
		jmiStartUdp.addActionListener(listener);
		jmiStartTcp.addActionListener(listener);
		jmiExit.addActionListener(listener);
		jmiId.addActionListener(listener);
		jmiIp.addActionListener(listener);
		jmiPort.addActionListener(listener);
		jmiIpBak.addActionListener(listener);
		jmiPortBak.addActionListener(listener);
		jmiTime.addActionListener(listener);
		jmiEcuTime.addActionListener(listener);
		jmiLogFlash.addActionListener(listener);
		jmiReboot.addActionListener(listener);
		jmiBind.addActionListener(listener);
		jmiUnBind.addActionListener(listener);
		jmiCall.addActionListener(listener);
		jmiSimId.addActionListener(listener);
		jmiAbout.addActionListener(listener);
		jmFile.add(jmiStartUdp);
		jmFile.add(jmiStartTcp);
		jmFile.add(jmiExit);
		jmGxgps.add(jmiId);
		jmGxgps.add(jmiIp);
		jmGxgps.add(jmiPort);
		jmGxgps.add(jmiIpBak);
		jmGxgps.add(jmiPortBak);
		jmGxgps.add(jmiTime);
		jmGxgps.add(jmiEcuTime);
		jmGxgps.add(jmiLogFlash);
		jmGxgps.add(jmiReboot);
		jmGxgps.add(jmiBind);
		jmGxgps.add(jmiUnBind);
		jmGxgps.add(jmiCall);
		jmGxgps.add(jmiSimId);
		jmHelp.add(jmiAbout);
		menuBar.add(jmFile);
		menuBar.add(jmGxgps);
		menuBar.add(jmHelp);
		frame.setJMenuBar(menuBar);
		frame.setSize(400, 400);
		frame.setVisible(true);
		// Both transports start in the stopped state, so the first click on either start item
		// takes the start branch.
		udpAcceptor = null;
		tcpAcceptor = null;
		udpconfig = null;
		tcpconfig = null;
	}
	
	private class minaServerListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			Object obj=e.getSource();
			// Example: the first click with udpAcceptor null binds port 11300 and relabels the
			// item stopUdp. The second click unbinds it and relabels it startUdp.
			if(obj==jmiStartUdp){
				if(udpAcceptor == null) {
				System.out.println("startUdp");
				try {
					startUdp();
					jmiStartUdp.setText("stopUdp");
				}
				catch (IOException ioe) {
					System.out.println("ioe:" +  ioe.getMessage());
					// startUdp assigns the acceptor before bind, so if bind fails the field is
					// reset here, letting the next click try a fresh start instead of a stop.
					udpAcceptor=null;
				}

			}
				else {
					System.out.println("stopUdp");
					try {
						stopUdp();
						jmiStartUdp.setText("startUdp");
					}
					catch (IOException ioe) {
					System.out.println("ioe:" +  ioe.getMessage());						
				}
					// Cleared whether or not unbinding succeeded, so the next click always takes
					// the start branch.
					udpAcceptor=null;
				} 
			}
			else if(obj.equals(jmiStartTcp)){
				if(tcpAcceptor == null) {
					System.out.println("startTcp");
					try {
						startTcp();
						jmiStartTcp.setText("stopTcp");
					}
					catch (IOException ioe) {
						System.out.println("ioe:" +  ioe.getMessage());
						// startTcp assigns the field before binding, so a failed bind is undone
						// here, the same way as for UDP.
						tcpAcceptor=null;
					}

				}
					else {
						System.out.println("stopTcp");						
						try {
							stopTcp();
							jmiStartTcp.setText("startTcp");
						}
						catch (IOException ioe) {
							System.out.println("ioe:" +  ioe.getMessage());																		
						}
						// Cleared even when stopTcp throws, so the TCP item returns to start mode
						// on the next click.
						tcpAcceptor=null;
					}
			}
			else if(obj.equals(jmiExit)){
				System.out.println("Exit");
				// Ends the whole process at once, together with any listener still bound.
				Runtime.getRuntime().exit(0);
			}
			else if(obj.equals(jmiId)){
				// This item and every item after it only print a label; nothing is sent over
				// either listener.
				System.out.println("Id");
			}
			else if(obj.equals(jmiIp)){
				System.out.println("Ip");
			}	
			else if(obj.equals(jmiPort)){
				System.out.println("Port");
			}	
			else if(obj.equals(jmiIpBak)){
				System.out.println("IpBak");
			}	
			else if(obj.equals(jmiPortBak)){
				System.out.println("PortBak");
			}	
			else if(obj.equals(jmiTime)){
				System.out.println("Time");
			}	
			else if(obj.equals(jmiEcuTime)){
				System.out.println("EcuTime");
			}	
			else if(obj.equals(jmiLogFlash)){
				System.out.println("LogFlash");
			}																			
			else if(obj.equals(jmiReboot)){
				System.out.println("Reboot");
			}	
			else if(obj.equals(jmiBind)){
				System.out.println("Bind");
			}	
			else if(obj.equals(jmiUnBind)){
				System.out.println("UnBind");
			}	
			else if(obj.equals(jmiCall)){
				System.out.println("Call");
			}	
			else if(obj.equals(jmiSimId)){
				System.out.println("Simid");
			}	
			else if(obj.equals(jmiAbout)){
				System.out.println("About");
			}				
		}
		
	}
	
	/**
	 * Binds only when tcpAcceptor is null, so a second call while the listener is running does
	 * nothing.
	 */
	private void startTcp() throws IOException {

		// Create TCP/IP acceptor.
		if (tcpAcceptor == null) {
			tcpAcceptor = new SocketAcceptor();
			tcpconfig = new SocketAcceptorConfig();
			DefaultIoFilterChainBuilder chain = tcpconfig.getFilterChain();
			 // Added before bind, so every session accepted on this port passes through
			 // LoggingFilter on its way to EchoProtocolHandler.
			 chain.addLast( "logger", new LoggingFilter() );
			// Start communication.
			
			tcpAcceptor.bind(new InetSocketAddress(11200), new EchoProtocolHandler(), tcpconfig);
			System.out.println("listening on port " + 11200);
			
		}
	}

	/**
	 * Relies on tcpAcceptor being non-null; the listener calls it only from the running branch.
	 */
	private void stopTcp() throws IOException {
 		tcpAcceptor.unbindAll();
	}
	
	private void stopUdp() throws IOException {
 		udpAcceptor.unbindAll();
	}
	/**
	 * Binding the socket.
	 */
	public void startUdp() throws IOException {

		// Create UDP/IP acceptor.
		if (udpAcceptor == null) {
			// The acceptor is stored before binding, which is why the listener resets it when bind
			// throws.
			udpAcceptor = new DatagramAcceptor();
			udpconfig = new DatagramAcceptorConfig();
			DefaultIoFilterChainBuilder chain = udpconfig.getFilterChain();
			chain.addLast( "logger", new LoggingFilter() );
			// Uses port 11300, which differs from the TCP port 11200, with a fresh handler and the
			// config that carries the logging filter.
			udpAcceptor.bind(new InetSocketAddress(11300), new EchoProtocolHandler(), udpconfig);
			System.out.println("startUdp listening on port " + 11300);
		}
	}
}
