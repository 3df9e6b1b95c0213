/*
 * Runs a TCP print server that takes one client at a time and reads its lines as IBM852. Control
 * lines starting with "@@" become printer command bytes, and plain lines become text. The whole
 * job is buffered, then written to a serial or parallel port, or to a text file when the device is
 * VIRTUAL. The constructor turns configuration into comm-library constants and command byte
 * sequences, which encode and doPrint use later. Lines starting with "@@@S" are expanded by
 * special() from table and sale data when a Kasa is supplied. A static mutex makes port writes
 * from all instances take turns.
 */
package rs.nom.dev.ugo.print;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.ParallelPort;
import gnu.io.SerialPort;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.UgoConfiguration;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.Printer;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.services.DBConnectionPool;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Utils;

public class UgoPrintServer implements Runnable{

	/**
	 * These initializers read the global configuration, and the four-argument constructor then
	 * re-reads the device and encoding from the conf it is given.
	 */
	private UgoConfiguration conf = UgoConfig.getConfiguration();
	private String PRINTER_DEVICE = conf.read("print_server.pos_device"); 
	private String PRINTER_ENCODING = conf.read("print_server.printer_encoding");
	/**
	 * These hold library constants chosen in the constructor, not the raw configured numbers.
	 */
	private int baud_rate;
	private int data_bits;
	private int stop_bits;
	private String paritys;
	private int parity;
	
	/**
	 * Byte sequences parsed from configuration; encode skips any that stay null.
	 */
	byte[] ladica = null;
	byte[] sekac = null;
	byte[] velika = null;
	byte[] normalna = null;
	byte[] srednja = null;
	
	private Kasa kasa = null;
			
	/**
	 * Static, so port access is serialised across every server instance in the JVM.
	 */
	private static Object mutex = new Object();
	
	public UgoPrintServer() {
		this(UgoConfig.getConfiguration(), null);
	}

	public UgoPrintServer(UgoConfiguration conf) {
		this(conf, null);
	}
	
	public UgoPrintServer(Kasa k) {
		this(UgoConfig.getConfiguration(), k);
	}

