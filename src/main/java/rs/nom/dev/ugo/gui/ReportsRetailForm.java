/*
 * A dialog that previews one of four retail sales reports and prints it, with the report kind
 * fixed by the constructor's last argument. Before building anything, the constructor runs gate
 * checks: the yearly XML backup log must exist off the C: drive, and sales left unfiscalized for
 * 30 hours or more need a day code. If a check fails, it sets dontShow and returns early.
 * Otherwise every filter control gets a listener that calls refresh, and refresh rebuilds the text
 * preview through AsciiDocMakerRetail. The print button builds the same text, sends it to
 * UgoPrintClient, unregisters the global F4/Esc key dispatcher and disposes the dialog.
 */
package rs.nom.dev.ugo.gui;

import com.toedter.calendar.JCalendar;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.ArticleGroup;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.print.AsciiDocMaker;
import rs.nom.dev.ugo.print.AsciiDocMakerRetail;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.Language;

public class ReportsRetailForm extends javax.swing.JDialog 
{
    String textFrom = "";
    String textTo = "";
    /**
     * Closes the dialog without printing; the Esc key also reaches it through the key dispatcher's
     * doClick.
     */
    JButton exit = new JButton(Language.get("Izlaz"));
    /**
     * Prints the current report; F4 and the cash-only button both trigger it through doClick.
     */
    JButton jBtnPrint = new JButton(Language.get("Ispis"));
    /**
     * Report kind copied from the constructor's tip: 0, 1, 2 or 3. It decides which controls are
     * shown and which AsciiDocMakerRetail generator refresh and the print action call.
     */
    int repo;
    /**
     * AWT checkbox that is added to the dialog only for report kind 2, where its state is passed
     * to makeRekapit.
     */
    Checkbox sum = new Checkbox();
    /**
     * Start of the date range; the date range drives the reports while chkDN is checked, and it is
     * always passed to the generators.
     */
    private JCalendar dateFrom;
    private JCalendar dateTo;
    /**
     * Highest and lowest sales id read from the database; they bound both sliders and are the
     * values the sliders reset to. They stay 0 when the query yields nothing usable.
     */
    int maxId;
    int minId;
    /**
     * Registered with the process-wide KeyboardFocusManager, so it keeps firing after the dialog
     * is gone unless every close path removes it.
     */
    private KeyEventDispatcher dispi;
    /**
     * True only while the cash-only button's synchronous doClick on jBtnPrint runs, so only that
     * one print sees it.
     */
    private boolean dailyReportCashOnly = false;

    
    /**
     * Set to true when a gate check stops the constructor early, leaving the dialog without its
     * listeners, buttons and preview.
     */
    public boolean dontShow = false;
 
