package com.melvinix.tables;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class TableGroup extends JPanel
{

	public int ID;

	public GroupPanel groupPanel;
	private static final long serialVersionUID = 1L;
	public List<Table> tablesArray = new ArrayList<Table>(); // the tables of this group
	public int selectedTable = -1; // Index of the selected table, -1 if none

	// Returns the index of the table at the given point, or -1 if there is none.
	// A hit table is passed to the table bar and ends the selection dialog.
	
	
	public int selectTable(int x, int y) {
		for (Table r : tablesArray) {
			AffineTransform tx = new AffineTransform(); // This will store the transformations for a shape.
			// Same translate-then-rotate order as draw, so the hit area matches the drawn shape
			// and the rotation is about the table center.
			tx.translate(r.x, r.y); // Translates rectangle to put its center in its position point.
			tx.rotate((r.angle * Math.PI) / 180); // Rotates the rectangle by its angle in degrees.
			// The first table in list order that contains the point is taken.
			if (tx.createTransformedShape(r.shape).contains(x, y)) { // Check to see if this rect contains the mouse
																		// click point.
				if (tablesArray.size() > selectedTable && selectedTable > -1) {
					tablesArray.get(selectedTable).selected = false;
					selectedTable = -1;
				}
				r.selected = true; // the hit table becomes the selected one (moved, changed or deleted by the toolbar)
				selectedTable = tablesArray.indexOf(r);
				groupPanel.populateTableBar(r);


				groupPanel.endEdit(r.ID);
				
				return tablesArray.indexOf(r);
			}
		}
		// Ako nismo kliknuli na sto, ponistavamo selekciju
		if (tablesArray.size() > selectedTable && selectedTable > -1) {
			tablesArray.get(selectedTable).selected = false;
			selectedTable = -1;

			groupPanel.populateTableBar(null);
		}
		return -1;
	};
	
	
	
	MovingAdapter ma = new MovingAdapter();

	// General table; CircuralTable and RectangularTable set its shape and type.
	public class Table {

		public int ID = 0;

		public static final int CIRCURAL_TABLE_TYPE = 0;
		public static final int RECTANGULAR_TABLE_TYPE = 1;

		public boolean selected = false;
		public boolean full = false;
		public boolean isNS = false;

		public int type;
		public Color color;
		public RectangularShape shape; // Rectangle is a sub class of RectangularShape
		public String name;
		public float x, y, angle;

		public Table() {
		}

		// Constructor
		public Table(Color color, String name, float x, float y, int ID, boolean full, boolean isNS) {
			this.color = color;
			this.name = name;
			this.x = x;
			this.y = y;
			this.angle = 0;
			this.ID = ID;
			this.full = full;
			this.isNS = isNS;
		}

		// Draws an individual table to the screen
		public void draw(Graphics2D g2d) {
			// Graphics2D.getTransform returns a copy, so these three are independent: tx gets the
			// rotation for the shape, tx2 stays unrotated for the name, and originalTransform
			// restores the graphics at the end.
			AffineTransform tx = g2d.getTransform(); // Creating a Translation object and storing the original graphics
														// transformations in it.
			AffineTransform tx2 = g2d.getTransform();
			AffineTransform originalTransform = g2d.getTransform();

			tx.translate(x, y); // Translates graphics object based on this rect's x and y values.
			tx.rotate((angle * Math.PI) / 180); // Rotates the rectangle by an angle degree.
			AffineTransform selectedTransform = (AffineTransform) tx.clone();

			if (selected) {
				g2d.setColor(Color.black);
				// The shape is centered on the origin, so this grows it by 10 pixels in each
				// dimension around the center: width 100 scales by 1.1 to 110, a 5 pixel ring per
				// side. A width or height of 0 would divide by zero, which addTable and
				// updateTable never let through.
				selectedTransform.scale((shape.getWidth() + 10) / shape.getWidth(),
						(shape.getHeight() + 10) / shape.getHeight());
				g2d.setTransform(selectedTransform);
				g2d.fill(shape);
			}

			if (full) {
				if (isNS) {
					g2d.setColor(Color.BLUE);
				} else {
					g2d.setColor(Color.RED);

				}
				// If the table is also selected, this scale compounds on the one above: width 100
				// gives a black ring of 110, then a colored ring of 121 drawn over it.
				selectedTransform.scale((shape.getWidth() + 10) / shape.getWidth(),
						(shape.getHeight() + 10) / shape.getHeight());
				g2d.setTransform(selectedTransform);
				g2d.fill(shape);
			}

			g2d.setColor(color);
			g2d.setTransform(tx);
			g2d.fill(shape); // Fills in the shape.

			g2d.setColor(Color.WHITE);

			// Get info on how to space the text
			FontMetrics fontMetrics = g2d.getFontMetrics();
			// Get boundries of where the string will be
			Rectangle2D stringBounds = fontMetrics.getStringBounds(name, g2d); // Define string bounds
			// The name uses the translated but unrotated transform, so it stays horizontal and
			// centered on the table point whatever the angle.
			tx = tx2;
			tx.translate(x, y);
			// Set new location
			g2d.setTransform(tx);
			g2d.drawString(name, -(int) (stringBounds.getWidth()) / 2, (int) (stringBounds.getHeight()) / 2); // Draw String
			g2d.setColor(Color.BLACK);
			// Restoring keeps the next table from inheriting this table's translation.
			g2d.setTransform(originalTransform); // Restores original transformation.
		}
	}

	public class CircuralTable extends Table {
		public CircuralTable(Color color, String name, float x, float y, float angle, float a, float b, int ID, boolean full, boolean isNS) {
			super(color, name, x, y, ID, full, isNS);
			// a and b are the full width and height. The half offset centers the shape on the
			// origin, so x and y are its center.
			shape = new Ellipse2D.Float(-a / 2, -b / 2, a, b);
			this.angle = angle;
			this.type = Table.CIRCURAL_TABLE_TYPE;
		}
	}

	public class RectangularTable extends Table {
		public RectangularTable(Color color, String name, float x, float y, float angle, float a, float b, int ID, boolean full, boolean isNS) {
			super(color, name, x, y, ID, full, isNS);
			shape = new Rectangle2D.Float(-a / 2, -b / 2, a, b); // Position it by the reference point center rather than top-left corner.
			this.angle = angle;

			this.type = Table.RECTANGULAR_TABLE_TYPE;
		}

		public RectangularTable(String string) {
			super();
		}
	}

	/**
	 * One MovingAdapter serves both listeners, so the drag sees the point saved by the press.
	 */
	public TableGroup(int ID) {
		
		this.ID = ID;
		addMouseMotionListener(ma);
		addMouseListener(ma);
		addMouseWheelListener(new ScaleHandler());
		this.setBackground(new Color(28,45,61));
		
		
		
		FlowLayout flowLayoutJPanel1 = new FlowLayout(FlowLayout.LEFT);
		setLayout(flowLayoutJPanel1);
		
		
		
		 GridLayout gl = new GridLayout(7, 1);
		 gl.setVgap(5);
		
		
	}

	// Dodavanje, izmena i brisanje stolova
	// ---------------------------------------------------------------------------
	public void addTable(String name, int width, int height, Color color) {
		// An empty name or a non-positive size adds nothing, but the panel still repaints.
		if (!(name.length() == 0) && width > 0 && height > 0) {
			// The new table is centered at 320, 240 with ID -1 and replaces any earlier selection.
			Table table = new RectangularTable(color, name, 320, 240, 0, width, height, -1, false, false);
			tablesArray.add(table);
			if (tablesArray.size() > selectedTable && selectedTable > -1) {
				tablesArray.get(selectedTable).selected = false;
			}
			table.selected = true;
			selectedTable = tablesArray.indexOf(table);
		}
		repaint(); // repaint to update
		System.out.println("kliknuo");
	}

	public void deleteTable() {
		if (tablesArray.size() > selectedTable && selectedTable > -1) {
			tablesArray.remove(selectedTable);
			// Removal shifts later indexes, so the selection is reset rather than kept.
			selectedTable = -1;
			repaint(); // repaint to update
		}
	}

	public void updateTable(String name, int width, int height, Color newColor, int angle) {
		if (!(name.length() == 0) && width > 0 && height > 0) {
			if (tablesArray.size() > selectedTable && selectedTable > -1) {
				// Integer division keeps the frame centered only to within a pixel: width 101
				// gives x from -50 to 51.
				tablesArray.get(selectedTable).shape.setFrame(-width / 2, -height / 2, width, height);
				tablesArray.get(selectedTable).name = name;
				tablesArray.get(selectedTable).color = newColor;
				tablesArray.get(selectedTable).angle = angle;
			}
		}
		repaint(); // repaint to update
	}
	// --------------------------------------------------------------------------

	// What will be drawn once you draw the canvas.
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;

		AffineTransform originalTransform = g2d.getTransform();
		// Draw all the table objects.
		for (Table r : tablesArray) {
			// List order is paint order, so later tables are drawn over earlier ones.
			r.draw(g2d);
		}
		g2d.setTransform(originalTransform); // Restores the original transform for the graphics object.

	}

	class MovingAdapter extends MouseAdapter {
		private int x;
		private int y;

		public void mousePressed(MouseEvent e) {
			x = e.getX(); // Saves the x and y location of the mouse to our adapter instance.
			y = e.getY();
			selectTable(x, y);
	
		}

		public void mouseReleased(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			repaint();
			
			
		}

		// If our mouse is being dragged (clicked and moved) at the time..
		public void mouseDragged(MouseEvent e) {
			// This is the delta since the last event, not since the press, because x and y advance
			// at the end of every drag.
			int dx = e.getX() - x; // Finding out by how much our mouse moved.
			int dy = e.getY() - y;
			for (Table r : tablesArray) {
				AffineTransform tx = new AffineTransform(); // This will store the transformations for a shape.
				tx.translate(r.x, r.y); // Translates rectangle to put its center in its position point.
				tx.rotate((r.angle * Math.PI) / 180); // Rotates the rectangle by its angle in degrees.
				tx.createTransformedShape(r.shape);

				// Only a selected table under the previous mouse point moves. The press selects
				// the table under that point, so a drag moves that table, and the break stops
				// after one.
				if (tx.createTransformedShape(r.shape).contains(x, y)) { // Check to see if this rect contains the mouse
																			// click point.
					if (r.selected) {
						r.x += dx; // If it does change the location of the shape by increments with respect to
									// our prior x, y positions.
						r.y += dy;
						repaint(); // Repaint then updates the UI given new coordinates
						break;
					}
				}

			}
			x += dx; // When mouse continues being dragged, will keep changing x, y coordinates.
			y += dy; // Allows for smoother moving.
		}
	}

	class ScaleHandler implements MouseWheelListener {

		@Override
		public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
			int mouseX = mouseWheelEvent.getX();
			int mouseY = mouseWheelEvent.getY();

			if (mouseWheelEvent.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				// Zooming is not implemented
			}

		}
	}

}
