/*
 * A Swing panel edits six paired connection values and a licence-file path held by a
 * LicenseManager, then checks out a licence with them. The constructor loads the manager's
 * settings and fills the six text fields from one of two value sets, chosen by the manager's
 * featureName. The test button copies the fields back through save(), persists them and calls
 * checkoutLicense(); on success the surrounding window is hidden, otherwise the manager's last
 * error is shown in red. The close button hides the window with valid reset to false, so the owner
 * reads getValid() after the window is hidden to learn the outcome. The on-screen texts come from
 * the static TEXTS table, built once when the class loads.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.net.URLDecoder;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class SettingsPanel extends javax.swing.JPanel
  {
  /**
   * Outcome of the last button press: true only after checkoutLicense() succeeded in
   * onTestClicked, false initially and after the close button.
   */
  private Boolean valid = false;
  /**
   * The manager passed to the constructor; save() throws while this is still null, which happens
   * only if the constructor failed before assigning it.
   */
  private LicenseManager settings = null;
  // Set once the licence check has built a connection string (LicenseManager.buildConnectionString)
  private static String[] cachedStrings = null;

  // Interface texts, decoded once from the embedded data blocks
  private static final String[] TEXTS;

  /**
   * Fills TEXTS before any instance exists, so initComponents can index it freely; indices 0 to 16
   * are used across the class.
   */
  static
    {
    // Seventeen slots, one per decoded segment across both data blocks.
    String[] decoded = new String[17];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int segmentLength = 40;
    int key = 83;
    boolean lastBlock = false;
    int index = -1;
    // With no data every slot becomes the empty string, and the loop below is skipped entirely.
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    while (true)
      {
      // index starts at -1 and is advanced before each read, so it skips the length character
      // written before each segment; the first segment has no such character and starts at 0.
      index++;
      decoded[count++] = decode(data.substring(index, index + segmentLength), key);
      // Trace: the first segment is substring(0, 40) and index becomes 40; if the block is longer,
      // charAt(40) gives the next length L and the next read is substring(41, 41 + L).
      index += segmentLength;
      if (index < dataLength)
        {
        // each further segment is preceded by its length
        segmentLength = data.charAt(index);
        continue;
        }
      // Two passes only: after the first block is used up the state switches to the second block,
      // and the end of the second block stops the loop.
      if (lastBlock)
        break;
      lastBlock = true;
      data = "";
      dataLength = data.length();
      // The second block starts with a 5-character segment and its own key, 104 instead of 83.
      segmentLength = 5;
      key = 104;
      index = -1;
      }
    TEXTS = decoded;
    }

  /**
   * XORs every character with key ^ mask, where the mask cycles through seven fixed values by
   * position; applying it twice with the same key restores the input.
   */
  private static String decode(String text, int key)
    {
    char[] chars = text.toCharArray();
    for (int pos = 0; pos < chars.length; pos++)
      {
      int mask;
      switch (pos % 7)
        {
        case 0:
          mask = 76;
          break;
        case 1:
          mask = 47;
          break;
        case 2:
          mask = 43;
          break;
        case 3:
          mask = 47;
          break;
        case 4:
          mask = 100;
          break;
        case 5:
          mask = 13;
          break;
        default:
          mask = 37;
          break;
        }
      // Example with key 83 at position 8: 8 % 7 is 1, so the mask is 47 and the character is
      // XORed with 83 ^ 47 = 124.
      chars[pos] = (char) (chars[pos] ^ (key ^ mask));
      }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
    }

  /**
   * initComponents must run first because every field set below is created there. Any exception,
   * including a null Settings, is passed to ExceptionMonitor, leaving the fields as built.
   */
  public SettingsPanel(LicenseManager Settings)
    {
    initComponents();
    try
      {
      settings = Settings;
      // Settings are loaded before the getters are read, so the fields show stored values rather
      // than those the manager held when it was passed in.
      settings.loadSettings();
      // When featureName matches TEXTS[4] ignoring case, the backup/mirror/fallback set is shown;
      // any other name shows the primary/secondary/tertiary set.
      if (Settings.featureName.equalsIgnoreCase(TEXTS[4]))
          {
          hostField.setText(Settings.getBackupHost());
          userField.setText(Settings.getMirrorHost());
          passwordField.setText(Settings.getFallbackHost());
          portField.setText(Settings.getBackupPort());
          databaseField.setText(Settings.getMirrorPort());
          schemaField.setText(Settings.getFallbackPort());
          }
      else
          {
          hostField.setText(Settings.getPrimaryHost());
          userField.setText(Settings.getSecondaryHost());
          passwordField.setText(Settings.getTertiaryHost());
          portField.setText(Settings.getPrimaryPort());
          databaseField.setText(Settings.getSecondaryPort());
          schemaField.setText(Settings.getTertiaryPort());
          }
      // The three per-field browse buttons are hidden and disabled here, even though
      // initComponents wires listeners to them; only the licence-file browse button stays usable.
      browseSourceButton.setVisible(false);
      browseSourceButton.setEnabled(false);
      browseKeyButton.setVisible(false);
      browseKeyButton.setEnabled(false);
      browseCertButton.setVisible(false);
      browseCertButton.setEnabled(false);
      // An unlicensed manager's last error is shown at once, in the same red style onTestClicked
      // uses after a failed checkout.
      if (!Settings.isLicensed())
        {
        logArea.setText(Settings.getLastError());
        logArea.setForeground(Color.red);
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }


  /**
   * Reflects only the most recent test or close click; false if neither button has been pressed.
   */
  public Boolean getValid()
    {
    return valid;
    }

  /**
   * Returns the shared array itself, or null until setCachedStrings has been called.
   */
  public static String[] getCachedStrings()
    {
    return cachedStrings;
    }

  public static void setCachedStrings(String[] strings)
    {
    cachedStrings = strings;
    }
    
  /**
   * True only when the licence-file field is non-empty and names a path that exists when checked;
   * an empty field short-circuits to false without touching the file system.
   */
  public Boolean fileExists()
    {
    if (fileField.getText().length() > 0)
      {
      File file = new File(fileField.getText());
      if (file.exists())
        return true;
      }
      
    return false;
    }
    
  /**
   * Copies the fields back into the manager and persists them; onTestClicked calls this before
   * every licence checkout, so the check always uses what is on screen.
   */
  private void save() throws Exception
    {
    if (settings == null)
      throw new Exception(TEXTS[6]);
    // The set written here is chosen by comparison with TEXTS[8], while the constructor chooses
    // the set it displays with TEXTS[4].
    if (settings.featureName.equalsIgnoreCase(TEXTS[8]))
      {
      settings.setBackupHost(hostField.getText());
      settings.setMirrorHost(userField.getText());
      settings.setFallbackHost(passwordField.getText());
      settings.setBackupPort(portField.getText());
      settings.setMirrorPort(databaseField.getText());
      settings.setFallbackPort(schemaField.getText());
      }
    else
      {
      settings.setPrimaryHost(hostField.getText());
      settings.setSecondaryHost(userField.getText());
      settings.setTertiaryHost(passwordField.getText());
      settings.setPrimaryPort(portField.getText());
      settings.setSecondaryPort(databaseField.getText());
      settings.setTertiaryPort(schemaField.getText());
      }
    // The path and the static licenseFileExists flag are set before saveSettings(), so the
    // persisted state and the flag both reflect the current file field.
    settings.setLicenseFilePath(fileField.getText());
    LicenseManager.licenseFileExists = fileExists();
    settings.saveSettings();
    }
    

/**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
    {

    // Creates every component before any is configured or placed; the GroupLayout below refers to
    // all of them.
    portField = new javax.swing.JTextField();
    portLabel = new javax.swing.JLabel();
    hostField = new javax.swing.JTextField();
    databaseField = new javax.swing.JTextField();
    userLabel = new javax.swing.JLabel();
    userField = new javax.swing.JTextField();
    passwordField = new javax.swing.JTextField();
    schemaField = new javax.swing.JTextField();
    passwordLabel = new javax.swing.JLabel();
    serverLabel = new javax.swing.JLabel();
    serverNameLabel = new javax.swing.JLabel();
    databaseLabel = new javax.swing.JLabel();
    hostLabel = new javax.swing.JLabel();
    dbNameLabel = new javax.swing.JLabel();
    schemaLabel = new javax.swing.JLabel();
    separatorLabel = new javax.swing.JLabel();
    saveButton = new javax.swing.JButton();
    testButton = new javax.swing.JButton();
    noteLabel = new javax.swing.JLabel();
    hintLabel = new javax.swing.JLabel();
    leftLabel = new javax.swing.JLabel();
    valueLabel = new javax.swing.JLabel();
    rightLabel = new javax.swing.JLabel();
    logScroll = new javax.swing.JScrollPane();
    logArea = new javax.swing.JTextArea();
    browseSourceButton = new javax.swing.JButton();
    browseKeyButton = new javax.swing.JButton();
    browseCertButton = new javax.swing.JButton();
    fileField = new javax.swing.JTextField();
    titleLabel = new javax.swing.JLabel();
    browseFileButton = new javax.swing.JButton();

    setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Several labels are given the empty string, so they take no visible space but still hold
    // their places in the layout groups.
    portLabel.setText("");

    userLabel.setText("");

    passwordLabel.setText("");

    serverLabel.setText(TEXTS[9]);

    serverNameLabel.setText("");

    databaseLabel.setText(TEXTS[11]);

    hostLabel.setText(TEXTS[1]);

    dbNameLabel.setText("");

    schemaLabel.setText(TEXTS[10]);

    separatorLabel.setText(TEXTS[5]);

    saveButton.setText(TEXTS[2]);
    // The button labelled TEXTS[2] is wired to onCloseClicked, not to save. The listeners use
    // mouseClicked, which fires only for a press and release at the same spot, so keyboard
    // activation of a button does not reach these handlers.
    saveButton.addMouseListener(new java.awt.event.MouseAdapter()
      {
      public void mouseClicked(java.awt.event.MouseEvent evt)
        {
        onCloseClicked(evt);
        }
      });

    // The test button runs save followed by the licence checkout.
    testButton.setText(TEXTS[16]);
    testButton.addMouseListener(new java.awt.event.MouseAdapter()
      {
      public void mouseClicked(java.awt.event.MouseEvent evt)
        {
        onTestClicked(evt);
        }
      });

    noteLabel.setText(TEXTS[12]);

    hintLabel.setText(TEXTS[13]);

    leftLabel.setText(TEXTS[1]);

    valueLabel.setText("");

    rightLabel.setText(TEXTS[10]);

    // The log area is read-only and word-wrapped; it only shows error text from the manager.
    logArea.setEditable(false);
    logArea.setColumns(20);
    logArea.setLineWrap(true);
    logArea.setRows(5);
    logArea.setWrapStyleWord(true);
    logScroll.setViewportView(logArea);

    browseSourceButton.setText(TEXTS[7]);
    browseSourceButton.addMouseListener(new java.awt.event.MouseAdapter()
      {
      public void mouseClicked(java.awt.event.MouseEvent evt)
        {
        onBrowseSourceClicked(evt);
        }
      });

    browseKeyButton.setText(TEXTS[3]);
    browseKeyButton.addMouseListener(new java.awt.event.MouseAdapter()
      {
      public void mouseClicked(java.awt.event.MouseEvent evt)
        {
        onBrowseKeyClicked(evt);
        }
      });

    // The certificate and licence-file browse buttons reuse the label TEXTS[3] that the key browse
    // button also shows.
    browseCertButton.setText(TEXTS[3]);
    browseCertButton.addMouseListener(new java.awt.event.MouseAdapter()
      {
      public void mouseClicked(java.awt.event.MouseEvent evt)
        {
        onBrowseCertClicked(evt);
        }
      });

    titleLabel.setText(TEXTS[0]);

    browseFileButton.setText(TEXTS[3]);
    browseFileButton.addMouseListener(new java.awt.event.MouseAdapter()
      {
      public void mouseClicked(java.awt.event.MouseEvent evt)
        {
        onBrowseFileClicked(evt);
        }
      });

    // GroupLayout needs each component placed in both the horizontal and the vertical group;
    // leaving one out of either makes layout fail at run time.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Horizontally, the three left-column fields are fixed at 141 pixels and their partner fields
    // stretch. The title row pushes the licence-file browse button to the right edge with a
    // growing gap.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                  .addComponent(fileField)
                  .addContainerGap())
              .addGroup(layout.createSequentialGroup()
                  .addComponent(logScroll)
                  .addContainerGap())
              .addGroup(layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(serverLabel)
                      .addComponent(databaseField, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(layout.createSequentialGroup()
                          .addComponent(serverNameLabel)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                          .addComponent(databaseLabel)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(browseKeyButton)
                          .addGap(0, 318, Short.MAX_VALUE))
                      .addGroup(layout.createSequentialGroup()
                          .addComponent(userLabel)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(userField)))
                  .addGap(12, 12, 12))
              .addGroup(layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                      .addGroup(layout.createSequentialGroup()
                          .addComponent(hostLabel)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                          .addComponent(dbNameLabel))
                      .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                          .addComponent(portField, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(portLabel)))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(layout.createSequentialGroup()
                          .addComponent(schemaLabel)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(browseSourceButton)
                          .addGap(0, 0, Short.MAX_VALUE))
                      .addGroup(layout.createSequentialGroup()
                          .addComponent(hostField)
                          .addContainerGap())))
              .addGroup(layout.createSequentialGroup()
                  .addComponent(separatorLabel)
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addGroup(layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(layout.createSequentialGroup()
                          .addComponent(schemaField, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(passwordLabel)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(passwordField))
                      .addGroup(layout.createSequentialGroup()
                          .addGap(0, 0, Short.MAX_VALUE)
                          .addComponent(testButton)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                          .addComponent(saveButton)))
                  .addContainerGap())
              .addGroup(layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(layout.createSequentialGroup()
                          .addComponent(titleLabel)
                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                          .addComponent(browseFileButton))
                      .addGroup(layout.createSequentialGroup()
                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addGroup(layout.createSequentialGroup()
                                  .addComponent(leftLabel)
                                  .addGap(124, 124, 124)
                                  .addComponent(valueLabel)
                                  .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                  .addComponent(rightLabel)
                                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                  .addComponent(browseCertButton))
                              .addComponent(noteLabel)
                              .addComponent(hintLabel))
                          .addGap(0, 0, Short.MAX_VALUE)))
                  .addContainerGap())))
    );
    // Vertically, rows run top to bottom: title and browse button, file field, separator, then
    // three label rows each followed by a field row, the log area after an 18-pixel gap, and
    // finally the buttons, pushed to the bottom by a growing gap.
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
              .addComponent(titleLabel)
              .addComponent(browseFileButton))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(fileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(separatorLabel)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(hostLabel)
              .addComponent(dbNameLabel)
              .addComponent(schemaLabel)
              .addComponent(browseSourceButton))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(portField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(portLabel)
              .addComponent(hostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(noteLabel)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(serverLabel)
              .addComponent(serverNameLabel)
              .addComponent(databaseLabel)
              .addComponent(browseKeyButton))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(databaseField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(userLabel)
              .addComponent(userField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(hintLabel)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(leftLabel)
              .addComponent(valueLabel)
              .addComponent(rightLabel)
              .addComponent(browseCertButton))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(schemaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(passwordLabel)
              .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGap(18, 18, 18)
          .addComponent(logScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(saveButton)
              .addComponent(testButton))
          .addContainerGap())
    );
    }
    
  /**
   * Hides the enclosing window without saving anything. If the panel has no window ancestor, the
   * resulting exception goes to ExceptionMonitor.
   */
  private void onCloseClicked(java.awt.event.MouseEvent evt)
    {
    try
      {
      valid = false;
      Window frame = SwingUtilities.getWindowAncestor(this);
      frame.setVisible(false);
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }

  /**
   * save() runs first so checkoutLicense() sees the edited values. A failed checkout leaves the
   * window open and shows the manager's last error in red. Exceptions here are discarded without
   * being passed to ExceptionMonitor, so the log area keeps its previous text.
   */
  private void onTestClicked(java.awt.event.MouseEvent evt)
    {
    try
      {
      save();
      // valid is overwritten with the checkout result, so a failed retry after an earlier success
      // reports false.
      valid = settings.checkoutLicense();
      if (valid)
        {
        Window frame = SwingUtilities.getWindowAncestor(this);
        frame.setVisible(false);
        }
      else
        {
        logArea.setText(settings.getLastError());
        logArea.setForeground(Color.red);
        }
      }
    catch(Exception e)
      {
      }
    }

  /**
   * Puts a chosen file path into hostField and clears portField; cancelling the chooser leaves
   * both untouched.
   */
  private void onBrowseSourceClicked(java.awt.event.MouseEvent evt)
    {
    try
      {
      JFileChooser chooser = new JFileChooser();
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        // URLDecoder turns '+' into a space and %xx sequences into characters using the encoding
        // named by TEXTS[15], so a path containing "a+b" arrives as "a b". An unknown encoding
        // name throws and is passed to ExceptionMonitor.
        String filename = URLDecoder.decode(chooser.getSelectedFile().getPath(), TEXTS[15]);
        hostField.setText(filename);
        portField.setText("");
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }

  /**
   * Same steps as the source browser, but fills userField and clears databaseField.
   */
  private void onBrowseKeyClicked(java.awt.event.MouseEvent evt)
    {
    try
      {
      JFileChooser chooser = new JFileChooser();
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        String filename = URLDecoder.decode(chooser.getSelectedFile().getPath(), TEXTS[15]);
        userField.setText(filename);
        databaseField.setText("");
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }

  /**
   * Same steps again, filling passwordField and clearing schemaField.
   */
  private void onBrowseCertClicked(java.awt.event.MouseEvent evt)
    {
    try
      {
      JFileChooser chooser = new JFileChooser();
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        String filename = URLDecoder.decode(chooser.getSelectedFile().getPath(), TEXTS[15]);
        passwordField.setText(filename);
        schemaField.setText("");
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }

  /**
   * Fills only the licence-file field, which save() later stores and fileExists() checks. It
   * decodes with TEXTS[14] where the three other browsers use TEXTS[15].
   */
  private void onBrowseFileClicked(java.awt.event.MouseEvent evt) {
    try
      {
      JFileChooser chooser = new JFileChooser();
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        String filename = URLDecoder.decode(chooser.getSelectedFile().getPath(), TEXTS[14]);
        fileField.setText(filename);
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }


    // Variables declaration
    private javax.swing.JButton browseCertButton;
    private javax.swing.JButton browseFileButton;
    private javax.swing.JButton browseKeyButton;
    private javax.swing.JButton browseSourceButton;
    private javax.swing.JTextField databaseField;
    private javax.swing.JLabel databaseLabel;
    private javax.swing.JLabel dbNameLabel;
    /**
     * Read by fileExists() and save(); set by the user or by onBrowseFileClicked.
     */
    private javax.swing.JTextField fileField;
    private javax.swing.JTextField hostField;
    private javax.swing.JLabel hostLabel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JLabel leftLabel;
    /**
     * Receives the manager's last error, from the constructor when unlicensed and from
     * onTestClicked after a failed checkout.
     */
    private javax.swing.JTextArea logArea;
    private javax.swing.JScrollPane logScroll;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JTextField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JTextField portField;
    private javax.swing.JLabel portLabel;
    private javax.swing.JLabel rightLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JTextField schemaField;
    private javax.swing.JLabel schemaLabel;
    private javax.swing.JLabel separatorLabel;
    private javax.swing.JLabel serverLabel;
    private javax.swing.JLabel serverNameLabel;
    private javax.swing.JButton testButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JTextField userField;
    private javax.swing.JLabel valueLabel;
  
  }