    public ReportsRetailForm (java.awt.Frame parent, boolean modal , int tip)
    {
        super( parent,  modal );
        // Must run first, because every generated field used below is created there.
        initComponents();
        repo = tip;
        
       
        // Shows the configured cashbox number in a message box only when it is set and not blank.
        if ( UgoConfig.cashboxNum != null && !"".equals(UgoConfig.cashboxNum.trim()) )
        {
           JOptionPane.showMessageDialog(null, UgoConfig.cashboxNum);
        }


        
        // For a year Y, the expected file is <db.backuppath>/xml_log_Y.txt, so a new log must
        // exist each calendar year.
        File xmlLogFile = new File(UgoConfig.read("db.backuppath")+"/xml_log_"+Calendar.getInstance().get(Calendar.YEAR)+".txt");
       
        // the backup log must exist and must not be on the C: drive
        if (!xmlLogFile.exists() || UgoConfig.read("db.backuppath").startsWith("C:") || UgoConfig.read("db.backuppath").startsWith("c:")  )
        {
           // Returning here skips registering the key dispatcher and every listener, so there is
           // nothing to unregister later.
           JOptionPane.showMessageDialog(null, Language.get("KRITIČNA GREŠKA") + "\n" + Language.get("Neuspjeh prilikom otvaranja xml log fajla za upis!") + "\n"  + Language.get("Provjerite jeste li uključili USB Stick za backup"),Language.get("KRITIČNA GREŠKA") , JOptionPane.ERROR_MESSAGE);
           dontShow = true;
           return;
        }
        else
        {
            // Only the first element's date is tested below, so the age check depends on the order
            // in which getNonFiscalized returns sales.
            List<Sale> nonFiscalizedSales = Sale.getNonFiscalized();
            if ( nonFiscalizedSales.size() > 0 )
            {
                // Age in milliseconds of that sale's "date" column compared with now.
                long diff = System.currentTimeMillis() - nonFiscalizedSales.get(0).getDate("date").getTime();

                // Integer division truncates, so 29 hours 59 minutes becomes 29 and does not
                // trigger the warning.
                diff = diff / (1000 * 60 * 60); // difference in hours

                if ( diff >= 30 )
                {
                    String message = ("<html>" + Language.get("Imate nefiskaliziranih računa više od 30h !!!") + "<br>" + Language.get("Molimo Vas da ne nastavljate s radom !!!") + "<br>" + Language.get("1. PROVJERITE IMA LI INTERNETA")  + "<br/>" + Language.get("2. ALATI -> RAČUNI Fiskalizirajte") + "<br><br></html>"); 
                    javax.swing.JLabel label = new javax.swing.JLabel(message);
                    label.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 36));
                    label.setForeground(Color.RED);
                    // showInputDialog returns null when the user cancels or closes the box, which
                    // the next check treats as refusal.
                    String code =  JOptionPane.showInputDialog (null, label,Language.get("Greska"),JOptionPane.ERROR_MESSAGE);

                    if ( code == null ) 
                    {
                        dontShow = true;
                        return;
                    }
                    else
                    {

                        // Stays 0 when the input is not a number. The expected code is at least 2
                        // (day 1 times month 1, plus 1), so such input never matches.
                        int codeInt = 0;
                        Calendar cal = Calendar.getInstance();
                        // Day of month times the one-based month, plus one. For example, on day 15
                        // with Calendar.MONTH equal to 2, the code is 15 * 3 + 1 = 46.
                        int pass  = cal.get(Calendar.DAY_OF_MONTH) * (cal.get(Calendar.MONTH) +1) + 1;

                        try
                        {
                            codeInt = Integer.parseInt(code);
                        }
                        catch (NumberFormatException ex)
                        {

                        }
                        if ( codeInt != pass )
                        {
                            JOptionPane.showMessageDialog(null, Language.get("Pogrešna lozinka") ,Language.get("Greska"), JOptionPane.ERROR_MESSAGE);
                            dontShow = true;
                            return;
                        }

                    }                       
                }
            }
            
            // F4 prints and Esc exits from anywhere in the application while this dispatcher is
            // registered.
            dispi = new KeyEventDispatcher() 
            {
                public boolean dispatchKeyEvent(KeyEvent e) 
                {
                 
                    switch (e.getKeyCode()) 
                    {
                
                        case  KeyEvent.VK_F4:
                            // Acting only on KEY_PRESSED keeps one keystroke, which also produces
                            // KEY_RELEASED, from firing the button twice.
                            if (e.getID() == KeyEvent.KEY_PRESSED) 
                            {
                                jBtnPrint.doClick();
                            }
                        break;
                        case  KeyEvent.VK_ESCAPE:
                            if (e.getID() == KeyEvent.KEY_PRESSED) 
                            {
                                exit.doClick();
                            }
                        break;
                    }
                    // Returning false lets the key event continue to normal dispatch instead of
                    // consuming it.
                    return false;
                }
            };               

            // Registered only after both gate checks have passed.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            
            // Covers closing from the window frame. The print and exit buttons call dispose()
            // directly, which does not raise windowClosing, so they remove the dispatcher
            // themselves.
            addWindowListener(new WindowAdapter() 
            {
                public void windowClosing(WindowEvent we) 
                { 
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                }
            });
            
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            getContentPane().setBackground(new java.awt.Color(245, 244, 231));
            // The generated setup is adjusted here. A monospaced font keeps the report's
            // column-aligned text lined up in the read-only preview.
            TxtPreview.setColumns(20);
            TxtPreview.setFont(new java.awt.Font("Courier New", 0, 13));
            TxtPreview.setRows(5);
            TxtPreview.setName("TxtPreview"); 
            TxtPreview.setVisible(true);
            TxtPreview.setEditable(false);
            TxtPreview.setLineWrap(true);  
            