	public UgoPrintServer(UgoConfiguration conf, Kasa k) {
		this.conf = conf;
		this.kasa = k;
		
		PRINTER_DEVICE = conf.read("print_server.pos_device");
		PRINTER_ENCODING = conf.read("print_server.printer_encoding");
		
		try {
			// parseInt throws on a missing or non-numeric value, which falls back to 9600.
			baud_rate = Integer.parseInt(conf.read("print_server.baud_rate"));
		} catch (Exception e){
			baud_rate = 9600;
		}
		
		try {
			data_bits = Integer.parseInt(conf.read("print_server.data_bits"));
			
			// Windows uses javax.comm constants and other systems use gnu.io. Any count other than
			// 5, 6 or 7 becomes 8 data bits.
			switch (data_bits){
			case 5:
				data_bits = Utils.isWindows() ? javax.comm.SerialPort.DATABITS_5 : SerialPort.DATABITS_5; 
				break;
			case 6:
				data_bits = Utils.isWindows() ? javax.comm.SerialPort.DATABITS_6 : SerialPort.DATABITS_6;
				break;
			case 7:
				data_bits = Utils.isWindows() ? javax.comm.SerialPort.DATABITS_7 : SerialPort.DATABITS_7;
				break;
			case 8:
			default:
				data_bits = Utils.isWindows() ? javax.comm.SerialPort.DATABITS_8 : SerialPort.DATABITS_8;
			}
			
		} catch (Exception e){
			
			data_bits = Utils.isWindows() ? javax.comm.SerialPort.DATABITS_8 : SerialPort.DATABITS_8;
		}

		try {
			stop_bits = Integer.parseInt(conf.read("print_server.stop_bits"));
			
			switch (stop_bits){
			case 2:
				stop_bits = Utils.isWindows() ? javax.comm.SerialPort.STOPBITS_2 : SerialPort.STOPBITS_2; 
				break;
			// A configured "15" stands for 1.5 stop bits; any other number gives 1.
			case 15:
				stop_bits = Utils.isWindows() ? javax.comm.SerialPort.STOPBITS_1_5 : SerialPort.STOPBITS_1_5;
				break;
			case 1:
			default:
				stop_bits = Utils.isWindows() ? javax.comm.SerialPort.STOPBITS_1 : SerialPort.STOPBITS_1;
			}
			
		} catch (Exception e){
			
			stop_bits = Utils.isWindows() ? javax.comm.SerialPort.STOPBITS_1 : SerialPort.STOPBITS_1;
		}

		try {
			paritys = conf.read("print_server.parity");
			// Only the first letter counts, so "Even" gives even parity. A null or empty value
			// throws, and the catch selects no parity.
			switch (paritys.toLowerCase().charAt(0)){
			case 'o':
				parity = Utils.isWindows() ? javax.comm.SerialPort.PARITY_ODD : SerialPort.PARITY_ODD;
				break;
			case 'e':
				parity = Utils.isWindows() ? javax.comm.SerialPort.PARITY_EVEN : SerialPort.PARITY_EVEN;
				break;
			case 'n':
			default:
				parity = Utils.isWindows() ? javax.comm.SerialPort.PARITY_NONE : SerialPort.PARITY_NONE;
			}
			
		} catch (Exception e){
			parity = Utils.isWindows() ? javax.comm.SerialPort.PARITY_NONE : SerialPort.PARITY_NONE;
		}
		
		if (PRINTER_ENCODING == null || "".equals(PRINTER_ENCODING)) PRINTER_ENCODING = "UTF-8"; 

		ladica = parseBytes(conf.read("print_server.ladica"));
		sekac = parseBytes(conf.read("print_server.sekac"));
		velika = parseBytes(conf.read("print_server.velika_slova"));
		normalna = parseBytes(conf.read("print_server.normalna_slova"));
		srednja = parseBytes(conf.read("print.server.srednja_slova"));
	}
	
	/**
	 * Splits the text on single spaces and casts each token, read as a decimal, to a byte, so "27
	 * 64" gives {27, 64} and 255 wraps to -1. Any non-numeric token makes the whole result null.
	 */
	private byte[] parseBytes(String t){
		if (t==null) return null;
		byte[] ret = null;
		String[] tt = null;
		if (Utils.exists(t)) tt = (t+" ").split(" ");
		if (tt!=null){
			ret = new byte[tt.length];
			int i=0;
			for (String s: tt){
				if (Utils.exists(s)) {
					try {
						ret[i++] = (byte) Integer.parseInt(s);
					} catch (NumberFormatException e) {
							e.printStackTrace();
							return null;
					}
				}
			}
		}
		return ret;
	}
	
