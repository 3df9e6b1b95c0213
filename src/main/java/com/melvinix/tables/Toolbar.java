/*
 * Side panel of Swing controls that edits the tables and groups kept in a GroupPanel, where each
 * group is a tab whose component is a TableGroup. Button listeners call the *Func methods. These
 * read the text fields and the colorTable and colorGroup fields and forward the values to the
 * selected TableGroup or to the GroupPanel's tab methods. populateTableBar and populateGroupBar
 * work the other way, copying a selected table or tab back into the fields so it can be edited.
 * Every field is built in the constructor, so the panel has to be constructed, with a non-null
 * GroupPanel, before any action method runs.
 */
package com.melvinix.tables;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Holds no table or group data itself; it keeps only the form widgets, the two working colours and
 * the GroupPanel reference that every action goes through.
 */
public class Toolbar extends JPanel{

    private JButton addTable;
    private JButton deleteTable;
    private JButton updateTable;


    private JTextField nameOfTable;
    private JFormattedTextField widthOfTable;
    private JFormattedTextField heightOfTable;
    private JFormattedTextField angleOfTable;

    private JButton colorTableChooser;
    private JViewport colorTableView;
    /**
     * Working table colour, initialised to (100,100,255) in the constructor; it is passed to
     * addTable and updateTable and is replaced by the colour chooser or by populateTableBar.
     */
    public Color colorTable;


    private JTextField nameOfGroup;
    private JButton addGroup;
    private JButton deleteGroup;
    private JButton updateGroup;

    private JButton colorGroupChooser;
    private JViewport colorGroupView;
    /**
     * Working group colour, initialised to (255,255,200); new groups and updated groups take it as
     * their background, and populateGroupBar reloads it from the selected tab.
     */
    public Color colorGroup;

    private JButton     saveButton;


    /**
     * Assigned once in the constructor and also handed to each TableGroup so the group can reach
     * the same panel.
     */
    public GroupPanel groupPanel;


    /**
     * Adds a table to the selected group only when at least one tab exists and the name, width and
     * height fields are non-empty; the angle field is not checked here, so a new table gets no
     * angle from this form.
     */
    public void addTableFunc()
    {
        // The formatters limit width and height to whole numbers from 0 to 999, so their text is
        // parsed directly with Integer.parseInt.
        if(groupPanel.getComponentCount()>0 && nameOfTable.getText().length()>0 && widthOfTable.getText().length()>0 && heightOfTable.getText().length()>0)
        {
            ((TableGroup) groupPanel.getSelectedComponent()).addTable(nameOfTable.getText(),Integer.parseInt(widthOfTable.getText()),Integer.parseInt(heightOfTable.getText()),colorTable);
            ((TableGroup) groupPanel.getSelectedComponent()).groupPanel = groupPanel;
            System.out.println(Integer.parseInt(widthOfTable.getText()) + "");
        }
    }


    /**
     * Only checks that a tab exists; which table is removed is decided inside the selected
     * TableGroup's deleteTable.
     */
    public void deleteTableFunc()
    {
        if(groupPanel.getComponentCount() >0)
            ((TableGroup) groupPanel.getSelectedComponent()).deleteTable();
    }

    /**
     * Same checks as adding plus a non-empty angle, because updateTable also takes the angle as
     * its last argument.
     */
    public void updateTableFunc()
    {
        if(groupPanel.getComponentCount() > 0 && nameOfTable.getText().length()>0 && widthOfTable.getText().length()>0 && heightOfTable.getText().length()>0  && angleOfTable.getText().length()>0)
        {
            ((TableGroup) groupPanel.getSelectedComponent()).updateTable(nameOfTable.getText(),Integer.parseInt(widthOfTable.getText()),Integer.parseInt(heightOfTable.getText()),colorTable,Integer.parseInt(angleOfTable.getText()));
        }
    }
    public void colorTableFunc()
    {
        // Modal dialog that always opens on white rather than on the current colour; it returns
        // null when cancelled.
        Color newColor = JColorChooser.showDialog(this, "Izabor boje stola",Color.white);

        // On cancel the previous colour and the preview swatch are left as they were.
        if(newColor != null) {
            colorTable = newColor;
            colorTableView.setBackground(newColor);
            System.out.println(colorTable);
        }
    }





