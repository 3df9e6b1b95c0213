/*
 * Drives the table layout editor through its own text fields and buttons: it builds two rooms with
 * three tables, moves and turns one table with mouse events and the edit button, then checks the
 * exact text save returns and that GroupPanel reads that text back into the same rooms and tables.
 * Fields are found by the text of their label and buttons by their caption, searching main's
 * component tree depth first.
 */
package com.melvinix.tables;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class MainTest {

    private Main main;

    @Test
    public void editedLayoutIsSavedAndReadBack() {
        main = new Main();
        // init has to run first, since every lookup below searches main's components.
        main.init();

        field("Ime Sale: ").setText("Terasa");
        // Each Dodaj salu adds a room named from the field; the tables added after it land in that
        // room, as the saved lines show.
        button("Dodaj salu").doClick();
        addTable("T1", "80", "60");
        addTable("T2", "100", "50");
        field("Ime Sale: ").setText("Bar");
        button("Dodaj salu").doClick();
        addTable("B1", "70", "70");

        // in the first room a press on T1 (new tables sit at 320,240) selects it, a drag moves it, the toolbar turns it
        main.tabsProductCategories.setSelectedIndex(0);
        TableGroup terasa = (TableGroup) main.tabsProductCategories.getComponentAt(0);
        // Coordinates are relative to the room panel; the press at 320,240 hits T1 and the drag to
        // 400,300 moves it, which its STO line records.
        terasa.dispatchEvent(new MouseEvent(terasa, MouseEvent.MOUSE_PRESSED, 0, 0, 320, 240, 1, false));
        terasa.dispatchEvent(new MouseEvent(terasa, MouseEvent.MOUSE_DRAGGED, 0, 0, 400, 300, 1, false));
        // Selecting T1 fills the name field with its name.
        assertEquals("T1", field("Ime Stola: ").getText());
        field("Ugao: ").setText("45");
        button("Promeni Sto").doClick();

        String saved = main.save();
        // One SALA line per room followed by its STO lines; T1 carries the drag (400,300) and the
        // angle 45, while T2 and B1 keep 320,240 and angle 0.
        assertEquals("SALA,Terasa,255,255,200,-1\n"
                + "STO,T1,100,100,255,400,300,45,80,60,KVADRATNI,-1\n"
                + "STO,T2,100,100,255,320,240,0,100,50,KVADRATNI,-1\n"
                + "SALA,Bar,255,255,200,-1\n"
                + "STO,B1,100,100,255,320,240,0,70,70,KVADRATNI,-1\n", saved);

        GroupPanel back = new GroupPanel(saved, null);
        assertEquals(2, back.getTabCount());
        assertEquals("Terasa", back.getTitleAt(0));
        assertEquals("Bar", back.getTitleAt(1));
        // Room lines are compared only up to their name, while table lines have to match in full.
        assertEquals(tables(saved), tables(back.saveStringToDB()));
    }

    private void addTable(String name, String w, String h) {
        field("Ime Stola: ").setText(name);
        field("Sirina: ").setText(w);
        field("Visina: ").setText(h);
        button("Dodaj Sto").doClick();
    }

    private static List<String> tables(String layout) {
        List<String> out = new ArrayList<>();
        for (String line : layout.split("\n")) {
            // indexOf(',', 5) finds the comma after the room name, e.g. SALA,Terasa,255,255,200,-1
            // becomes SALA,Terasa.
            out.add(line.startsWith("SALA,") ? line.substring(0, line.indexOf(',', 5)) : line);
        }
        return out;
    }

    private JTextField field(String label) {
        return (JTextField) find(main, label, true);
    }

    private AbstractButton button(String text) {
        return (AbstractButton) find(main, text, false);
    }

    // the text field beside the label, or the button with that text
    private static Component find(Container c, String text, boolean field) {
        for (Component k : c.getComponents()) {
            // On a matching label, the first JTextField in the same container is returned, so the
            // lookup depends on each label's field being the first text field beside it.
            if (field && k instanceof JLabel && text.equals(((JLabel) k).getText())) {
                for (Component f : c.getComponents()) {
                    if (f instanceof JTextField) {
                        return f;
                    }
                }
            }
            if (!field && k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return k;
            }
            // Depth first: the first match in component order wins.
            if (k instanceof Container) {
                Component r = find((Container) k, text, field);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