            String sql = "SELECT MAX( id ) as max_id, MIN(id) as min_id FROM sales";
            // Base.findAll uses ActiveJDBC's current thread connection, so a database connection
            // must already be open when this dialog is built.
            List<Map> mapa = Base.findAll(sql);
            maxId = 0;
            minId = 0;
            try {   
                 // If either cast or the unboxing throws, the exception is ignored. Fields already
                 // assigned keep their values, starting from 0.
                 maxId = (Integer)mapa.get(0).get("max_id");
                 minId = (Integer)mapa.get(0).get("min_id");
            } catch (Exception e) {}
            
            jSliderFrom.setMaximum(maxId);
            jSliderFrom.setMinimum(minId);
            jSliderTo.setMinimum(minId);
            jSliderTo.setMaximum(maxId);
            // A quarter of the highest id, for example 250 when maxId is 1000.
            jSliderFrom.setMajorTickSpacing(maxId/4);
            jSliderFrom.setMinorTickSpacing(1);
            jSliderFrom.setPaintTicks(true);
            jSliderFrom.setPaintLabels(true);
            jSliderTo.setMajorTickSpacing(maxId/4);
            jSliderTo.setMinorTickSpacing(1);
            jSliderTo.setPaintTicks(true);
            jSliderTo.setPaintLabels(true);
            // Sliders start covering the full id range, so switching to number mode without moving
            // them selects every sale.
            jSliderFrom.setValue(minId);
            jSliderTo.setValue(maxId);
            jLabelFrom.setText(Integer.toString(minId));
            jLabelTo.setText(Integer.toString(maxId));
            // The number controls start disabled because chkDN starts checked (date mode) in
            // initComponents.
            jSliderFrom.setEnabled(false);
            jSliderTo.setEnabled(false);
            jLabel3.setEnabled(false);
            jLabel4.setEnabled(false);
            jLabelFrom.setEnabled(false);
            jLabelTo.setEnabled(false);
            chkDN.setBackground(new java.awt.Color(245, 244, 231));
            chkShort.setBackground(new java.awt.Color(245, 244, 231));
            sum.setBackground(new java.awt.Color(245, 244, 231));
            dateFrom = new JCalendar();
            dateTo = new JCalendar();
            // Both calendars sit side by side at fixed bounds, above the generated layout's
            // controls.
            dateFrom.setBounds(10, 10, 400, 350);
            dateTo.setBounds(420, 10, 400, 350);
            add(dateFrom);
            add(dateTo);
            // JCalendar fires the "calendar" property when the selected date changes; other
            // property events are ignored.
            dateTo.addPropertyChangeListener (new PropertyChangeListener() 
            {
                public void propertyChange(PropertyChangeEvent evt) 
                {
                    if ("calendar".equals(evt.getPropertyName())) 
                    {
                        refresh();
                    }
                }
            });
            dateFrom.addPropertyChangeListener (new PropertyChangeListener() 
            {
                public void propertyChange(PropertyChangeEvent evt) 
                {
                    if ("calendar".equals(evt.getPropertyName())) 
                    {
                        refresh();
                    }
                }
            });
       