    /**
     * Mirrors colorTableFunc for the group colour; the chosen colour only affects groups created
     * or updated afterwards.
     */
    public void colorGroupFunc()
    {
        Color newColor = JColorChooser.showDialog(this, "Izbor boje sale",Color.white);

        if(newColor != null) {
            colorGroup = newColor;
            colorGroupView.setBackground(newColor);
            System.out.println(colorGroup);
        }
    }

    /**
     * Builds two bordered sections (groups first, then tables) plus a save row, and wires every
     * button to the matching method of this class.
     */
    public Toolbar(GroupPanel gp){

        groupPanel = gp;

        GridLayout toolbarLayout = new GridLayout(2,1);
        toolbarLayout.setVgap(5);
        this.setAlignmentX(LEFT_ALIGNMENT);
        this.setSize(200,450);
        this.setPreferredSize(new Dimension(200,500));

        /*****************************************/
        //PRVA TABLA
        /*****************************************/

        GridLayout tableLayout = new GridLayout(8,1);
        JPanel tableBar = new JPanel();
        tableBar.setSize(200,250);
        tableBar.setPreferredSize(new Dimension(200,250));
        tableBar.setLayout(tableLayout);
        tableBar.setAlignmentX(CENTER_ALIGNMENT);
        tableBar.setBorder(BorderFactory.createEtchedBorder());
        /************************************************************/

        GridLayout rowLayout = new GridLayout(1,3);
        rowLayout.setHgap(1);



        /* podesavanja za formatter */

        DecimalFormat numFormat = new DecimalFormat("###");
        numFormat.setMaximumFractionDigits(0);
        numFormat.setMinimumFractionDigits(0);
        NumberFormatter numberFormatter = new NumberFormatter(numFormat);
        numberFormatter.setAllowsInvalid(false);
        numberFormatter.setMaximum(360);
        numberFormatter.setMinimum(0);

        // The same formatter serves as the default, display and edit formatter, so the field
        // behaves the same whether or not it has focus.
        DefaultFormatterFactory factory = new DefaultFormatterFactory(numberFormatter,numberFormatter,numberFormatter);

        angleOfTable = new JFormattedTextField(factory);
        angleOfTable.setValue(0);
        JLabel angleLable = new JLabel("Ugao: ");
        ////////////////////////////////////

        Container contentAngleBar = new Container();
        // Row layout reused for every label and field pair. The label sits 5px from the left edge
        // and the field 5px right of the label, both 2px from the top. The container's east and
        // south edges are pinned 5px and 2px past the field, so the row's preferred size wraps its
        // contents.
        SpringLayout layout = new SpringLayout();
        layout.putConstraint(SpringLayout.WEST,angleLable,5,SpringLayout.WEST,contentAngleBar);
        layout.putConstraint(SpringLayout.NORTH,angleLable,2,SpringLayout.NORTH,contentAngleBar);

        layout.putConstraint(SpringLayout.WEST,angleOfTable,5,SpringLayout.EAST,angleLable);
        layout.putConstraint(SpringLayout.NORTH,angleOfTable,2,SpringLayout.NORTH,contentAngleBar);
        layout.putConstraint(SpringLayout.EAST, contentAngleBar,5,SpringLayout.EAST,angleOfTable);
        layout.putConstraint(SpringLayout.SOUTH,contentAngleBar,2,SpringLayout.SOUTH,angleOfTable);
        contentAngleBar.setLayout(layout);
        contentAngleBar.add(angleLable);
        contentAngleBar.add(angleOfTable);

/* start za visinu i sirinu forme */


        numFormat = new DecimalFormat("###");
        numFormat.setMaximumFractionDigits(0);
        numFormat.setMinimumFractionDigits(0);
         numberFormatter = new NumberFormatter(numFormat);
        numberFormatter.setAllowsInvalid(false);
        numberFormatter.setMaximum(999);
        numberFormatter.setMinimum(0);

         factory = new DefaultFormatterFactory(numberFormatter,numberFormatter,numberFormatter);

        widthOfTable = new JFormattedTextField(factory);
        heightOfTable = new JFormattedTextField(factory);
        widthOfTable.setValue(0);
        heightOfTable.setValue(0);
        JLabel widthLable = new JLabel("Sirina: ");
        JLabel heightLable = new JLabel("Visina: ");
        // Plain text field with no formatter, so the table name may be any non-empty string.
        nameOfTable = new JTextField();
        JLabel nameTableLable  = new JLabel("Ime Stola: ");

/* Container za ime stola */

        Container contentTableBar = new Container();
        layout = new SpringLayout();
        layout.putConstraint(SpringLayout.WEST,nameTableLable,5,SpringLayout.WEST,contentTableBar);
        layout.putConstraint(SpringLayout.NORTH,nameTableLable,2,SpringLayout.NORTH,contentTableBar);

        layout.putConstraint(SpringLayout.WEST,nameOfTable,5,SpringLayout.EAST,nameTableLable);
        layout.putConstraint(SpringLayout.NORTH,nameOfTable,2,SpringLayout.NORTH,contentTableBar);
        layout.putConstraint(SpringLayout.EAST, contentTableBar,5,SpringLayout.EAST,nameOfTable);
        layout.putConstraint(SpringLayout.SOUTH,contentTableBar,2,SpringLayout.SOUTH,nameOfTable);
        contentTableBar.setLayout(layout);
        contentTableBar.add(nameTableLable);
        contentTableBar.add(nameOfTable);

        tableBar.add(contentTableBar);




/* container za sirinu stola */

        Container contentWidthBar = new Container();
        layout = new SpringLayout();
        layout.putConstraint(SpringLayout.WEST,widthLable,5,SpringLayout.WEST,contentWidthBar);
        layout.putConstraint(SpringLayout.NORTH,widthLable,2,SpringLayout.NORTH,contentWidthBar);

        layout.putConstraint(SpringLayout.WEST,widthOfTable,5,SpringLayout.EAST,widthLable);
        layout.putConstraint(SpringLayout.NORTH,widthOfTable,2,SpringLayout.NORTH,contentWidthBar);
        layout.putConstraint(SpringLayout.EAST, contentWidthBar,5,SpringLayout.EAST,widthOfTable);
        layout.putConstraint(SpringLayout.SOUTH,contentWidthBar,2,SpringLayout.SOUTH,widthOfTable);
        contentWidthBar.setLayout(layout);
        contentWidthBar.add(widthLable);
        contentWidthBar.add(widthOfTable);

        tableBar.add(contentWidthBar);




/* container za visinu stola */


        Container contentHeightBar = new Container();
        layout = new SpringLayout();
        layout.putConstraint(SpringLayout.WEST,heightLable,5,SpringLayout.WEST,contentHeightBar);
        layout.putConstraint(SpringLayout.NORTH,heightLable,2,SpringLayout.NORTH,contentHeightBar);

        layout.putConstraint(SpringLayout.WEST,heightOfTable,5,SpringLayout.EAST,heightLable);
        layout.putConstraint(SpringLayout.NORTH,heightOfTable,2,SpringLayout.NORTH,contentHeightBar);
        layout.putConstraint(SpringLayout.EAST, contentHeightBar,5,SpringLayout.EAST,heightOfTable);
        layout.putConstraint(SpringLayout.SOUTH,contentHeightBar,2,SpringLayout.SOUTH,heightOfTable);
        contentHeightBar.setLayout(layout);
        contentHeightBar.add(heightLable);
        contentHeightBar.add(heightOfTable);

        tableBar.add(contentHeightBar);




/* ugao grupa */


        tableBar.add(contentAngleBar);





        deleteTable = new JButton("Obrisi Sto");
        addTable = new JButton("Dodaj Sto");
        updateTable = new JButton("Promeni Sto");

        addTable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addTableFunc();
            }
        });

        deleteTable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteTableFunc();
            }
        });


        updateTable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateTableFunc();
            }
        });



        tableBar.add(addTable);
        tableBar.add(deleteTable);
        tableBar.add(updateTable);


        /************************************************************************/
        //TABELA ZA BOJU
        /************************************************************************/
        colorTableView = new JViewport();
        colorTableView.setBackground(new Color(100,100,255));
        colorTable = new Color(100,100,255);



        colorTableChooser = new JButton("Boja Stola");

        colorTableChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                colorTableFunc();
            }
        });

        Container contentColorTableBar = new Container();
        GridLayout colorTableRowLayout = new GridLayout(1,2);
        contentColorTableBar.setLayout(colorTableRowLayout);
        contentColorTableBar.add(colorTableChooser);
        contentColorTableBar.add(colorTableView);

        tableBar.add(contentColorTableBar);

