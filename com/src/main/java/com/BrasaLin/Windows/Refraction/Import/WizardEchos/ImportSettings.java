package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.BrasaLin.Echos.TraceFileRef;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.EchoListPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

import java.util.ArrayList;

/**
 * The settings of the ECHOS import wizard: the SEG-Y import settings (limits, header mappings, project
 * name) and what the ECHOS pages choose: survey, line and index, the file records selected, the header
 * names of the selected data, and the data to import.
 */
public class ImportSettings extends SegyImportSettings
{
    /** The header names of the selected ECHOS data, that the settings page offers for the mappings */
    public static class HeaderSource
    {
        protected final ArrayList<String> names = new ArrayList<String>();
        protected boolean open = false;

        /**
         * The names are copied in; a null list just clears them.
         */
        public void setNames(ArrayList<String> list) { names.clear(); if (list != null) names.addAll(list); }
        /**
         * Only sets the open flag; no file is opened.
         */
        public void openPecosRAF() { open = true; }
        public void closePecosRAF() { open = false; }
        /**
         * Returns itself, so callers can write segy.getHeaderNames().getCount().
         */
        public HeaderSource getHeaderNames() { return this; }
        public int getCount() { return names.size(); }
        public String getName(int index) { return names.get(index); }
    }

    /** The limit on the rows (traces) imported: a whole number, or -1 */
    public static class RowsField extends TextFieldInt
    {
        public int getIntValue() { return getInt(-1); }
    }

    /**
     * Static, so shared by every wizard instance in the process.
     */
    protected static String cancelToken = null;
    protected static String status = "";

    /** The token that stops the selection check when set */
    public static String getCancelToken() { return cancelToken; }
    /** The status line of the wizard */
    public static void setStatus(String text) { status = text == null ? "" : text; }
    public static String getStatus() { return status; }

    // the survey
    public String surveyName = "";
    public String lineName = "";
    public int index = 0;
    public XtParadigmSurvey survey = null;

    // the records selected
    public int[] selectedIds = null;
    /**
     * null means nothing is selected; the data page counts it as zero records.
     */
    public ArrayList<String> records = null;
    public TraceFileRef traceFile = null;
    public HeaderSource segy = new HeaderSource();

    // what is imported
    public String mode = "";
    public String dataSource = "";
    public String dataSet = "";
    public RowsField maximumRowsField = null;
    public ArrayList<String> segyFiles = new ArrayList<String>();
    /**
     * Both start as the same object as the inherited dictionary, so a change made through
     * headerReader is seen through echosDictionary too.
     */
    public Segy_Dictionary echosDictionary = dictionary;
    public Segy_Dictionary headerReader = dictionary;

    // the list of data to import
    public EchoListPanel.Selection echoSettings = new EchoListPanel.Selection();
    public ArrayList<String> echoSource = new ArrayList<String>();
    public boolean echoOptions = true;
}