            // JComboBox uses the "comboBoxChanged" command for selection changes, so only a new
            // X/Z choice rebuilds the preview.
            jComboBoxXZ.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    if ("comboBoxChanged".equals(e.getActionCommand())) 
                    {
                        refresh();
                    }
                }
            });
            
            chooseArticleGroup.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    if ("comboBoxChanged".equals(e.getActionCommand())) 
                    {
                        refresh();
                    }
                }
            });
            // Checked means date mode, with calendars enabled. Unchecked means id mode, with
            // sliders and their labels enabled. Both sliders are reset to the full id range on
            // every toggle, and their change listeners may refresh again before the final refresh
            // below.
            chkDN.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) 
                {
                    boolean t = chkDN.getState();
                    dateFrom.setEnabled(t);
                    dateTo.setEnabled(t);
                    jSliderFrom.setEnabled(!t);
                    jSliderTo.setEnabled(!t);
                    jSliderFrom.setValue(minId);
                    jSliderTo.setValue(maxId);
                    jLabel3.setEnabled(!t);
                    jLabel4.setEnabled(!t);
                    jLabelFrom.setEnabled(!t);
                    jLabelTo.setEnabled(!t);
                    refresh();
                }
            });
            
            chkShort.addItemListener(new ItemListener() 
            {
                public void itemStateChanged(ItemEvent e) 
                {
                    refresh();
                }
            });
            
            sum.addItemListener(new ItemListener() 
            {
                public void itemStateChanged(ItemEvent e) 
                {
                    refresh();
                }
            });
            // Kinds 2 and 3 hide the id controls and chkDN, so chkDN keeps its initial checked
            // state and these reports always use the date range.
            if ( repo == 2 || repo == 3 )
            {
                jSliderFrom.setVisible(false);
                jSliderTo.setVisible(false);
                jLabel3.setVisible(false);
                jLabel4.setVisible(false);
                chkDN.setVisible(false);
                chkShort.setVisible(false);
                jLabelFrom.setVisible(false);
                jLabelTo.setVisible(false);
                if ( repo == 2 )
                {
                    sum.setVisible(true);
                    sum.setBounds(450, 450, 100, 20);
                    sum.setLabel(Language.get("Sažeti prikaz"));
                    add(sum);
                }
                
                
            }

            // The X/Z selector only applies to the daily report. Its index (0 for X, 1 for Z) is
            // passed to makeDailyReport.
            if ( repo == 1 )
            {
                jComboBoxXZ.setVisible(true);
                chkShort.setVisible(false);
            }
            else
            {
                jComboBoxXZ.setVisible(false);
            }

            // Article groups are appended after the generated "Sve" entry, so index 0 always means
            // all groups.
            if ( repo == 0 )
            {
                chooseArticleGroup.setVisible(true);
                jLabelArticleGroup.setVisible(true);
                java.util.List<ArticleGroup> argrps = ArticleGroup.findAll();
                for (ArticleGroup l : argrps  )
                {
                    chooseArticleGroup.addItem(l);
                }
            }
            else
            {
                chooseArticleGroup.setVisible(false);
                jLabelArticleGroup.setVisible(false);
            }
        
            exit.setBackground(new java.awt.Color(255, 72, 0));
            exit.setFont(new java.awt.Font("Arial", 0, 18)); 
            exit.setForeground(new java.awt.Color(255, 255, 255));
            exit.setBounds(710, 600, 140, 80);   
            add(exit);
            jBtnPrint.setBackground(new java.awt.Color(92, 151, 70));
            jBtnPrint.setFont(new java.awt.Font("Arial", 1, 18));
            jBtnPrint.setForeground(new java.awt.Color(255, 255, 255));
            jBtnPrint.setBounds(390, 600, 140, 80);   
            add(jBtnPrint);
            
            // The cash-only print button exists only for the daily report.
            JButton jBtnPrintCash = new JButton(Language.get("Ispis Gotovina"));
            if ( repo == 1 )
            {
                jBtnPrintCash.setBackground(new java.awt.Color(62, 117, 167));
                jBtnPrintCash.setFont(new java.awt.Font("Arial", 1, 14));
                jBtnPrintCash.setForeground(new java.awt.Color(255, 255, 255));
                jBtnPrintCash.setBounds(550, 600, 140, 80);   
                add(jBtnPrintCash);
                // doClick runs jBtnPrint's listener synchronously. The flag is therefore set
                // during that print and cleared right after, although that print has already
                // disposed the dialog.
                jBtnPrintCash.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent ae) 
                    {
                        dailyReportCashOnly = true;
                        jBtnPrint.doClick();
                        dailyReportCashOnly = false;
                    }
                });
            }
            
            // Builds the same text as refresh for the current controls. The one difference is that
            // the daily report receives dailyReportCashOnly instead of false.
            jBtnPrint.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent ae) 
                {
                    String text = "";
                    switch ( repo )
                    {
                        case 0 : 
                                // Index 0 is the "Sve" string entry, so a group object is only
                                // cast and passed when a real ArticleGroup is selected; otherwise
                                // null is passed.
                                if ( chooseArticleGroup.getSelectedIndex() != 0 )
                                {
                                    text = AsciiDocMakerRetail.makeArticleReport(dateFrom.getDate(), dateTo.getDate(), jSliderFrom.getValue(), jSliderTo.getValue(), chkDN.getState(), chkShort.getState(), (ArticleGroup)chooseArticleGroup.getSelectedItem() );
                                } 
                                else
                                {
                                    text = AsciiDocMakerRetail.makeArticleReport(dateFrom.getDate(), dateTo.getDate(), jSliderFrom.getValue(), jSliderTo.getValue(), chkDN.getState(), chkShort.getState(), null );
                                }
                                break;
                        case 1 : 
                                text = AsciiDocMakerRetail.makeDailyReport(dateFrom.getDate(), dateTo.getDate(), jSliderFrom.getValue(), jSliderTo.getValue(), chkDN.getState(), jComboBoxXZ.getSelectedIndex(), dailyReportCashOnly );
                                break;
                        case 2 : 
                                text = AsciiDocMakerRetail.makeRekapit(dateFrom.getDate(), dateTo.getDate(), sum.getState() );
                            break;
                        case 3 : 
                                text = AsciiDocMakerRetail.makePayTypeReport(dateFrom.getDate(), dateTo.getDate());
                            break;
                    }      
                    
                    // The dispatcher is removed before dispose, because disposing does not run the
                    // windowClosing handler.
                    UgoPrintClient.sendToPrint(text);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi); 
                    dispose();
                }
            } );

            // Both sliders rebuild the preview on every value change, including changes made from
            // code by the chkDN listener, and then show the new id in their label.
            jSliderFrom.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) 
                {
                    refresh();
                    jLabelFrom.setText(Integer.toString(jSliderFrom.getValue()));
                }
            });
            jSliderTo.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) 
                {
                    refresh();
                    jLabelTo.setText(Integer.toString(jSliderTo.getValue()));
                }
            });

            // Same cleanup as after printing, but nothing is sent to the printer.
            exit.addActionListener(new AbstractAction() 
            {
                public void actionPerformed(ActionEvent ae) 
                {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi); 
                    dispose();
                }
            } );
  
        
            // Builds the first preview once all controls hold their initial values.
            refresh();
        }
    }
    /**
     * Regenerates the preview from the current state of every control and sets the window title
     * for the report kind. Kind 3 leaves the title unchanged. Each listener above calls this, so
     * every change runs a full report generation.
     */
    private void refresh()
    {
        String text = "";
        switch ( repo )
        {
            case 0 : 
                    if ( chooseArticleGroup.getSelectedIndex() != 0 )
                    {
                        text = AsciiDocMakerRetail.makeArticleReport(dateFrom.getDate(), dateTo.getDate(), jSliderFrom.getValue(), jSliderTo.getValue(), chkDN.getState(), chkShort.getState(), (ArticleGroup)chooseArticleGroup.getSelectedItem() );
                    } 
                    else
                    {
                        text = AsciiDocMakerRetail.makeArticleReport(dateFrom.getDate(), dateTo.getDate(), jSliderFrom.getValue(), jSliderTo.getValue(), chkDN.getState(), chkShort.getState(), null );
                    }    
                    setTitle(Language.get("Pregled prodaje po artiklu"));
                    break;
            case 1 : 
                    text = AsciiDocMakerRetail.makeDailyReport(dateFrom.getDate(), dateTo.getDate(), jSliderFrom.getValue(), jSliderTo.getValue(), chkDN.getState(), jComboBoxXZ.getSelectedIndex(), false );
                    setTitle(Language.get("Dnevni Izvještaj"));
                    break;
            case 2 : 
                    text = AsciiDocMakerRetail.makeRekapit(dateFrom.getDate(), dateTo.getDate(), sum.getState());
                    setTitle(Language.get("Rekapitulacija prometa"));
                    break;
            case 3 : 
                    text = AsciiDocMakerRetail.makePayTypeReport(dateFrom.getDate(), dateTo.getDate());
                    break;
        }      
        // The raw report text is converted by AsciiDocMaker.mkPreview before display, so the
        // preview may differ from what is printed.
        TxtPreview.setText(AsciiDocMaker.mkPreview(text));
        
        
    }
    /**
     * Builds the generated controls and a GroupLayout with the preview scroll pane on the left and
     * the filter controls on the right, then packs the dialog. The constructor later adjusts
     * several of these settings.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() 
    {

        jScrollPane1 = new javax.swing.JScrollPane();
        TxtPreview = new javax.swing.JTextArea();
        chkDN = new java.awt.Checkbox();
        jLabel3 = new javax.swing.JLabel();
        jSliderFrom = new javax.swing.JSlider();
        jLabel4 = new javax.swing.JLabel();
        jSliderTo = new javax.swing.JSlider();
        jLabelTo = new javax.swing.JLabel();
        jLabelFrom = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jComboBoxXZ = new javax.swing.JComboBox<String>();
        chkShort = new java.awt.Checkbox();
        jLabelArticleGroup = new javax.swing.JLabel();
        chooseArticleGroup = new javax.swing.JComboBox<String>();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        TxtPreview.setColumns(20);
        TxtPreview.setRows(5);
        TxtPreview.setName("TxtPreview"); // NOI18N
        jScrollPane1.setViewportView(TxtPreview);

        // Starts checked, meaning the date range drives the report until the user switches to id
        // mode.
        chkDN.setLabel("Datumi / Brojevi");
        chkDN.setName("chkDN"); // NOI18N
        chkDN.setState(true);

        jLabel3.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel3.setText("Od računa br.");
        jLabel3.setName("jLabel3"); // NOI18N

        jSliderFrom.setPaintLabels(true);
        jSliderFrom.setValue(0);
        jSliderFrom.setName("jSliderFrom"); // NOI18N

        jLabel4.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel4.setText("Do računa br.");
        jLabel4.setName("jLabel4"); // NOI18N

        jSliderTo.setValue(100);
        jSliderTo.setName("jSliderTo"); // NOI18N

        jLabelTo.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabelTo.setName("jLabelTo"); // NOI18N

        jLabelFrom.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabelFrom.setName("jLabelFrom"); // NOI18N

        jLabel5.setForeground(new java.awt.Color(102, 0, 51));
        jLabel5.setText("F4 - Ispis   Esc - Izlaz");
        jLabel5.setName("jLabel5"); // NOI18N

        // Fixed choices. Their index, not their text, is what makeDailyReport receives.
        jComboBoxXZ.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "X", "Z" }));
        jComboBoxXZ.setName("jComboBoxXZ"); // NOI18N

        chkShort.setLabel("Sažeti prikaz");
        chkShort.setName("chkShort"); // NOI18N
        // Starts checked, so the article report starts in short form.
        chkShort.setState(true);

        jLabelArticleGroup.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabelArticleGroup.setText("Izaberite grupu artikala");
        jLabelArticleGroup.setName("jLabelArticleGroup"); // NOI18N

        chooseArticleGroup.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        // "Sve" is a plain string at index 0, and the constructor appends ArticleGroup objects
        // after it.
        chooseArticleGroup.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Sve" }));
        chooseArticleGroup.setName("chooseArticleGroup"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 355, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(311, 311, 311)
                                .addComponent(jComboBoxXZ, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jSliderFrom, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(136, 136, 136)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jSliderTo, javax.swing.GroupLayout.PREFERRED_SIZE, 155, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(chkShort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabelTo, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabelFrom, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addComponent(chkDN, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabelArticleGroup, javax.swing.GroupLayout.PREFERRED_SIZE, 149, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(chooseArticleGroup, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                        .addGap(34, 34, 34))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(31, 31, 31)
                        .addComponent(jLabel5)
                        .addContainerGap()))));
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(353, 353, 353)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(3, 3, 3)
                                .addComponent(jComboBoxXZ, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelArticleGroup, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(chooseArticleGroup, javax.swing.GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(chkDN, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(chkShort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelFrom, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jSliderFrom, javax.swing.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelTo, javax.swing.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
                                    .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jSliderTo, javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(189, 189, 189)
                        .addComponent(jLabel5))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap(352, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 350, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Sizes the dialog from the layout's preferred sizes. The calendars and buttons are added
        // later with explicit bounds.
        pack();
    }// </editor-fold>
    /**
     * Read-only preview area filled by refresh.
     */
    private javax.swing.JTextArea TxtPreview;
    private java.awt.Checkbox chkDN;
    private java.awt.Checkbox chkShort;
    /**
     * Left as a raw JComboBox so it can hold both the "Sve" string and ArticleGroup objects.
     */
    private javax.swing.JComboBox chooseArticleGroup;
    private javax.swing.JComboBox<String> jComboBoxXZ;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabelArticleGroup;
    private javax.swing.JLabel jLabelFrom;
    private javax.swing.JLabel jLabelTo;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Both sliders select a sales id range between minId and maxId and are enabled only while
     * chkDN is unchecked.
     */
    private javax.swing.JSlider jSliderFrom;
    private javax.swing.JSlider jSliderTo;
    // End of variables declaration                   
}