/***************************************************************************************************/
//DRUGA TABELA
/***************************************************************************************************/


        GridLayout groupLayout = new GridLayout(5,1);
        JPanel groupBar = new JPanel();
        groupBar.setSize(200,150);
        groupBar.setPreferredSize(new Dimension(200, 150));
        groupBar.setLayout(groupLayout);
        groupBar.setBorder(BorderFactory.createEtchedBorder());
        groupBar.setAlignmentX(CENTER_ALIGNMENT);

            //dugmad
                addGroup = new JButton("Dodaj salu");
                deleteGroup  = new JButton("Obrisi Salu");
                updateGroup = new JButton("Promeni Salu");

                // Read by addGroupFunc as the new tab title and by updateGroupFunc as the new
                // title; both do nothing while it is empty.
                nameOfGroup = new JTextField();
                JLabel nameOfGroupLable = new JLabel("Ime Sale: ");

                Container container = new Container();
                layout = new SpringLayout();
                layout.putConstraint(SpringLayout.WEST,nameOfGroupLable,5,SpringLayout.WEST,container);
                layout.putConstraint(SpringLayout.NORTH,nameOfGroupLable,2,SpringLayout.NORTH,container);

                layout.putConstraint(SpringLayout.WEST,nameOfGroup,5,SpringLayout.EAST,nameOfGroupLable);
                layout.putConstraint(SpringLayout.NORTH,nameOfGroup,2,SpringLayout.NORTH,container);
                layout.putConstraint(SpringLayout.EAST, container,5,SpringLayout.EAST,nameOfGroup);
                layout.putConstraint(SpringLayout.SOUTH,container,2,SpringLayout.SOUTH,nameOfGroup);
                container.setLayout(layout);
                container.add(nameOfGroupLable);
                container.add(nameOfGroup);

                groupBar.add(container);

                groupBar.add(addGroup);
                groupBar.add(deleteGroup);
                groupBar.add(updateGroup);

                addGroup.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        addGroupFunc();
                    }
                });

                deleteGroup.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        deleteGroupFunc();
                    }
                });

                updateGroup.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        updateGroupFunc();
                    }
                });


        colorGroupView = new JViewport();
        colorGroupView.setBackground(new Color(255,255,200));
        colorGroup = new Color(255,255,200);
         colorGroupChooser = new JButton("Boja Sale");

        colorGroupChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                colorGroupFunc();
            }
        });

        Container contentColorBar = new Container();
        GridLayout colorGroupRowLayout = new GridLayout(1,2);
        contentColorBar.setLayout(colorGroupRowLayout);
        contentColorBar.add(colorGroupChooser);
        contentColorBar.add(colorGroupView);
        groupBar.add(contentColorBar);


