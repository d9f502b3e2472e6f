package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.WorkerSequenceXml;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.PanelKind;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SequenceWidget extends LinearLayoutWidget
    implements ActionListener, GenericObjectListener.Listener {

  private static final String[] sequenceStrings;
  protected EnsembleWorker_Sequence worker;
  protected boolean updatesEnabled;
  protected JTextField pathField;
  protected JButton openButton;
  protected JButton saveButton;
  protected JButton saveAsButton;
  protected JButton newButton;
  protected SequencePanel2 sequenceList;
  protected Timer pollTimer;

  static {
    final String[] strings = new String[13];
    setSuppressErrors(true);
    final int count = unpackStrings("", '\r', 24, strings, 0);
    unpackStrings("", '\u000f', 34, strings, count);
    sequenceStrings = strings;
  }

  // Decodes a block of XOR-scrambled strings; every string after the first is preceded by its length.
  private static int unpackStrings(final String packed, final int firstLength, final int key, final String[] target, int count) {
    int position = 0;
    int partLength = firstLength;
    if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
    while (true) {
      final char[] chars = packed.substring(position, position + partLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        chars[index] = (char)(chars[index] ^ (key ^ scrambleKey(index)));
      }
      target[count++] = new String(chars).intern();
      position += partLength;
      if (position >= packed.length()) {
        return count;
      }
      partLength = packed.charAt(position);
      position++;
    }
  }

  private static int scrambleKey(final int index) {
    switch (index % 7) {
      case 0:
        return 85;
      case 1:
        return 15;
      case 2:
        return 16;
      case 3:
        return 109;
      case 4:
        return 107;
      case 5:
        return 108;
      default:
        return 46;
    }
  }

  public SequenceWidget(String sequencePath, EnsembleWorker_Sequence.SequenceType type) {
    super(LinearLayoutWidget.Direction.Vertical, 0, null);
    this.worker =      null;
    this.updatesEnabled =  true;
    this.pathField =      new JTextField();
    this.pollTimer =      new Timer(2000, this);
    try {
      this.worker = new EnsembleWorker_Sequence(type);
      this.buildUi();
      this.sequenceList = new SequencePanel2(this.worker);
      this.addComponent(this.sequenceList, 10);
      String name = sequencePath == null ? sequenceStrings[3] : sequencePath;
      if (name.length() < 1) {
        name = sequenceStrings[8];
      }
      String path = SharedApplicationData.singleton().homeSubDirectory(sequenceStrings[10]) + "" + name + "" + sequenceStrings[9];
      this.loadFile(path);
      this.pollTimer.start();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void refresh() {
    try {
      this.sequenceList.refresh();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public String getFilePath() {
    try {
      return this.pathField.getText();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return sequenceStrings[1];
    }
  }

  public void loadFile(String path) {
    try {
      this.pathField.setText(path);
      WorkerSequenceXml.loadSequence(this.worker, path);
      this.worker.setRefractionStaticsProject(RefractionHelper.getStaticsProject());
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected void addButtonRow() {
    try {
      this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, sequenceStrings[5], 0);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected JComponent buildUi() {
    try {
      final LinearLayoutWidget linearLayoutWidget = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, "", 0);
      this.pathField = linearLayoutWidget.createTextField("", null, 0);
      this.pathField.setEditable(false);
      Tools_FontChanger.changeSizeOfFont(this.pathField, -2);
      final LinearLayoutWidget linearLayoutWidget2 = linearLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
      this.openButton = ButtonFactory.createButton(linearLayoutWidget2, PanelKind.FileOpen, sequenceStrings[2], this);
      this.saveButton = ButtonFactory.createButton(linearLayoutWidget2, PanelKind.FileSave, sequenceStrings[0], this);
      this.saveAsButton = ButtonFactory.createButton(linearLayoutWidget2, PanelKind.FileSaveAs, sequenceStrings[7], this);
      this.newButton = ButtonFactory.createButton(linearLayoutWidget2, PanelKind.FileNew, sequenceStrings[6], this);
      linearLayoutWidget2.addStretch(10);
      return linearLayoutWidget;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  public EnsembleWorker_Sequence getSequenceWorker() {
    try {
      this.saveSequence();
      return this.worker;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  @Override
  public void handleGenericObjectListener(final Object source, final Object value) {
    try {
      if (source instanceof EnsembleWorker_Base && value != null && value instanceof String) {
        final String s = (String)value;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void saveSequence() {
    try {
      if (!this.updatesEnabled) {
        return;
      }
      this.worker.setRefractionStaticsProject(RefractionHelper.getStaticsProject());
      this.worker.getParametersFromWidgets();
      WorkerSequenceXml.saveSequence(this.worker, this.pathField.getText());
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    try {
      if (e.getSource() == this.pollTimer) {
        if (this.worker.isDirty()) {
          this.saveSequence();
        }
      }
      else if (e.getSource() == this.saveButton) {
        this.saveSequence();
      }
      else if (e.getSource() == this.saveAsButton) {
        String s = Tools_Chooser.getSaveFileName(sequenceStrings[4]);
        if (s == null) {
          return;
        }
        s = Tools_Strings.confirmSuffix(s, sequenceStrings[9]);
        this.pathField.setText(s);
        this.saveSequence();
      }
      else if (e.getSource() == this.newButton) {
        String s = Tools_Chooser.getSaveFileName(sequenceStrings[9]);
        if (s == null) {
          return;
        }
        s = Tools_Strings.confirmSuffix(s, sequenceStrings[9]);
        this.worker.clear();
        this.pathField.setText(s);
        this.saveSequence();
      }
      else if (e.getSource() == this.openButton) {
        final FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter(sequenceStrings[12], sequenceStrings[9]);
        final String fileName = Tools_Chooser.getFileName(sequenceStrings[11], fileNameExtensionFilter);
        if (fileName == null) {
          return;
        }
        this.pathField.setText(fileName);
        WorkerSequenceXml.loadSequence(this.worker, fileName);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static boolean suppressErrors;

  public static void setSuppressErrors(final boolean suppressErrors) {
    SequenceWidget.suppressErrors = suppressErrors;
  }

  public static boolean isSuppressErrors() {
    return SequenceWidget.suppressErrors;
  }

  public static boolean areErrorsShown() {
    return !isSuppressErrors();
  }
}
