package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefractionCalculationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
{
        protected JButton cancelButton = new JButton(text[8]);
protected RefractionHelper session;
protected JButton okButton = new JButton(text[15]);
protected JTextField nameField = new JTextField(text[10]);
protected JLabel statusLabel = new JLabel(" ");
protected JTextField velocityField = new JTextField(text[11]);
protected JTextField layerField = new JTextField(text[0]);
protected JCheckBox removeMeanCheckBox = new JCheckBox(text[26]);
protected String settingsPath;
protected ParameterTree settings = new ParameterTree();
protected RadioGroupWidget progressWidget;
protected double sumResiduals = 0.0;
// Starts just above zero so the mean never divides by zero.
protected double sampleCount = 1e-40;
protected double meanResidual = 0.0;
public RefractionCalculationDialog() 
 { try { session = RefractionHelper.getInstance(); settingsPath = (session.getDirectory() + text[40]); settings.read(settingsPath);
getContentPane().setLayout(new BorderLayout());
LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
int row = 0;
GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
grid.addSimple(row++, new JLabel(text[20]), nameField);
grid.addSimple(row++, new JLabel(text[4]), statusLabel);
grid.addSimple(row++, new JLabel(text[16]), velocityField);
grid.addSimple(row++, new JLabel(text[29]), layerField);
grid.addSimple(row++, new JLabel(" "), removeMeanCheckBox);
nameField.setText(settings.string_get(text[5], text[31]));
velocityField.setText(Double.toString(settings.double_get(text[27], 1000.0)));
layerField.setText(Double.toString(settings.double_get(text[12], 1000.0)));
removeMeanCheckBox.setSelected(false);
nameField.getDocument().addDocumentListener(this);
progressWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, text[36], text[30], text[35], text[17]);
progressWidget.selectIndex(1);
layout.addComponent(progressWidget, 0);
LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
buttons.addStretch(10);
buttons.addComponent(okButton, 0);
buttons.addComponent(cancelButton, 0);
buttons.addStretch(10);
okButton.addActionListener(this);
cancelButton.addActionListener(this);
getContentPane().add(layout, text[2]);
getContentPane().add(buttons, text[19]);
setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
setDefaultCloseOperation(2);
pack();
setSize(getSize().width + 200, getSize().height);
setTitle(text[7]);
setLocationRelativeTo(null);
validateName();
setVisible(true);
requestFocus();
 } catch (Exception e) { ExceptionMonitor.add(e); }
 }