	private String special(String s){
		if (kasa!=null){
			//TODO: napraviti lib wrapper
			if (s.contains("SNS")){
				// @@@SNS:"+index+","+id_worker
				String[] tmp = s.substring(6).split(",");
				// The six-character prefix is cut off and the rest is split on commas; exactly two
				// fields are required.
				if (tmp.length!=2) return "";
				UTable tab = Kasa.allTables.get(new Integer(Utils.atoi(tmp[0])));
				User u = User.findById(new Integer(Utils.atoi(tmp[1])));
				if (tab==null || u==null) return "";
				HashMap<Integer, List<String[]>> mapa = tab.makeOrderMap(true, 0);
				if (mapa==null) return "";
	        	Iterator iter = mapa.entrySet().iterator();
	        	// Only the first entry of the order map is turned into text.
	        	if (iter.hasNext()){
					Map.Entry pairs = (Map.Entry)iter.next();
					List<String[]> lista = (List<String[]>) pairs.getValue();
					Printer printer = Printer.findById(pairs.getKey());
					return AsciiDocMaker.makeOrderCook(tab.model.getString("name"), lista, u.getString("full_name"), UgoConfig.readBoolGlobal("order.ukupno"), false, printer)[0];
	        	}
			}
			if (s.contains("SNN")){
				// @@@SNN~"+index+"~"+id_worker+"~"+item+"^"+item+"^"+item.....
				String[] tmp = s.split("~");
				// Fields split on "~" are the table index, the worker id and the items. Items are
				// separated by '^' and each has the form "id,quantity[,base64 comment]".
				if (tmp.length<4) return "";
				UTable tab = Kasa.allTables.get(new Integer(Utils.atoi(tmp[1])));
				User u = User.findById(new Integer(Utils.atoi(tmp[2])));
				if (tab==null || u==null) return "";
				String[] items = tmp[3].split("[\\^]");
				SaleItem tmpSI = null;
				for (String tmpI: items){
					String[] ttmp = tmpI.split(",");
					// An item "12,2" orders product 12 with quantity 2. Its missing third field
					// throws inside the try, so no comment is set. A bad id or quantity escapes to
					// run's catch, which stops reading from that client.
					tmpSI = tab.placeOrder(Integer.parseInt(ttmp[0]), new BigDecimal(ttmp[1]), true);
					try{
						String decodedComment = new String(Base64.decodeBase64(ttmp[2]), "UTF-8");
						if (!decodedComment.trim().equals("")){
							tmpSI.setString("comment", decodedComment);
							tmpSI.saveIt();
						}
					} catch (Exception e){
						// the comment is optional
					}
				}
				HashMap<Integer, List<String[]>> mapa = tab.makeOrderMap(false, null);
				if (mapa==null) return "";
	        	Iterator iter = mapa.entrySet().iterator();
	        	// Each map key is a printer id. Every printer found gets its own ticket, sent on a
	        	// separate thread so the slow network writes do not block this loop.
	        	while (iter.hasNext()){
					Map.Entry pairs = (Map.Entry)iter.next();
					List<String[]> lista = (List<String[]>) pairs.getValue();
					Printer printer = Printer.findById(pairs.getKey());
					if (printer == null) continue; // items without a kitchen printer
					String text = AsciiDocMaker.makeOrderCook(tab.model.getString("name"), lista, u.getString("full_name"), UgoConfig.readBoolGlobal("order.ukupno"), true, true, printer)[0];
					Printer p = Printer.findById(pairs.getKey());
					if (p!=null){
						final String ip = p.getString("ip");
						final Integer port = p.getInteger("port");
						new Thread(new Runnable(){
		                    @Override
		                    public void run() {
		                    	UgoPrintClient.print(text, ip, port);
		                    }
		                }).start();
					}
	        	}
			}
			if (s.contains("SIR")){
				// @@@SIR:"+index+","+id_worker
				String[] tmp = s.substring(6).split(",");
				if (tmp.length!=2) return "";
				UTable tab = Kasa.allTables.get(new Integer(Utils.atoi(tmp[0])));
				User u = User.findById(new Integer(Utils.atoi(tmp[1])));
				if (tab==null || u==null) return "";
				// The order is reloaded before the emptiness check, so the sale uses current data.
				tab.reloadOrder();
				if (tab.order.orders.isEmpty()) return "";
				long sellId = Sale.sell(tab.order, PaymentType.ID_CASH, null, u, null, null, null);
				// A negative id is treated by its absolute value, and zero means no sale was made,
				// giving "".
				if (sellId<0) sellId = -sellId;
				if (sellId>0){
					tab.reloadOrder();
					kasa.notifyObservers(tab);
					return AsciiDocMaker.getCheckString(sellId, false);
				}
			}
		}
		return "";
	}
	
