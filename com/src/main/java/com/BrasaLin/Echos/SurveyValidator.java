package com.BrasaLin.Echos;

/**
 * Checks the names of a survey before it is opened: the survey (study) and its line must both be given.
 */
public class SurveyValidator
{
	public static void validate(String survey, String line) throws Exception
	{
		// Whitespace-only names fail like null ones; survey is checked before line.
		if(survey == null || survey.trim().isEmpty()) throw new Exception("No ECHOS survey name given");
		if(line == null || line.trim().isEmpty()) throw new Exception("No ECHOS line name given for survey " + survey);
	}
}
