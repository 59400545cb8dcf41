/*
 * Builds the device-list window: a titled frame with a light-blue FlowLayout pane, a read-only
 * header field and a shared font that DiscoverNas applies to the device buttons it adds. The frame
 * is shown at the end of the constructor, and closing it exits the program.
 */
package com.dradavan.discovernas;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class DiscoverUI extends JFrame {

	JTextField InterLabel;
	
	Font myFont;
	
	int fontSize = 20;
	
	Color mycolor = new Color(0x9d,0xc6,0xd2);
	
	public DiscoverUI() {
		super("Discover Tool");
		
		myFont = new Font("Verdana",Font.BOLD | Font.ITALIC,16);
		setSize(320,400);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Container container = this.getContentPane();
		container.setBackground(mycolor);
		container.setLayout(new FlowLayout());
		
		// Made read-only so it acts as a heading 18 columns wide.
		InterLabel = new JTextField("Device List", 18);
		InterLabel.setEditable(false);
		InterLabel.setFont(myFont);
		InterLabel.setBackground(mycolor);
		
		container.add(InterLabel);
	
		setVisible(true);
	}
	public Font GetMyFont() {
		return myFont;
	}
}
