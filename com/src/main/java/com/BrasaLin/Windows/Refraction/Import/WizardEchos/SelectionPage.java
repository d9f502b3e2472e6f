/*
 * Shows the files of the survey held in the shared import settings and checks the user's choice
 * before import. Every property change from the file list reruns checkInput. For each selected
 * row, checkInput builds record XML and parses it into a trace file. It rejects a file whose
 * header is invalid or whose trace count is over the limit, and collects the accepted records in
 * settings.records. Failures are logged, shown in the red label and become a false result.
 * loadValues fills the list from settings.survey, which CredentialsPage.saveValues opens, while
 * saveValues stores only the raw row indices.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosXmlCodec;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Seismic.Echos.TraceHeaderSet;
import com.BrasaLin.Windows.Echos.FileListPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Wizard page that lets the user select the files to import.
 * Each selected file is opened to check that it is valid and that
 * its trace count does not exceed the limit.
 */
public class SelectionPage extends LinearLayoutWidget
    implements com.BrasaLin.Windows.Wizard.WizardPage, ActionListener, GenericObjectListener.Listener, PropertyChangeListener
{
    /**
     * List whose selected row indices drive validation; each row number is passed back to it to
     * fetch that file's name, id and number.
     */
    protected FileListPanel selector;
    protected ImportSettings settings; // Reference to resultant Information

    protected JLabel errorLabel;

    /**
     * Filled once by the static block; checkInput uses slot 0 for a null selection, 5 for an empty
     * one, 1, 4 and 3 in rejection texts, and 2 as the header set argument.
     */
    private static final String[] messages;

    // Decodes the message table; the second block uses another key
    static
    {
        // Two blocks are read in turn into six slots; if the first block is empty, decoding is
        // skipped and every slot is set to an empty string.
        String[] decoded = new String[6];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int chunkLength = '\u0014';
        int key = 31;
        boolean lastBlock = false;
        int pos = -1;
        if (block.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            // Each chunk after the first is preceded by one char holding its length; this
            // increment steps past that char, and the first chunk's length comes from
            // chunkLength's starting value.
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // Each char is XORed with the key combined with one of seven masks picked by its
                // position modulo 7, so the mask pattern repeats every seven chars.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blockLength)
            {
                chunkLength = block.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop restarts once on the second block with its
            // own starting chunk length and key; running out of the second block ends the loop.
            if (lastBlock)
            {
                break;
            }
            lastBlock = true;
            block = "";
            blockLength = block.length();
            chunkLength = '\u001f';
            key = 30;
            pos = -1;
        }
        messages = decoded;
    }

    /**
     * Constructor using the shared import settings.
     */
    public SelectionPage(ImportSettings settings)
    {
    	super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            this.settings = settings;
            selector = new FileListPanel();
            errorLabel = new JLabel("");
            errorLabel.setForeground(Color.RED);
            selector = new FileListPanel();
            addComponent(selector, 0);
            addComponent(errorLabel, 10);

            // Registering here is what makes each selection change rerun checkInput through
            // propertyChange.
            selector.addPropertyChangeListener(this);
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Stores the currently selected row indices in the settings.
     */
    @Override
    public void saveValues()
    {
         try
         {
             // Store current values in parent
             int[] selected = selector.getSelectedRowIndices();
             // Only row indices are kept here; the record XML for the accepted files is built and
             // stored separately by checkInput.
             settings.selectedIds = selected;
         }
         catch (Exception err)
         {
             ExceptionMonitor.add(err);
         }
    }

    /** 
     * Loads the dialog with stored information.
     */
    @Override
    public void loadValues()
    {
        try
        {
            // Apply last selected values
            String surveyName = settings.surveyName;
            String lineName = settings.lineName;
            int index = settings.index;
            // Fills the list from the survey opened on the credentials page, then validates so the
            // label matches any rows already selected.
            selector.loadSurvey(settings.survey);
            checkInput();
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Checks that selection is valid.
     * Returns true if no problems found.
     */
    @Override
    public boolean checkInput()
    {
        // Check if selection is valid
        try
        {
            // When a cancel token is present, the loop below handles only the first selected file.
            final String cancelToken = ImportSettings.getCancelToken();
            try
            {
                int[] selectedRows = selector.getSelectedRowIndices();
                if (selectedRows == null)
                {
                    // A null selection and an empty one produce different messages.
                    errorLabel.setText(messages[0]);
                    return false;
                }
                else if (selectedRows.length == 0)
                {
                    errorLabel.setText(messages[5]);
                    return false;
                }
                try
                {
                if (settings.records == null)
                {
                    settings.records = new ArrayList<>();
                }
                }
                catch (Exception e)
                {
                    throw passThrough( e );
                }
                // Cleared on every check so records follows only the current selection; a failure
                // partway leaves the records accepted before it.
                settings.records.clear();
                // The limit is held as a long so counts above int range compare correctly:
                // 3,000,000,000 exceeds 2,147,483,647 and is rejected.
                long maxTraceCount = Integer.MAX_VALUE;
                for (int row : selectedRows)
                {
                    String fileName = selector.getFileName(row);
                    long fileId = selector.getFileId(row);
                    int fileNumber = selector.getFileNumber(row);
                    // The same XML string is parsed to test the file and, if accepted, stored in
                    // records.
                    String trace = EchosXmlCodec.createRecordXml( fileId, fileName,
                                                settings.lineName, settings.surveyName,
                                                fileNumber, settings.index );
                    // Try to create a TraceFile from this trace
                    settings.traceFile = EchosXmlCodec.parseTraceRecord( trace, new TraceHeaderSet( messages[2], true ) );
                    // settings.traceFile is overwritten for every row, so after a full pass it
                    // holds the last selected file.
                    boolean isValid = settings.traceFile.getHeader().isValid();
                    if (cancelToken != null)
                    {
                        // With a cancel token present, the result is just this first file's header
                        // validity and the trace count check is not reached.
                        return isValid;
                    }
                    try
                    {
                        if (!isValid)
                        {
                            // The header is closed before the rejection is thrown.
                            settings.traceFile.getHeader().close();
                            throw new Exception( messages[1] + trace );
                        }
                    }
                    catch (Exception e)
                    {
                        throw passThrough( e );
                    }

                    // Reject files with more traces than the limit
                    long count = settings.traceFile.getHeader().getTraceCount();
                    try
                    {
                        // The count is read before the header is closed, and the close happens
                        // whether or not the limit is exceeded.
                        settings.traceFile.getHeader().close();
                        if (count > maxTraceCount)
                        {
                            throw new Exception( messages[4] +
                                                 Long.toString( count ) + messages[3] +
                                                 Long.toString( maxTraceCount ) );
                        }
                    }
                    catch (Exception e)
                    {
                        throw passThrough( e );
                    }
                    // Only files that pass both the validity and the count check reach this line.
                    settings.records.add( trace );
                    if (cancelToken != null) break;
                }
                errorLabel.setText("");
                return true;
            } // try
            catch (Exception err)
            {
                try
                {
                    // Any exception from the loop ends here: it is logged, its message replaces
                    // the label text and the method returns false.
                    ExceptionMonitor.add(err);
                    errorLabel.setText(err.getMessage());
                    if (RefractionHelper.getActive() != null)
                    {
                        // The status is reset only when RefractionHelper reports an active
                        // instance.
                        ImportSettings.setStatus("");
                    }
                    return false;
                }
                catch (Exception e)
                {
                    throw passThrough( e );
                }
            }
        } 
        catch (Throwable thrown)
        {
            // Rethrows anything that escapes the inner handler, errors and checked exceptions
            // alike, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public void reset()
    {
    }

    /**
     * Returns null.
     * 
     * @return GenericObjectListener
     *
     */
    @Override
    public GenericObjectListener getListener()
    {
        return null;
    } // getListener()

    /**
     * React to selection.
     * @param event ActionEvent
     */
    @Override
    public void actionPerformed( ActionEvent event )
    {
        try
        {
            handleGenericObjectListener(null, null);
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    /** Do nothing.
     *
     * @param component
     * @param whatKey
     */
    public void handleGenericObjectListener( Object component, Object whatKey )
    {
    }

    /**
     * Runs for every property change the file list fires, whatever the property, and revalidates
     * the selection.
     */
    @Override
    public void propertyChange( final PropertyChangeEvent evt )
    {
        try
        {
            checkInput();
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the very same exception
     * object.
     */
    private static Exception passThrough(Exception e)
    {
        return e;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable propagates as is while
        // callers need not declare it.
        throw (T) thrown;
    }
} // class SelectionPage
