/*
 * Builds a multi-step wizard that gathers comparison settings, then compares the shot and receiver
 * tables against updated versions of them. Both constructors call initialize, which creates one
 * EchoSettings object shared by every page, so values entered on one page are visible to later
 * pages and to run. After the dialog completes, run resolves a file index from the settings
 * comment and compares the shot tables first. It compares the receiver tables only if the shot
 * pass succeeded, stores echo line names on each updated table, and shows either the counts or the
 * error in a message box. Exceptions are recorded with ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoComparer;
import com.BrasaLin.Echos.EchoHandle;
import com.BrasaLin.Echos.EchoLine;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class SeisCompareWizard
{
  /**
   * Ordered pages handed to WizardDialog in run; the FirstPage step is present only when
   * initialize gets rebuildFile true.
   */
  ArrayList<WizardStep> steps;
  WizardDialog wizard;
  EchoSettings settings;
  /**
   * Supplies the original tables and the indexed updated tables, and receives the line names in
   * run.
   */
  StringSource tableSource;
  String label;
  
  FirstPage firstPage;
  SetupPage sourcePage;
  ParamsPage optionsPage;
  TablePage shotPage;
  TablePage recPage;
  
  /**
   * Passes rebuildFile false, so the step list starts at the setup page and the given comment is
   * kept.
   */
  public SeisCompareWizard(String _label, String _comment, String _value, String _settingLabel, int _position, StringSource _tableSource)
  {
    try
    {
      label = _label;
      initialize(false, _comment, _value, _settingLabel, _position, _tableSource);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Passes rebuildFile true and an empty comment, so FirstPage becomes the first step.
   */
  public SeisCompareWizard(String _label, String _value, String _settingLabel, int _position, StringSource _tableSource)
  {
    try
    {
      label = _label;
      initialize(true, "", _value, _settingLabel, _position, _tableSource);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Exceptions are recorded, not rethrown, so a failure partway leaves later fields such as the
   * pages or steps unset.
   */
  void initialize(boolean rebuildFile, String _comment, String _value, String _label, int _position, StringSource _tableSource)
  {
    try
    {
      tableSource = _tableSource;
      
      settings = new EchoSettings();
      settings.comment = _comment;
      settings.value = _value;
      settings.label = _label;
      settings.position = _position;
      // These two values are read when the wizard is built, not when it is shown.
      settings.first = EchoHandle.getEchosUser2();
      settings.second = EchoHandle.getEchosUser3();
      // Every page gets the same settings instance; the two TablePages and FirstPage also share
      // the table source.
      sourcePage = new SetupPage(settings);
      optionsPage = new ParamsPage(settings);
      shotPage = new TablePage(true, strings[12], strings[10], settings, _tableSource, false);
      recPage = new TablePage(true, strings[28], strings[3], settings, _tableSource, false);
      
      String pageTitle = strings[1];
      firstPage = new FirstPage(strings[26], settings, _tableSource, pageTitle);
      steps = new ArrayList<>();
      // Step order is fixed: optional first page, then setup, parameters, shot table and receiver
      // table.
      if(rebuildFile)
        steps.add(new WizardStep(firstPage, strings[14], strings[22]));
      steps.add(new WizardStep(sourcePage, strings[8], strings[23]));
      steps.add(new WizardStep(optionsPage, strings[17], strings[9]));
      steps.add(new WizardStep(shotPage, strings[19], strings[6]));
      steps.add(new WizardStep(recPage, strings[2], strings[11]));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Returns the comment that run also uses as the key for the file index; it starts empty with the
   * second constructor.
   */
  public String getName()
  {
    return settings.comment;
  }
  
  // Returns true if settings were successfully assigned to tables
  public boolean run()
  {
    String unused = EchoSettings.getCurrent();
    try
    {
      wizard = new WizardDialog(steps, strings[0], 800, 700);
      wizard.showWizard();
      
      // Only a completed wizard leads to any comparison; otherwise run returns false without
      // touching the tables.
      if(wizard.completed)
      {
        EchoResult shotResult = null;
        EchoResult recResult = null;
        EchoHandle shotEcho = shotPage.getEchoHandle();
        EchoHandle recEcho = recPage.getEchoHandle();
        boolean shotError = false;
        boolean recError = false;
        Exception shotException = null;
        Exception recException = null;
        Table_Abstract shotTable = tableSource.getShotTable();
        Table_Abstract recTable = tableSource.getRecTable();
        Table_Abstract updatedShotTable;
        Table_Abstract updatedRecTable;
        // A negative result means no match, so findIndexFallback is tried; its result is used as
        // is for both updated tables.
        int fileIndex = tableSource.findIndex(settings.comment);
        if(fileIndex < 0)
          fileIndex = tableSource.findIndexFallback(settings.comment);
        updatedShotTable = tableSource.getShotTableAt(fileIndex);
        updatedRecTable = tableSource.getRecTableAt(fileIndex);
        // One line text, derived from position and survey, serves both comparisons.
        String lineString = EchosLibrary.findLineText(settings.position, settings.survey);
        
        try
        {
          // Any exception from compare or from collecting line names sets shotError, which also
          // skips the receiver pass.
          shotResult = EchoComparer.compare(shotTable, updatedShotTable, shotEcho, settings.value, lineString, settings.label);
          
          // Names are read after compare, in the handle's line order, and stored on the updated
          // shot table under the settings comment.
          List<EchoLine> lines = shotEcho.getLines();
          List<String> lineNames = new ArrayList<>();
          collectLines:
          {
            for(EchoLine line : lines)
            {
              try
              {
                lineNames.add(line.getText());
              }
              catch(Exception e)
              {
                throw e;
              }
              
              if(unused != null)
                break collectLines;
            }
            tableSource.setLineNames(updatedShotTable, settings.comment, lineNames);
          }
        }
        catch(Exception e)
        {
          shotError = true;
          shotException = e;
          ExceptionMonitor.add(e);
        }

        try
        {
          // Skipped after a shot failure, so a failed shot pass leaves the receiver table
          // untouched by this run.
          if(!shotError)
          {
            // Same arguments as the shot pass, except for the receiver tables and recEcho.
            recResult = EchoComparer.compare(recTable, updatedRecTable, recEcho, settings.value, lineString, settings.label);
            
            List<EchoLine> lines = recEcho.getLines();
            List<String> lineNames = new ArrayList<>();
            collectLines:
            {
              for(EchoLine line : lines)
              {
                try
                {
                  lineNames.add(line.getText());
                }
                catch(Exception e)
                {
                  throw e;
                }
                
                if(unused != null)
                  break collectLines;
              }
              tableSource.setLineNames(updatedRecTable, settings.comment, lineNames); 
            }
          }
        }
        catch(Exception e)
        {
          recError = true;
          recException = e;
          ExceptionMonitor.add(e);
        }
        
        // The message lists read, label, changed and skipped counts, shots first and then
        // receivers, with label inserted into the label-count lines.
        if(!shotError && !recError)
        {
          StringBuilder msg = new StringBuilder();
          msg.append(strings[4]);
          msg.append(strings[21] + Integer.toString(shotResult.readCount) + "\n");
          msg.append(strings[5] + label + strings[24] + Integer.toString(shotResult.labelCount) + "\n");
          msg.append(strings[13] + Integer.toString(shotResult.changedCount) + "\n");
          msg.append(strings[18] + Integer.toString(shotResult.skippedCount) + "\n");
          msg.append(strings[20] + Integer.toString(recResult.readCount) + "\n");
          msg.append(strings[15] + label + strings[29] + Integer.toString(recResult.labelCount) + "\n");
          msg.append(strings[27] + Integer.toString(recResult.changedCount) + "\n");
          msg.append(strings[7] + Integer.toString(recResult.skippedCount) + "\n");
          JOptionPane.showMessageDialog(null, msg.toString());
          
          if(unused == null)
            return true;
        }
        // At most one error is shown: recError cannot be set when shotError is, because the
        // receiver pass did not run.
        if(shotError) {
          StringBuilder msg = new StringBuilder();
          msg.append(strings[16]);
          // A null exception message is appended by StringBuilder as the text null.
          msg.append(shotException.getMessage());
          JOptionPane.showMessageDialog(null, msg.toString());
          return false;
        }
        if(recError) {
          StringBuilder msg = new StringBuilder();
          msg.append(strings[25]);
          msg.append(recException.getMessage());
          JOptionPane.showMessageDialog(null, msg.toString());
          return false;
        }
        return true;
      }
      return false;
    }
    catch(Exception e)
    {
      // Exceptions from showing the dialog, or from the table and index lookups outside the inner
      // tries, end here and give false.
      ExceptionMonitor.add(e);
      return false;
    }
  }
  
  // Decodes the string table from two encoded blocks, each with its own key
  private static final String[] strings;
  static{
    // Holds 30 entries, filled in order across both blocks.
    String[] strTemp = new String[30];
    int n = 0;
    String sKey = "";
    int sKeyLength = sKey.length();
    char nPad = 28;
    int i = -1;
    int c = 16;
    boolean lastKey = false;
    
    // With an empty first key every slot becomes an empty string and neither block is read.
    if (sKey.isEmpty()) { java.util.Arrays.fill(strTemp, ""); } else
    while(true)
    {
      i++;
      String subKey = sKey.substring(i, i+nPad);
      char[] c1 = subKey.toCharArray();
      
      int nShift = c1.length;
      for(int j=0; j<nShift; j++) {
        int pad1;
        switch(j%7)
        {
          case 0: {
            pad1 = 89;
            break;
          }        
          case 1: {
            pad1 = 56;
            break;
          }
          case 2: {
            pad1 = 62;
            break;
          }
          case 3: {
            pad1 = 121;
            break;
          }
          case 4: {
            pad1 = 79;
            break;
          }
          case 5: {
            pad1 = 125;
            break;
          }
          default: {
            pad1 = 54;
            break;
          }
        }
        // XOR base c differs per block, and the seven masks cycle by position within each string.
        c1[j] = (char)(c1[j] ^ (c ^ pad1));
      }
      strTemp[n++] = new String(c1).intern();
      
      i += nPad;
      // While length chars remain in the current key, the next one is read and decoding continues;
      // otherwise control falls through to the key switch.
      if(i < sKeyLength)
      {
        nPad = sKey.charAt(i);
        continue;
      }
      if(lastKey)
        break;
      
      // Second block, with its own starting length of 18 and XOR base of 25; lastKey makes the
      // next time this key runs out end the loop.
      sKey = "";
      sKeyLength = sKey.length();
      nPad = 18;
      i = -1;
      c = 25;
      lastKey = true;
    }
    strings = strTemp;
  }
}
