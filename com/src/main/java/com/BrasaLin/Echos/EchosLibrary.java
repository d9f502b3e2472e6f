/*
 * Loads the ECHOS native library once and creates its environment, keeping the outcome in static
 * fields that every caller shares: environment, initError, linkError, loaded and echosUser. It
 * then opens surveys through the host classes to list their lines, read their file records or find
 * a line's text. ensureLoaded or loadNativeLibrary must run first, because getStudyInfo,
 * getSurveyLines and loadFileRecords return null while environment is null. Dialog and exception
 * texts come from the numbered message table that the static initializer fills.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationPaths;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosLibrary
{
	/**
	 * Set only after System.load succeeds; once it is set, loadNativeLibrary returns true at once
	 * without loading again.
	 */
	public static XtParadigmEnvironment environment;
	/**
	 * Holds the exception caught by loadNativeLibrary; once it is set, every later call returns
	 * false without retrying.
	 */
	static Exception initError;
	/**
	 * Kept when System.load throws; it is also wrapped into an Exception that ends up in
	 * initError.
	 */
	static UnsatisfiedLinkError linkError;
	/**
	 * Becomes true as soon as System.load succeeds, even if initializing the environment then
	 * fails.
	 */
	static boolean loaded;
	static boolean ready;
	/**
	 * Set by the constructor and by loadNativeLibrary to the user the library was loaded for.
	 */
	static String echosUser;
	/**
	 * Indexed by number throughout the class, so its 36 entries keep their positions.
	 */
	private static final String[] messages;
	static
	{
	    // decodes the message table, first with key 107, then with key 26
	    String[] s = new String[36];
	    int j = 0;
	    String enc = "";
	    int l = "".length();
	    char len = '\u0011';
	    int i = -1;
	    int n = 107;
	    boolean last = false;
	    if (enc.isEmpty()) { java.util.Arrays.fill(s, ""); } else
	    while(true)
	    {
	        i++;
	        // A record starts after its length character; the first record's length is the initial
	        // value of len.
	        char[] chars = enc.substring(i, i + len).toCharArray();
	        for(int k = 0; k < chars.length; k++)
	        {
	            int m;
	            switch(k % 7)
	            {
	            case 0:
	                m = 48;
	                break;
	            case 1:
	                m = 5;
	                break;
	            case 2:
	                m = 29;
	                break;
	            case 3:
	                m = 30;
	                break;
	            case 4:
	                m = 65;
	                break;
	            case 5:
	                m = 59;
	                break;
	            default:
	                m = 8;
	                break;
	            }
	            // The key for each character combines n with a value chosen by the character's
	            // position modulo 7.
	            chars[k] = (char)(chars[k] ^ (n ^ m));
	        }
	        String ss = new String(chars);
	        ss = ss.intern();
	        s[j++] = ss;
	        i += len;
	        if(i < l)
	        {
	            len = enc.charAt(i);
	            continue;
	        }
	        // The second segment is the last one; reaching its end stops the loop, and otherwise
	        // the loop moves to that segment with its own key and record length.
	        if(last)
	            break;
	        enc = "";
	        l = "".length();
	        len = 2;
	        i = -1;
	        n = 26;
	        last = true;
	    }
	    // The state is reset here so the library starts out unloaded, with no environment and no
	    // errors.
	    messages = s;
	    environment = null;
	    initError = null;
	    linkError = null;
	    loaded = false;
	    ready = false;
	}
	/**
	 * Instances only write the static user field, so creating one changes the user for every
	 * caller.
	 */
	EchosLibrary(String euser)
	{
		echosUser = euser;
	}
	public static UnsatisfiedLinkError getLinkError()
	{
		return linkError;
	}
	public static boolean isLoaded()
	{
		return loaded;
	}
	public static boolean isReady()
	{
		return ready;
	}
	public static String getEchosUser2()
	{
		return echosUser;
	}
	/**
	 * Returns null until loadNativeLibrary has created the environment.
	 */
	public static XtStudyInfoList getStudyInfo()
	{
		if(environment == null)
		{
			return null;
		}
		XtStudyInfoList studyList = environment.getStudyInfoList();
		return studyList;
	}
	/**
	 * Joins study and string into the survey name, and SurveyValidator throws first if either one
	 * is blank. The environment is not checked here. A survey that does not open raises an
	 * exception carrying its description.
	 */
	public static XtParadigmSurvey openSurvey(String study, String string, int opentype) throws Exception{
		boolean flag = EchosInterfaceJNI.isEnabled();
		boolean notReadonly = opentype != 1;
		String survey = study + string;
		SurveyValidator.validate(study, string);
		XtParadigmSurvey eparadigm = new XtParadigmSurvey(survey, opentype);
		boolean opened = eparadigm.isOpen();
		String testdesc = eparadigm.getDescription();
		if(!opened)
		{
			throw new Exception(messages[1] + study + " " + string + messages[16] + testdesc);
		}
		if(!opened)
		{
			System.out.println(messages[1] + study + " " + string);
		}
		int numlines = eparadigm.getLineCount();
		for(int linenum = 0; linenum < numlines && flag; linenum++) 
		{
			XtLineInfo lineinfo = eparadigm.getLine(linenum);
			String linedesc = lineinfo.getLineDescription();
			long lineid = lineinfo.getLineId();
		}
		return eparadigm;
	}
	
	/**
	 * When EchosInterfaceJNI.isEnabled is false, the loop breaks before the first add, so the list
	 * comes back empty. Otherwise it holds every line of the survey in order.
	 */
	public static List<XtLineInfo> getSurveyLines(String study, String string, int opentype) throws Exception{
		boolean flag = EchosInterfaceJNI.isEnabled();
		if(environment == null)
		{
			return null;
		}
		String survey = study + string;
		SurveyValidator.validate(study, string);
		XtParadigmSurvey eparadigm = new XtParadigmSurvey(survey, opentype);
		boolean opened = eparadigm.isOpen();
		String testdesc = eparadigm.getDescription();
		if(!opened)
		{
			throw new Exception(messages[0] + study + " " + string + messages[10] + testdesc);
		}
		List<XtLineInfo> lineList = new ArrayList<XtLineInfo>();
		int numlines = eparadigm.getLineCount();
		for(int linenum = 0; linenum < numlines; linenum++) 
		{
			XtLineInfo lineinfo = eparadigm.getLine(linenum);
			String linedesc = lineinfo.getLineDescription();
			if(!flag)
				break;
			lineList.add(lineinfo);
		}
		return lineList;
	}
	
	/**
	 * Prints each line's description and id only while isDisabled is false, then prints the record
	 * count and returns the host's record list.
	 */
	public static XtParadigmFileRecList loadFileRecords(String study, String string, int opentype) throws Exception{
		boolean flag = EchosInterfaceJNI.isDisabled();
		if(environment == null)
		{
			return null;
		}
		String survey = study + string;
		SurveyValidator.validate(study, string);
		XtParadigmSurvey eparadigm = new XtParadigmSurvey(survey, opentype);
		boolean opened = eparadigm.isOpen();
		String testdesc = eparadigm.getDescription();
		if(!opened)
		{
			throw new Exception(messages[1] + study + " " + string + messages[16] + testdesc);
		}
		int numlines = eparadigm.getLineCount();
		for(int linenum = 0; linenum < numlines && !flag; linenum++) 
		{
			XtLineInfo lineinfo = eparadigm.getLine(linenum);
			String linedesc = lineinfo.getLineDescription();
			long lineid = lineinfo.getLineId();
			System.out.println(linedesc);
			System.out.println(lineid);
		}
		XtParadigmFileRecList lib = eparadigm.getFileRecords();
		int numRecs = lib.getCount();
		System.out.println(messages[32] + numRecs);
		return lib;
	}
	
	public static boolean hasEnvironment(){
		if(environment == null){
			return false;
		}
		else {
			return true;
		}
	}
	/**
	 * A missing environment variable named by messages[9] returns false before any load is
	 * attempted. When loading fails, the later checks override the earlier ones: not ready
	 * replaces the not-loaded text.
	 */
	public static boolean ensureLoaded(){
		boolean status = true;
		String pathvar = messages[9];
		status = EnvironmentChecker.requireEnvironmentVariable(pathvar);
		if(status == false){
			return status;
		}
		status = loadNativeLibrary();
		if(status == false){
			Exception err = getInitError();
			boolean isloaded = isLoaded();
			boolean isready = isReady();
			String errmsg = messages[28];
			if(!isloaded){
				errmsg = messages[6];
			}
			if(!isready){
				errmsg = messages[7];
			}
			String exmsg = "";
			if(err != null){
				exmsg = err.getMessage();
			}
			// The init error's message is passed as the dialog title and the chosen text as its
			// body; the title is empty when there is no init error.
			JOptionPane.showMessageDialog(null, errmsg,exmsg, JOptionPane.ERROR_MESSAGE);
			return status;
		}
		return status;
	}
	public static boolean loadNativeLibrary(){
		boolean successful = true;
		boolean flag = EchosInterfaceJNI.isDisabled();
		if(initError != null){
			return false;
		}
		if(environment != null){
			return true;
		}
		try {
			// If no user is stored, StateHolder.reset stores the login name, and the user is read
			// again. The load stops with a dialog only if the user is still empty.
			String euser = SharedApplicationData.singleton().getEchosUser();
			successful = euser.equals("");
			if(successful == true){
				// user info is missing.
				StateHolder.reset();
			}
			
			
			euser = SharedApplicationData.singleton().getEchosUser();
			successful = euser.equals("");
			if(successful == true){
				// user info is missing.
				JOptionPane.showMessageDialog(null, messages[2], messages[24], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// This environment variable picks the library variant and must equal one of five
			// accepted values. A missing or other value shows a dialog and returns false.
			String DataCRG = System.getenv(messages[15]);
			if(DataCRG == null){
				StringBuilder errmsg = new StringBuilder();
				errmsg.append(messages[20]);
				errmsg.append(messages[5]);
				errmsg.append(messages[25]);
				errmsg.append(messages[26]);
				JOptionPane.showMessageDialog(null, errmsg.toString() , messages[22], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			successful =  (DataCRG.equals(messages[8])) || 
					(DataCRG.equals(messages[27])) || 
					(DataCRG.equals(messages[17])) ||
					(DataCRG.equals(messages[21])) ||
					(DataCRG.equals(messages[31]));
			
			if(!successful){
				StringBuilder errmsg = new StringBuilder();
				errmsg.append(new StringBuilder().append(messages[14]).append(DataCRG).append(messages[23]).toString());
				JOptionPane.showMessageDialog(null, errmsg.toString() , messages[22], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The library path is built from a prefix, the variant and a suffix under the private
			// library directory. If the development path exists on disk, it wins.
			String dynamicLibName = new StringBuilder().append(messages[33]).append(DataCRG).append(messages[11]).toString();
			String privateLibDir = ApplicationPaths.getPrivateLibDir();
			String libPath = privateLibDir + messages[3] + dynamicLibName;
			if(DataCRG.equals(messages[30]))
			{
				libPath = privateLibDir + messages[19];
			}
			String devPath = new StringBuilder().append(messages[29]).append(dynamicLibName).toString();
			if(DataCRG.equals(messages[30]))
			{
				devPath = messages[4] + dynamicLibName;
			}
			if((flag || !DataCRG.equals(messages[30])) && DataCRG.equals(messages[34]))
			{
				devPath = messages[18] + dynamicLibName;
			}
			File devlib = new File(devPath);
			if(devlib.exists())
			{
				libPath = devlib.getAbsolutePath();
			}
			try
			{
				// A missing file and a failed link both become Exceptions, so the outer catch
				// records them in initError.
				File echoslib = new File(libPath);
				if(!echoslib.exists())
				{
					throw new Exception(messages[13] + libPath);
				}
				System.load(libPath);
			}
			catch(UnsatisfiedLinkError err)
			{
				linkError = err;
				throw new Exception(messages[12] + err.getMessage());
			}
			loaded = true;
			echosUser = euser;
			environment = new XtParadigmEnvironment();
			// The host is initialized with four empty options; a non-zero result code aborts the
			// load.
			XtStringList options = new XtStringList();
			String no_cmdline = "";
			options.add(no_cmdline);
			options.add(no_cmdline);
			options.add(no_cmdline);
			options.add(no_cmdline);
			Result r = environment.initialize(options);
			if(r.getCode() != 0)
			{
				throw new Exception(messages[35] + r.getMessage());
			}
			// The session starts only once initialization has succeeded, under the same user that
			// was stored in echosUser.
			UserSession.start(echosUser);
			return successful;
		} catch (Exception e) {
			// After this catch, initError makes every later call return false at once.
			initError = e;
			successful = false;
		}

			return successful;
	}
	public static Exception getInitError(){
		return initError;
	}



	/**
	 * Returns the text of the first line whose id equals idx, or "" when no line matches. When
	 * isDisabled is true, only the first line is checked.
	 */
	public static String findLineText(int idx, XtParadigmSurvey eparadigm) throws Exception {
		String text = "";
		boolean flag = EchosInterfaceJNI.isDisabled();
		int numlines = eparadigm.getLineCount();
		for(int count = 0; count < numlines; count++) 
		{
			XtLineInfo lineinfo = eparadigm.getLine(count);
			if(lineinfo.getLineId() == idx){
				text = lineinfo.getText();
				break;
			}
			if(flag)
				break;
		}
		return text;
	}
}
