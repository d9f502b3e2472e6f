/*
 * Builds a wizard page where the user opens an existing Segy dictionary file or names a new one,
 * and decides whether the wizard may move on. Button clicks in actionPerformed change the
 * dictionary held by the shared SegyImportSettings, show its file name in a read-only field, then
 * call validatePage. validatePage sets the message and status labels and enables or disables Next.
 * Pressing Next broadcasts over the listener so other wizard pages can react, and all label text
 * comes from a string table filled by the static initializer.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Acts as its own ActionListener, so the open, save and next buttons all route to actionPerformed,
 * which tells them apart by event source.
 */
public class SegyFileWizardPanel extends LinearLayoutWidget implements WizardPage, ActionListener
{
    // The segy trace import settings.
    protected SegyImportSettings settings;
    // The listener for interpanel communications.
    protected GenericObjectListener listener = new GenericObjectListener();
    // The file name editor field.
    protected JTextField fileField = new JTextField("");
    // Save segy button.
    protected JButton saveButton;
    // Open segy button.
    protected JButton openButton;
    // Next button.
    protected JButton nextButton;
    // Status feedback label.
    protected JLabel statusLabel = new JLabel(" ");
    // Message label.
    protected JLabel messageLabel = new JLabel(" ");
    
    /** Creates a new instance of the wizard page. */
    public SegyFileWizardPanel(SegyImportSettings settings)
    {
        // Lays components out top to bottom with a spacing argument of 3; every addComponent and
        // createHorizontal call below appends a row in order.
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            this.settings = settings;
            
            // Instructions.
            String text = strings[9];
            JLabel label;
            label = new JLabel(text);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(label, 0);
            
            // Space.
            createGapLabel(30);
            
            // File name.
            LinearLayoutWidget w = createHorizontal(0, strings[2], 0);
            w.addComponent(fileField, 10);
            // The field cannot be edited, so the file name only changes through the open and save
            // handlers, which keep it in step with the dictionary.
            fileField.setEditable(false);
            
            // Buttons.
            w = createHorizontal(0, null, 0);
            openButton = w.createButton(strings[3], this, 0);
            saveButton = w.createButton(strings[7], this, 0);
            w.addStretch(10);
            
            // Error conditions and other editing hints.
            addComponent(messageLabel, 0);
            
            // Space.
            createGapLabel(30);
            
            // Action buttons.
            w = createHorizontal(0, strings[1], 0);
            nextButton = w.createButton(strings[8], this, 0);
            w.addComponent(statusLabel, 10);
            
            // Need to fill up free space or the alignment will not work.
            addStretch(10);
            
        }
        catch (Exception ex)
        {
            // An exception here is only recorded, so the page may be left with fewer rows and with
            // some button fields still null.
            ExceptionMonitor.add (ex);
        }
    }

    @Override
    public void onLeave()
    {
    }
    
    /** Returns the listener for inter-page communication. */
    @Override
    public GenericObjectListener getListener() { return listener; }

    /** Returns true if it is OK to proceed to the next page. */
    @Override
    public boolean validatePage()
    {
        // Read from SegyImportSettings, whose static initializer sets it to 31; a zero value makes
        // this method return false even for a valid file.
        int decodeKey = SegyImportSettings.getDecodeKey();
        try
        {
            // Next starts disabled and the status is cleared on every call, so each check below
            // rebuilds the button and label state from scratch.
            nextButton.setEnabled(false);
            statusLabel.setText("");
            // An invalid file name is checked first and stops early, leaving the status label
            // blank and only the red message shown.
            if (!settings.dictionary.isFileNameValid())
            {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[0]);
                return false;
            }

            messageLabel.setText(" ");
            // Returns true only when the dictionary is a valid pre-stack layout and the key is
            // nonzero; every other path reaches the red status and returns false.
            if (settings.dictionary.isValidPreStack())
            {
                nextButton.setEnabled(true);
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(strings[11]);
                if (decodeKey != 0)
                    return true;
            }
            
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[5]);
            return false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }       
    }
    
    @Override
    public void onEnter()
    {
    }

    /** Update the validation message and next button status. */
    @Override
    public void revalidatePage()
    {
        try
        {
            // Kept separate from validatePage so callers can refresh the labels and button without
            // using the boolean result.
            validatePage();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        
    }

    /** Handle user events. */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            if (evt.getSource() == nextButton)
            {
                // Broadcasts a table string with this page as the source; listeners decide what
                // moving on means.
                listener.broadcast(this, strings[10]);
                return;
            }
            if (evt.getSource() == saveButton)
            {
                String fileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.h);
                // A null name means the chooser was cancelled, so the dictionary is left
                // untouched.
                if (fileName == null)
                    return;
                // Clears the dictionary and refills it with default entries before naming it, so a
                // new file never inherits entries from a previously opened one.
                settings.dictionary.removeAll();
                settings.dictionary.addDefaultEntries();
                settings.dictionary.setFileName(fileName);
                fileField.setText(fileName);
                validatePage();
                return;
            }
            if (evt.getSource() != openButton)
                return;
            // Restricts the chooser to files with the Segy_Dictionary extension, the same one used
            // for saving.
            FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[6], Segy_Dictionary.h);
            String fileName = Tools_Chooser.getFileName(strings[4], filter);
            if (fileName == null)
                return;
            settings.dictionary.setOpenFileName(fileName);
            // Shows the dictionary's own file name rather than the chosen path, so the field
            // reflects whatever setOpenFileName recorded.
            fileField.setText(settings.dictionary.getFileName());
            validatePage();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }       
    }

/**
 * Holds the twelve display strings indexed throughout this class; it is filled once when the class
 * is initialized.
 */
private static final String[] strings;
// Decodes the string table at class initialization.
static
{
    String[] decoded = new String[12];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char partLength = '(';
    int position = -1;
    // With no encoded text, all twelve slots are filled directly and the decoding loop is skipped.
    if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    decode:
    while (true)
    {
        int key = 93;
        position++;
        // Each part's length comes from the char just before it, so position steps past that
        // length char and then reads that many chars.
        String part = encoded.substring(position, position + partLength);
        int pass = -1;
        while (true)
        {
            char[] chars = part.toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                // The mask cycles every seven chars; for index 8, 8 % 7 = 1 picks 29, and with key
                // 93 each char is XORed with 93 ^ 29 = 64.
                switch (index % 7)
                {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            String value = new String(chars).intern();
            // pass is -1 for parts from the first text and 0 for the second, which uses key 109
            // and ends the whole loop when its text is used up.
            if (pass == 0)
            {
                decoded[count++] = value;
                position += partLength;
                if (position >= encodedLength)
                    break decode;
                partLength = encoded.charAt(position);
            }
            else
            {
                decoded[count++] = value;
                position += partLength;
                if (position < encodedLength)
                {
                    partLength = encoded.charAt(position);
                    continue decode;
                }
                // After the first text runs out, decoding switches to a second text whose first
                // part has length '\f', that is 12 chars.
                encoded = "";
                encodedLength = encoded.length();
                partLength = '\f';
                position = -1;
            }
            key = 109;
            position++;
            part = encoded.substring(position, position + partLength);
            pass = 0;
        }
    }
    // Published only after every part has been decoded, so other code never sees a partly filled
    // table.
    strings = decoded;
}
}
