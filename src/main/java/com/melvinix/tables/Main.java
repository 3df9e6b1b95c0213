/*
 * Applet that adds a Toolbar and an initially empty GroupPanel and exposes the panel's text form
 * of all groups.
 */
package com.melvinix.tables;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;

import javax.swing.JApplet;

public class Main extends JApplet {

	GroupPanel tabsProductCategories;

	@Override
	public void init() {

		Toolbar tvb = new Toolbar(null);
		add(tvb);

		// An empty string yields no rows, so the panel starts with no tabs.
		tabsProductCategories = new GroupPanel("", tvb);
		tvb.groupPanel = tabsProductCategories;


		FlowLayout flowLayoutJPanel1 = new FlowLayout(FlowLayout.LEFT);
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		setLayout(flowLayoutJPanel1);
		add(tabsProductCategories);

		this.setSize(820, 640);

	}

	/**
	 * Returns every group and table in the SALA/STO row format.
	 */
	public String save() {
		return tabsProductCategories.saveStringToDB();
	}

}
