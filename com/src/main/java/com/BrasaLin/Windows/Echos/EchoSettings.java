/*
 * Plain data holder for one echo entry: label, value, sequence number, a survey link with a
 * position, a comment and two handles, plus one class-wide string that every instance shares
 * through the static accessors.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoHandle;
import com.BrasaLin.Echos.XtParadigmSurvey;

public class EchoSettings {

    // Values
    public String label = "";
    public String value = "";
    public int sequence = -1;

    // Link
    public XtParadigmSurvey survey;
    public int position = -1;

    // More values
    public String comment = "";
    
    // Handles
    EchoHandle first;
    EchoHandle second;
    
    // Temp
    private static String current = null;
    
    static {

        // If current exists
        if (getCurrent() != null) {

            // Clear value
            setCurrent("");

        }

    }
    
    public static void setCurrent(String newCurrent) {
        current = newCurrent;
    }
    
    public static String getCurrent() {
        return current;
    }

}