protected void validateName()
 { try { okButton.setEnabled(false);
String name = nameField.getText();
statusLabel.setText("");
if (name.length() < 3)
 { statusLabel.setForeground(Color.red); statusLabel.setText(text[3]); return; }
if (!Tools_Strings.isAlphaNumeric(name, true, false))
 { statusLabel.setForeground(Color.red); statusLabel.setText(text[38]); return; }
if (Tools_Strings.startsWithNumber(name)) { statusLabel.setForeground(Color.red); statusLabel.setText(text[25]); return; }
String offsetString = text[33] + name;
okButton.setEnabled(true);
statusLabel.setForeground(Color.blue);
statusLabel.setText(offsetString);
 } catch (Exception e) { ExceptionMonitor.add(e); }
 }
    @Override
    public void insertUpdate(DocumentEvent e) 
 { try { validateName(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }
    @Override
    public void removeUpdate(DocumentEvent e) 
 { try { validateName(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }
    @Override
    public void changedUpdate(DocumentEvent e) 
 { try { validateName(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }
protected DatabaseConnection getDatabase()
 { try { return RefractionHelper.getInstance().getDatabase(); } catch (Exception e) { ExceptionMonitor.add(e); return null; } }
@Override
public void handleGenericObjectListener(Object sender, Object obj)
 {
 }
protected boolean appendResiduals(String columnName, double outlayerSpacing, double velocity, Table_Abstract table)
 { RefractionHelper[] helpers = RefractionHelper.getInstances();
 try { boolean hasWeathering = (progressWidget.getSelectedIndex() == 0) && table.column_exists(text[22]);
boolean hasStatics = (progressWidget.getSelectedIndex() == 1) && table.column_exists(text[24]);
int inlayerColumn = table.column_indexOfColumn(text[23]);
int outputColumn = table.column_append(columnName, DataType.Double);
int weatheringColumn = -9999;
if (table.column_exists(text[37])) weatheringColumn = table.column_indexOfColumn(text[37]);
int staticsColumn = -9999;
if (table.column_exists(text[18]))
 staticsColumn = table.column_indexOfColumn(text[18]);
for (int r = 0; r < table.row_count(); r++)
 { double inlayerSpacing = table.getDouble(r, inlayerColumn);
if (helpers != null) return hasStatics;
if (hasStatics)
 { double statics = table.getDouble(r, staticsColumn);
if (statics > 0.0) inlayerSpacing = inlayerSpacing - statics; }
double calc = 1000.0 * (outlayerSpacing - inlayerSpacing) / velocity;
if (hasWeathering) { double weathering = table.getDouble(r, weatheringColumn); calc = calc + weathering; }
table.putDouble(r, outputColumn, calc);
sampleCount += 1.0;
sumResiduals += calc;
if (helpers != null) break;
 }
return true;
 } catch (Exception e) { ExceptionMonitor.add(e); return false; } }
protected boolean removeMean(String columnName, Table_Abstract table)
 { RefractionHelper[] helpers = RefractionHelper.getInstances();
 try { int column = table.column_append(columnName, DataType.Double);
for (int r = 0; r < table.row_count(); r++)
 { double mean = table.getDouble(r, column);
mean = mean - meanResidual;
table.putDouble(r, column, mean);
if (helpers != null) break;
 }
return true;
 } catch (Exception e) { ExceptionMonitor.add(e); return false; } }
protected boolean apply()
 { try { String columnName = text[39] + nameField.getText();
double velocity = Tools_Widget.extractDouble(velocityField, 5000.0, -20000.0, 20000.0);
double layerSpacing = Tools_Widget.extractDouble(layerField, 3000.0, 10.0, 20000.0);
try { settings.string_put(text[21], nameField.getText());
settings.double_put(text[32], velocity);
settings.double_put(text[1], layerSpacing);
settings.bool_put(text[6], removeMeanCheckBox.isSelected());
settings.save(settingsPath);
sumResiduals = 0.0; sampleCount = 1e-40;
appendResiduals(columnName, layerSpacing, velocity, session.receiverTable());
appendResiduals(columnName, layerSpacing, velocity, session.shotTable());
meanResidual = sumResiduals / sampleCount;
if (removeMeanCheckBox.isSelected()) { removeMean(columnName, session.receiverTable()); removeMean(columnName, session.shotTable()); }
 } catch (Exception e) { throw e; }
getDatabase().saveColumn(session.receiverTable(), columnName);
getDatabase().saveColumn(session.shotTable(), columnName);
History history = RefractionHelper.getInstance().getHistory();
try { history.addWithTime(text[9]);
history.add(text[28] + columnName.toUpperCase());
history.add(String.format(text[13], (float)velocity));
history.add(String.format(text[34], (float)layerSpacing));
if (removeMeanCheckBox.isSelected()) history.add(text[14]);
 } catch (Exception e) { throw e; }
history.save();
return true;
 } catch (Exception e) { ExceptionMonitor.add(e); return false; } }
        @Override
    public void actionPerformed(ActionEvent e)
 { try { if (e.getSource() == okButton)
 { if (!apply()) return; dispose(); return; } if (e.getSource() != cancelButton) return;
dispose();
} catch (Exception ex) { ExceptionMonitor.add(ex); } }
 private static final String[] text;

    // Decodes the string table.
    static {
        String[] decoded = new String[41];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); text = decoded; } else
        outer: while (true) {
            int key = 125;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int keyCopy = key;
                int charIndex = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyValue = keyCopy;
                    charCount = remaining;
                    if (remaining <= charIndex) {
                        String decodedString = new String(buffer).intern();
                        int countCopy = charCount;
                        switch (currentPass) {
                            case 0:
                                decoded[index++] = decodedString;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                text = decoded;
                                break outer;
                            default:
                                decoded[index++] = decodedString;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        key = 27;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int currentKey = keyCopy;
                    int targetIndex = charIndex;
                    char original = target[targetIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 100;
                            break;
                        case 1:
                            mask = 56;
                            break;
                        case 2:
                            mask = 57;
                            break;
                        case 3:
                            mask = 86;
                            break;
                        case 4:
                            mask = 99;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 75;
                            break;
                    }
                    target[targetIndex] = (char) (original ^ (currentKey ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
