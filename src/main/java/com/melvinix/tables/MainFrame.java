package com.melvinix.tables;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// Example host for the table-layout applet: no browser hosts applets, so this does the host's part.
// Closing the window prints the layout string that Main.save() returns.
public class MainFrame {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			Main applet = new Main();
			applet.init();

			JFrame frame = new JFrame("Sale i stolovi");
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					System.out.print(applet.save());
				}
			});
			frame.add(applet);
			frame.setSize(840, 680);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
