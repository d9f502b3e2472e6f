/*
 * Builds a multi-step wizard around one shared EchoSettings object and, once the user completes
 * it, runs the shot and receiver tables through EchoProcessor and reports the resulting counts or
 * errors in message dialogs. A constructor fills the settings from its arguments and from
 * EchoHandle, creates every page over that same settings instance, and queues the pages as wizard
 * steps. runWizard must be called after construction because it reads those pages and settings
 * once the dialog closes. All UI text comes from a string table decoded once in a static block and
 * read by index. Exceptions raised while building or running the wizard are logged to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoHandle;
import com.BrasaLin.Echos.EchoProcessor;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchosLibrary;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import com.BrasaLin.Windows.Wizard.WizardDialog;

public class EchoTestWizard   {
    /**
     * Created only in runWizard; its completed flag decides whether any table processing happens.
     */
    WizardDialog wizard;
    TablePage shotPage;
    TablePage recPage;
    SetupPage setupPage;
    ParamsPage paramsPage;
    /**
     * Shown only when the constructor without a customer id is used; it then becomes the first
     * step.
     */
    SelectionComboWidget runPage;
    ArrayList<WizardDialog.WizardStep> steps;
    /**
     * Handed by reference to every page; runWizard later reads comment, value, label, position and
     * survey from this same instance.
     */
    EchoSettings settings;
    /**
     * Title text, which is also spliced into the shot and receiver summary lines.
     */
    String label;
    ValueType tableSource;

    /**
     * Call sites pick text by position, so entries must keep their indices; the largest index used
     * is 28, which matches the 29 slots.
     */
    private static final String[] STRINGS;

    // The UI texts are stored encoded in two packed chunks; each chunk holds
    // length-prefixed segments that are XOR-decoded with the chunk's key.
    static {
        String[] decoded = new String[29];
        int count = 0;
        String[] chunks = { "", "" };
        int[] keys = { 8, 81 };

        for (int chunk = 0; chunk < chunks.length; chunk++) {
            String packed = chunks[chunk];
            int length = packed.length();
            // Only the first segment's length is fixed. Each later length is read from the
            // character right after the previous segment.
            char segmentLength = '\u0018';
            int offset = -1;

            if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true) {
                // Steps past the length character. For the first segment, offset goes from -1 to 0
                // and substring(0, 24) is decoded. Offset then becomes 24, the character at 24
                // gives the next length, and the next segment starts at 25.
                offset++;
                decoded[count++] = decode(packed.substring(offset, offset + segmentLength), keys[chunk]);

                offset += segmentLength;
                if (offset >= length)
                    break;

                segmentLength = packed.charAt(offset);
            }
        }

        STRINGS = decoded;
    }

    /**
     * XORs each character with the chunk key combined with a mask that repeats every seven
     * positions, so the same character decodes differently by position. Interning makes equal
     * texts share one instance.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();

        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }

    /**
     * Uses the given customer id and leaves out the selection step. The id is stored in
     * settings.comment, which runWizard uses to choose the table pair.
     */
    public EchoTestWizard(  String titleText, String customerId, String location, String locationLabel, int maxTxPerRun, ValueType tableSource) {
        try {
            label = titleText;

            initialize(false, customerId, location, locationLabel, maxTxPerRun, tableSource);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Passes an empty customer id and puts the selection page first, so the user picks the set
     * before the other steps.
     */
    public EchoTestWizard( String titleText, String location, String locationLabel, int maxTxPerRun, ValueType tableSource) {
        try {
            label = titleText;

            initialize(true, "", location, locationLabel, maxTxPerRun, tableSource);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * The settings must exist before the pages because each page is constructed with it. The order
     * of the adds below is the order of the wizard steps.
     */
    void initialize(boolean selectDefsetName, String customerId, String location, String locationLabel, int maxTxPerRun, ValueType tableSource ) {
        try {
            this.tableSource = tableSource;

            settings = new EchoSettings();

            settings.comment = customerId;
            settings.value = location;
            settings.label = locationLabel;
            settings.position = maxTxPerRun;
            // Both values are read from EchoHandle once, when the wizard is built, not when it
            // runs.
            settings.first = EchoHandle.getEchosUser2();
            settings.second = EchoHandle.getSecondValue();

            setupPage = new SetupPage(settings);
            paramsPage = new ParamsPage(settings);
            shotPage = new TablePage(false, STRINGS[10], STRINGS[23], settings, tableSource, false);
            recPage = new TablePage(false, STRINGS[25], STRINGS[11], settings, tableSource, false);
            runPage = new SelectionComboWidget(settings, tableSource);

            steps = new ArrayList<WizardDialog.WizardStep>();

            if ( selectDefsetName )
                steps.add(new WizardDialog.WizardStep(runPage, STRINGS[8], STRINGS[9]));

            steps.add(new WizardDialog.WizardStep(setupPage, STRINGS[14], STRINGS[4]));

            steps.add(new WizardDialog.WizardStep(paramsPage, STRINGS[12], STRINGS[1]));

            steps.add(new WizardDialog.WizardStep(shotPage, STRINGS[21], STRINGS[17]));
            steps.add(new WizardDialog.WizardStep(recPage, STRINGS[19], STRINGS[3]));

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean runWizard() {
        String defName = EchoSettings.getCurrent();

        try {
            // Builds a fresh dialog over the prepared steps at 800 by 700.
            wizard = new WizardDialog(steps, STRINGS[20], 800, 700);

            wizard.showWizard();

            if (wizard.completed) {
                EchoResult shotResp = null;
                EchoResult recResp = null;

                EchoHandle shot = shotPage.getEchosHandle();
                EchoHandle rec = recPage.getEchosHandle();
                boolean shotFailed = false;
                boolean recFailed = false;
                Exception shotError = null;
                Exception recError = null;
                Table_Abstract shotATR = tableSource.getShotTable();
                Table_Abstract recATR = tableSource.getRecTable();

                // The same index selects both the shot and the receiver table, which keeps the
                // pair aligned.
                int tableIndex = tableSource.findTableIndex(settings.comment);
                Table_Abstract shotTableString = tableSource.getShotTableAt(tableIndex);
                Table_Abstract recTableString = tableSource.getRecTableAt(tableIndex);

                String surveyID = null;

                    // This throw sits outside the per-table try blocks, so a missing survey goes
                    // to the outer catch. It is logged, no dialog appears, and runWizard returns
                    // false even though the wizard was completed.
                    if (settings.survey == null)
                        throw new Exception(STRINGS[0]);

                    surveyID = EchosLibrary.findLineText(settings.position, settings.survey);

                try {
                    shotResp = EchoProcessor.processTables(shotATR, shotTableString, shot, settings.value, surveyID, settings.label);
                } catch (Exception e) {
                    shotFailed = true;
                    shotError = e;

                    ExceptionMonitor.add(e);
                }
                try {
                    // Receiver processing is skipped after a shot failure. In that case recFailed
                    // stays false and only the shot error dialog is shown.
                    if (!shotFailed)
                        recResp = EchoProcessor.processTables(recATR, recTableString, rec, settings.value, surveyID, settings.label);
                } catch (Exception e) {
                    recFailed = true;
                    recError = e;

                    ExceptionMonitor.add(e);
                }
                    // The summary is built only when both processTables calls returned without
                    // throwing; each block reports four counts per result.
                    if (!shotFailed && !recFailed) {
                        StringBuilder msg = new StringBuilder();

                        msg.append(STRINGS[24]);

                        msg.append(STRINGS[5] + Integer.toString(shotResp.firstCount) + "\n");
                        msg.append(STRINGS[22] + label + STRINGS[16] + Integer.toString(shotResp.secondCount) + "\n");
                        msg.append(STRINGS[18] + Integer.toString(shotResp.thirdCount) + "\n");
                        msg.append(STRINGS[7] + Integer.toString(shotResp.fourthCount) + "\n");

                        msg.append(STRINGS[27] + Integer.toString(recResp.firstCount) + "\n");
                        msg.append(STRINGS[15] + label + STRINGS[2] + Integer.toString(recResp.secondCount) + "\n");
                        msg.append(STRINGS[26] + Integer.toString(recResp.thirdCount) + "\n");
                        msg.append(STRINGS[13] + Integer.toString(recResp.fourthCount) + "\n");

                        JOptionPane.showMessageDialog(null, msg.toString());
                    }

                    if ( shotFailed) {
                        StringBuilder msg = new StringBuilder();

                       msg.append( STRINGS[6]);
                       msg.append(shotError.getMessage());

                       JOptionPane.showMessageDialog(null, msg.toString());

                   }

                    if  ( recFailed ) {
                        StringBuilder msg = new StringBuilder();

                        msg.append( STRINGS[28]);
                        msg.append(recError.getMessage());

                        JOptionPane.showMessageDialog(null, msg.toString());

                    }


                    // Returns true whenever the wizard was completed and the survey was present,
                    // even if one of the tables failed.
                    return true;
                }
            else
                return false;
        } catch (Exception e) {
            // Any other failure, including the missing-survey case, ends here and falls through to
            // return false.
            ExceptionMonitor.add(e);
        }

        return false;
    }

}