/* save to db bara */

        this.add(groupBar);
        this.add(tableBar);

        GridLayout saveLayout = new GridLayout(1,1);
        JPanel saveBar = new JPanel();
        saveBar.setSize(200,40);
        saveBar.setPreferredSize(new Dimension(200,40));
        saveBar.setLayout(saveLayout);

        saveButton = new JButton("Spremi Salu");

        saveBar.add(saveButton);


        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveGroupStringToDB();
            }
        });



        this.add(saveBar);
    }

    /**
     * Delegates persistence entirely to the GroupPanel; this panel takes no part in it.
     */
    public void saveGroupStringToDB(){

        groupPanel.saveGroupStringToDB();

    }

    /**
     * Creates a group only when a name is entered. The new TableGroup takes the current colorGroup
     * as its background, is added as a tab titled with that name and is then selected. The
     * back-reference to groupPanel is set before selecting it.
     */
    public void addGroupFunc(){
        if(nameOfGroup.getText().length() != 0) {
            TableGroup newGroup = new TableGroup(-1);
            newGroup.setBackground(colorGroup);
            newGroup.setBorder(BorderFactory.createEtchedBorder());
            groupPanel.addTab(nameOfGroup.getText() + "", newGroup);
            newGroup.setForeground(new Color(60, 0, 10));
            newGroup.setDoubleBuffered(true);
            newGroup.groupPanel = this.groupPanel;//                ubacujem grupu u groupPanel
            groupPanel.setSelectedComponent(newGroup);


        }
    }

    /**
     * A negative selected index means no tab is selected, so nothing is removed.
     */
    public void deleteGroupFunc(){
        if(groupPanel.getSelectedIndex() >=0)
            groupPanel.remove(groupPanel.getSelectedIndex());
    }

    /**
     * Renames the selected tab and repaints its component with the current colorGroup; both
     * changes are skipped while the name field is empty.
     */
    public void updateGroupFunc(){
        if(groupPanel.getSelectedIndex() >= 0 && nameOfGroup.getText().length() != 0)
        {
            System.out.println("menjammmmmm");
            groupPanel.setTitleAt(groupPanel.getSelectedIndex(),nameOfGroup.getText() + "");
            groupPanel.getSelectedComponent().setBackground(colorGroup);
        }
    }

    /**
     * Fills the table form from a table. A non-null table is copied directly, with its size and
     * angle truncated to int (for example, a width of 120.7 shows as "120"). A null table falls
     * back to the selected group's selectedTable when that index is above -1. Otherwise the fields
     * are cleared to an empty name and zeros, and colorTable is left unchanged.
     */
    public void populateTableBar(TableGroup.Table table)
    { ///za select


        if(table != null){
            nameOfTable.setText(table.name);
            widthOfTable.setText((int)table.shape.getWidth()+ "");
            heightOfTable.setText((int)table.shape.getHeight()+ "");
            angleOfTable.setText((int)table.angle + "");
            // Sets the working colour too, so a following update keeps the table's own colour
            // unless a new one is chosen.
            colorTable = table.color;
            colorTableView.setBackground(colorTable);
        }
        else if(
                table == null && ((TableGroup) groupPanel.getSelectedComponent()).selectedTable > -1
                ){
                                    System.out.println("asdasdasdasdasdasdasdasdasdasdasd");
            // Recurses once with the table picked out of the selected group's tablesArray, which
            // is then non-null and goes through the first branch.
            populateTableBar( ((TableGroup) groupPanel.getSelectedComponent()).tablesArray.get(  ((TableGroup) groupPanel.getSelectedComponent()).selectedTable) );

        }
        else{
            nameOfTable.setText("");
            widthOfTable.setText("0");
            heightOfTable.setText("0");
            angleOfTable.setText("0");
        }
    }

    /**
     * Expects a selected tab; it copies that tab's title and background into the group form so a
     * following updateGroupFunc keeps both unless they are edited.
     */
    public void populateGroupBar(){//update

        nameOfGroup.setText(groupPanel.getTitleAt(groupPanel.getSelectedIndex()));
        colorGroup = groupPanel.getSelectedComponent().getBackground();
        colorGroupView.setBackground(colorGroup);

    }
}
