/*
 * Sends one text message per call to a print server over a new TCP connection, encoded as IBM852.
 * The host and port are static and read from configuration when the class loads. Every constructor
 * that takes a host overwrites the shared static host, so later sendToPrint calls from any caller
 * go there.
 */
package rs.nom.dev.ugo.print;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JOptionPane;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.util.Language;

public class UgoPrintClient {
	
	/**
	 * Static and shared: any constructor given a host replaces this value for every later
	 * sendToPrint call.
	 */
	public static String SERVER_ADDR = UgoConfig.read("print_client.pos_host");
	public static int SERVER_PORT= UgoConfig.readInt("print_client.pos_tcpport");

	/**
	 * Sets the shared host first, then sends at once to that host on SERVER_PORT.
	 */
	public UgoPrintClient(String host, String msg){
		this(host);
		sendToPrint(msg);
	}

	public UgoPrintClient(){
		this(SERVER_ADDR);
	}
	
	public UgoPrintClient(String host){
		SERVER_ADDR = host;
	}

	public static void sendToPrint(String msg) {
		print(msg, SERVER_ADDR, SERVER_PORT);
	}
	
	
	/**
	 * Nothing is read back. A SocketException, which includes a refused connection, is logged and
	 * shown in a dialog. Other IO failures are only printed.
	 */
	public static void print(String msg, String host, int port) {
		Socket clientSocket = null;
	    BufferedWriter out = null;
		try {
			clientSocket = new Socket(host, port);
			clientSocket.setSoTimeout(2000);
			out = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream(), "IBM852"));
			out.write(msg);
			out.close();
	        clientSocket.close();
	} catch (SocketException se) {
    	System.out.println("Socket exception: " + se.getMessage() + " " + host + ":" + port);
		JOptionPane.showMessageDialog(null, Language.get("Nema printera!"), "SocketException", JOptionPane.ERROR_MESSAGE);
	} catch (IOException ex) {
    	ex.printStackTrace();
		} finally {
			try {
				if (clientSocket != null) clientSocket.close(); // also when the write failed
			} catch (IOException e) {
			}
		}
	}
}
