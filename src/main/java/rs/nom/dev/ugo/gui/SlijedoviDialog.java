/*
 * A settings dialog that loads the records returned by Slijed.readAll into a map keyed by integer
 * id and shows records 1 to 4 as rows of two text fields, one for "name" and one for "short_name".
 * initComponents builds the widgets first, and the constructor then fills them from the map and
 * attaches the two button handlers. OK rejects any blank field in the grid; otherwise it writes
 * the trimmed texts back into the same record objects and saves each one. The public shouldLogOff
 * flag becomes true only after that save path, so a caller can read it once the dialog is
 * disposed.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import rs.nom.dev.ugo.models.Slijed;
import rs.nom.dev.ugo.util.Language;

public class SlijedoviDialog extends javax.swing.JDialog {

    /**
     * Starts as an empty map and is replaced in the constructor. The handlers later update the
     * same Slijed objects it holds, rather than new ones.
     */
    private HashMap<Integer, Slijed> slijedovi=new HashMap<>();
    
    public SlijedoviDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run before anything else here, because every text field and button used below stays
        // null until initComponents creates it.
        initComponents();
        setTitle(Language.get("Slijedovi"));
        
        // The lines below expect entries under the keys 1, 2, 3 and 4. Each get looks up one of
        // these keys and dereferences the result directly.
        slijedovi=Slijed.readAll();
        
        // Replaces the designer placeholder text (for example "jTextField1") with the stored
        // value. Each row pairs the full name with the short name of the same record.
        jTextFieldS1.setText(slijedovi.get(1).getString("name"));
        jTextFieldS1Short.setText(slijedovi.get(1).getString("short_name"));
        
        jTextFieldS2.setText(slijedovi.get(2).getString("name"));
        jTextFieldS2Short.setText(slijedovi.get(2).getString("short_name"));
        
        jTextFieldS3.setText(slijedovi.get(3).getString("name"));
        jTextFieldS3Short.setText(slijedovi.get(3).getString("short_name"));
        
        jTextFieldS4.setText(slijedovi.get(4).getString("name"));
        jTextFieldS4Short.setText(slijedovi.get(4).getString("short_name"));
        
        // The OK handler runs in two phases. It first validates every field in the grid and only
        // then writes and saves, so a blank field stops it before any record changes.
        jButtonOK.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                
                // Walks jPanel2's children in the order they were added, which is row by row. The
                // labels are skipped, so the first blank text field found is the one reported. For
                // example, if S2's name and S3's short name are both blank, the message and focus
                // go to S2's name.
                for (Component c: jPanel2.getComponents()){
                    
                    if (c instanceof JTextField){
                        // Trimming first means whitespace-only input counts as empty. "   "
                        // becomes "" and is rejected.
                        if ("".equals(((JTextField) c).getText().trim())){
                            JOptionPane.showMessageDialog(null, Language.get("Polje ne sme biti prazno!"), Language.get("Greška"), JOptionPane.ERROR_MESSAGE);
                            ((JTextField) c).requestFocusInWindow();
                            // Returning here leaves the dialog open, with nothing saved and
                            // shouldLogOff unchanged, so the user can correct the focused field.
                            return;
                        }
                    }
                }
                
                // The same trimmed text that passed validation is stored. Each record gets both
                // fields set and is saved with saveIt before the next record is touched.
                slijedovi.get(1).setString("name", jTextFieldS1.getText().trim());
                slijedovi.get(1).setString("short_name", jTextFieldS1Short.getText().trim());
                slijedovi.get(1).saveIt();
                
                slijedovi.get(2).setString("name", jTextFieldS2.getText().trim());
                slijedovi.get(2).setString("short_name", jTextFieldS2Short.getText().trim());
                slijedovi.get(2).saveIt();
                
                slijedovi.get(3).setString("name", jTextFieldS3.getText().trim());
                slijedovi.get(3).setString("short_name", jTextFieldS3Short.getText().trim());
                slijedovi.get(3).saveIt();
                
                slijedovi.get(4).setString("name", jTextFieldS4.getText().trim());
                slijedovi.get(4).setString("short_name", jTextFieldS4Short.getText().trim());
                slijedovi.get(4).saveIt();
                
                // Reached only after all four saveIt calls return, so the flag signals that every
                // row was written.
                shouldLogOff=true;
                dispose();
            }
        });
                
        // Izlaz closes without writing. Any edits in the fields are dropped, and the records keep
        // the values loaded at construction.
        jButtonClose.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
            
    }

    /**
     * Defaults to false and is set only by the OK path. Closing with Izlaz or the window's close
     * control leaves it false.
     */
    public boolean shouldLogOff=false;
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({"unchecked", "Convert2Diamond"})
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jButtonClose = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldS1 = new javax.swing.JTextField();
        jTextFieldS1Short = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldS2 = new javax.swing.JTextField();
        jTextFieldS2Short = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldS3 = new javax.swing.JTextField();
        jTextFieldS3Short = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldS4 = new javax.swing.JTextField();
        jTextFieldS4Short = new javax.swing.JTextField();

        // Closing the window disposes it the same way as Izlaz: no handler writes anything and
        // shouldLogOff stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setName("jPanel1"); // NOI18N

        jButtonClose.setFont(new java.awt.Font("Dialog", 0, 18)); // NOI18N
        jButtonClose.setText("Izlaz");
        jButtonClose.setName("jButtonClose"); // NOI18N

        jButtonOK.setFont(new java.awt.Font("Dialog", 0, 18)); // NOI18N
        jButtonOK.setText("OK");
        jButtonOK.setName("jButtonOK"); // NOI18N

        // The button panel uses a container gap that can grow up to Short.MAX_VALUE on the left.
        // This keeps OK and Izlaz right-aligned at widths 99 and 95, with an 18-pixel gap between
        // them.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(192, Short.MAX_VALUE)
                .addComponent(jButtonOK, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButtonClose, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose, javax.swing.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                    .addComponent(jButtonOK, javax.swing.GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.setName("jPanel2"); // NOI18N
        // Five rows of three columns with 10-pixel gaps give one header row plus one row per
        // record (S1 to S4). GridLayout fills cells left to right, row by row, so the order of the
        // add calls below decides where each widget appears.
        jPanel2.setLayout(new java.awt.GridLayout(5, 3, 10, 10));

        // The three header labels fill row one: record tag, name, and short-name columns.
        jLabel7.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel7.setText("Slijed");
        jLabel7.setName("jLabel7"); // NOI18N
        jPanel2.add(jLabel7);

        jLabel6.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel6.setText("Naziv");
        jLabel6.setName("jLabel6"); // NOI18N
        jPanel2.add(jLabel6);

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel5.setText("Dugme");
        jLabel5.setName("jLabel5"); // NOI18N
        jPanel2.add(jLabel5);

        // Each row starts with a larger centered tag label, followed by the record's two text
        // fields.
        jLabel1.setFont(new java.awt.Font("Dialog", 0, 18)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("S1");
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel2.add(jLabel1);

        // Designer placeholder text that is always overwritten from the loaded record in the
        // constructor.
        jTextFieldS1.setText("jTextField1");
        jTextFieldS1.setName("jTextFieldS1"); // NOI18N
        jPanel2.add(jTextFieldS1);

        jTextFieldS1Short.setText("jTextField2");
        jTextFieldS1Short.setName("jTextFieldS1Short"); // NOI18N
        jPanel2.add(jTextFieldS1Short);

        jLabel2.setFont(new java.awt.Font("Dialog", 0, 18)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("S2");
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel2.add(jLabel2);

        jTextFieldS2.setText("jTextField3");
        jTextFieldS2.setName("jTextFieldS2"); // NOI18N
        jPanel2.add(jTextFieldS2);

        jTextFieldS2Short.setText("jTextField4");
        jTextFieldS2Short.setName("jTextFieldS2Short"); // NOI18N
        jPanel2.add(jTextFieldS2Short);

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 18)); // NOI18N
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("S3");
        jLabel3.setName("jLabel3"); // NOI18N
        jPanel2.add(jLabel3);

        jTextFieldS3.setText("jTextField5");
        jTextFieldS3.setName("jTextFieldS3"); // NOI18N
        jPanel2.add(jTextFieldS3);

        jTextFieldS3Short.setText("jTextField6");
        jTextFieldS3Short.setName("jTextFieldS3Short"); // NOI18N
        jPanel2.add(jTextFieldS3Short);

        jLabel4.setFont(new java.awt.Font("Dialog", 0, 18)); // NOI18N
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText("S4");
        jLabel4.setName("jLabel4"); // NOI18N
        jPanel2.add(jLabel4);

        jTextFieldS4.setText("jTextField7");
        jTextFieldS4.setName("jTextFieldS4"); // NOI18N
        jPanel2.add(jTextFieldS4);

        jTextFieldS4Short.setText("jTextField9");
        jTextFieldS4Short.setName("jTextFieldS4Short"); // NOI18N
        jPanel2.add(jTextFieldS4Short);

        // The content pane stacks the grid above the button panel. The grid takes a preferred
        // width of 404 and height of 210 and absorbs extra space, while the button panel keeps its
        // preferred height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the dialog to the components' preferred sizes. This happens before the constructor
        // sets the title and the field texts, which do not trigger a second pack.
        pack();
    }


    // Variables declaration
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * The OK handler reads these eight fields by name when saving, and it also reaches them
     * through jPanel2 during validation. A field moved out of jPanel2 would be saved without being
     * checked for blanks.
     */
    private javax.swing.JTextField jTextFieldS1;
    private javax.swing.JTextField jTextFieldS1Short;
    private javax.swing.JTextField jTextFieldS2;
    private javax.swing.JTextField jTextFieldS2Short;
    private javax.swing.JTextField jTextFieldS3;
    private javax.swing.JTextField jTextFieldS3Short;
    private javax.swing.JTextField jTextFieldS4;
    private javax.swing.JTextField jTextFieldS4Short;
    // End of variables declaration
}