	private void encode(ByteArrayOutputStream bs, String s) throws Exception{
		String ret = "";
		if (s.contains("H1") && velika!=null){
			bs.write(velika);
		}
		if (s.contains("H2") && srednja!=null){
			bs.write(srednja);
		}
		if (s.contains("N") && normalna!=null){
			bs.write(normalna);
		}
		if (s.contains("L")) ret += "========================================\n";
		if (s.contains("C") && sekac!=null) bs.write(sekac);
		if (s.contains("O") && ladica!=null) 
			bs.write(ladica);

		bs.write(ret.getBytes());
	}	
	
	
	/**
	 * In VIRTUAL mode the job goes to printer_output.txt, replaced on every call, and the port is
	 * never touched.
	 */
	public void doPrint(byte[] data) {
		
		OutputStream out;
		try {

	       if ("VIRTUAL".equals(PRINTER_DEVICE)) {
	    	   
	    	   // Write to a text file named printer_output.txt
	    	   if (!UgoConfig.readBool("demo_mode")) {
	    		     // Create file 
		    		Writer out1 = new BufferedWriter(new OutputStreamWriter(
		    		          new FileOutputStream(new File("printer_output.txt")), "UTF8"));
		    		out1.append(new String(data));
		    		out1.append("\r\n----------\r\n");
		    		
		    		out1.flush();
		    		
		    		out1.close();
		    		String output = new String(data, "UTF-8");
		    		System.out.println("---- NOVA STAMPA ----\n"+output+"\n---- KRAJ STAMPE ----");
	    	   }

	    	   return; 
	       }
	
		}catch (Exception ex) {
			System.err.println( ex.getMessage());
		}
		
		// Owning the mutex before opening the port keeps two jobs from interleaving their bytes.
		synchronized (mutex) { // only one print job uses the port at a time
			try {
				if (!Utils.isWindows()){
			        // An unknown device name throws here and is printed by the outer catch. A port
			        // already owned drops the job with a message and no retry.
			        CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(PRINTER_DEVICE);
			        if (portIdentifier.isCurrentlyOwned()) {
			            System.out.println("Error: Port is currently in use");
			        } else {
			            // Waits up to 2000 ms to get ownership of the port.
			            CommPort commPort = portIdentifier.open("UgoPrintServer", 2000);
			            try { // the port is released even when a write fails

			            if (commPort instanceof SerialPort) {
			                SerialPort serialPort = (SerialPort) commPort;
			                serialPort.setSerialPortParams(baud_rate, data_bits, stop_bits, parity);
			                serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			                out = serialPort.getOutputStream();
			                out.write(data);
			                out.flush();
			                out.close();
			            } else if (commPort instanceof ParallelPort) {
				                ParallelPort pport = (ParallelPort) commPort;
				                out = pport.getOutputStream();
				                out.write(data);
				                out.flush();
				                out.close();
			            }
			            } finally {
			                commPort.close();
			            }
			        }
				}else{
			        // Same sequence as above, using the javax.comm classes used on Windows.
			        javax.comm.CommPortIdentifier portIdentifier = javax.comm.CommPortIdentifier.getPortIdentifier(PRINTER_DEVICE);
			        if (portIdentifier.isCurrentlyOwned()) {
			            System.out.println("Error: Port is currently in use");
			        } else {
			            javax.comm.CommPort commPort = portIdentifier.open("UgoPrintServer", 2000);
			            try { // the port is released even when a write fails

			            if (commPort instanceof javax.comm.SerialPort) {
			                javax.comm.SerialPort serialPort = (javax.comm.SerialPort) commPort;
			                serialPort.setSerialPortParams(baud_rate, data_bits, stop_bits, parity);
			                serialPort.setFlowControlMode(javax.comm.SerialPort.FLOWCONTROL_NONE);
			                out = serialPort.getOutputStream();
			                out.write(data);
			                out.flush();
			                out.close();
			            } else if (commPort instanceof javax.comm.ParallelPort) {
				                javax.comm.ParallelPort pport = (javax.comm.ParallelPort) commPort;
				                out = pport.getOutputStream();
				                out.write(data);
				                out.flush();
				                out.close();
			            }
			            } finally {
			                commPort.close();
			            }
			        }
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	
	}

	/**
	 * Replaces C and c with acute or caron, D and d with stroke, and Z, z, S, s with caron by
	 * their plain ASCII letters. run uses it for printers that do not print Latin-2.
	 */
	String decompose(String s){
		s = s.replace('\u0106', 'C');
		s = s.replace('\u0107', 'c');
		s = s.replace('\u010C', 'C');
		s = s.replace('\u010D', 'c');
		s = s.replace('\u0110', 'D');
		s = s.replace('\u0111', 'd');
		s = s.replace('\u017D', 'Z');
		s = s.replace('\u017E', 'z');
		s = s.replace('\u0160', 'S');
		s = s.replace('\u0161', 's');
		return s;
	}
	
    @Override
    public void run() {
    	// The database is opened on this thread only when a Kasa is present, since special()
    	// queries models. A failure ends the JVM.
    	if (kasa!=null){
			try{
				Base.open(DBConnectionPool.INSTANCE.connectionPool);
			}catch (Exception ex){
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Database connection error: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
		}
		ServerSocket serverSocket = null;
		try {
			// If binding fails, serverSocket stays null, the loop below never runs, and run
			// returns.
			serverSocket = new ServerSocket(conf.readInt("print_server.pos_tcpport"));
		} catch (IOException ex) {
			Logger.getLogger(UgoPrintServer.class.getName()).log(Level.SEVERE, null, ex);
		}

		// A single buffer serves all clients and is reset before each new job.
		ByteArrayOutputStream byo = new ByteArrayOutputStream();
			
		while (serverSocket!=null){
			Socket clientSocket = null;
			try {
				clientSocket = serverSocket.accept();
				System.out.println("Accepted connection from client: "+clientSocket.getInetAddress());
			} catch (IOException ex) {
				Logger.getLogger(UgoPrintServer.class.getName()).log(Level.SEVERE, null, ex);
				continue; // no client: wait for the next one
			}
			byo.reset();
			BufferedReader in = null;
			BufferedWriter out = null;
			try {
				in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), Charset.forName("IBM852")));
				out = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
			} catch (IOException ex) {
				Logger.getLogger(UgoPrintServer.class.getName()).log(Level.SEVERE, null, ex);
			}
			try { 
				String s;
				// Reads until the client closes its side.
				while ((s = in.readLine()) != null && clientSocket.isConnected()) {
					if (s.startsWith("@@@S")){
						// The expanded text replaces the reader, so the client's remaining lines
						// are ignored and the text's lines are processed instead. The command line
						// itself still falls into the "@@" branch below.
						String text = special(s);
						in = new BufferedReader(new StringReader(text));
					}
					if (s.startsWith("@@")){
						encode(byo,s);
					} else {
						if (!UgoConfig.readBool("printer.prints_latin2")){
							s = decompose(s);
						}
						byo.write(s.getBytes(Charset.forName("IBM852")));
						// Each text line ends with a single line feed.
						byo.write((char) 0x000A);
					}
				}
			} catch (Exception ex) {
				Logger.getLogger(UgoPrintServer.class.getName()).log(Level.SEVERE, null, ex);
			}
			
			// The buffer is decoded and re-encoded as IBM852 before printing.
			String tmp = new String(byo.toByteArray(), Charset.forName("IBM852"));
			try {
				if (UgoConfig.readBool("printer.prints_latin2")){
					// When Latin-2 printing is on, this fixed command sequence is sent as its own
					// job before the text.
					doPrint(Utils.hexStringToByteArray("1B7412"));
				}
				doPrint(tmp.getBytes("IBM852"));
			} catch (Exception exx) {
				exx.printStackTrace();
			}
			
	    	System.out.println("Closing connection with client: "+clientSocket.getInetAddress());
			try {
				// Closing the reader only closes the current one, which may be the StringReader,
				// so the socket close is what releases the client connection.
				out.close();
				in.close();
				clientSocket.close();
			} catch (IOException ex) {
				Logger.getLogger(UgoPrintServer.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	
}
