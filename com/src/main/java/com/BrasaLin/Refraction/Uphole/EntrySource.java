package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * Where an uphole model comes from, as the uphole wizard fills it: the text file and the names of
 * its columns (renamed as the columns are chosen), the project table and the entries (column
 * identifiers) taken from it, and the name of the model.
 */
public class EntrySource
{
    public String fileName = "";
    public String tableName = "";
    public String entryName = "";
    /** True: the first choice of the source page (a file), else a project table */
    public boolean firstChoice = true;
    /**
     * createTable keeps these names only while their count matches the file's header; otherwise it
     * replaces them with the header's own words.
     */
    public ArrayList<String> columnNames = new ArrayList<String>();
    public ArrayList<String> entries = new ArrayList<String>();
}
