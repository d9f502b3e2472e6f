/*
 * Builds and reads a one-element XML record that names a trace file by survey, line, trace id,
 * file name, trace count and stack index. It then uses such a record to reopen the file through
 * EchosLibrary and to fill an Ensemble from a gather or read traces from a trace file.
 * createRecordXml writes the attributes, and the parsers look for the same tag and attribute
 * constants, which the static block takes from the shared STRINGS table. fillEnsemble calls
 * bindGatherAttributes before reading headers, so each header column knows its gather index and
 * value type before any per-trace value is read. Every public routine passes a caught exception to
 * ExceptionMonitor, and all of them except parseRecordHeader then rethrow it.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.TraceHeaderSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosXmlCodec {//Defines routines used to build, interpret or use XML definitions of Echos Datasets

	
	/**
	 * Tag and attribute names shared by the writer and the parsers. Each is a fixed slot of
	 * STRINGS, so it is set only when the static block has finished building that table.
	 */
	public static final String ATTR_FILE;
	public static final String ATTR_SURVEY;
	public static final String ATTR_LINE;
	public static final String ATTR_INDEX;
	public static final String ATTR_COUNT;
	public static final String ATTR_TRACE_ID;
	public static final String TAG_RECORD;
	
	/**
	 * Fifty-slot table that supplies the names above and the text of every exception message
	 * thrown in this class.
	 */
	private static final String[] STRINGS;

	//Decodes the string table: each chunk is preceded by its length and XOR-masked with a key and a 7-step pattern.
	static {
		String[] decoded = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001a';
		int position = -1;
		int key = 122;
		boolean lastBlock = false;
		// An empty packed string skips decoding and fills every slot with the same value, so all
		// names and messages are then equal.
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			position++;
			// position starts at -1 and is advanced first, so each substring begins just past the
			// length character that precedes it.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 59;
						break;
					case 4:
						mask = 37;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 42;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// A length character remaining after the chunk means another chunk follows. Otherwise
			// the loop either switches to the second packed string or stops.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second pass uses its own packed string and key 54. lastBlock makes the loop end
			// when that string is used up, so there are at most two passes.
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001a';
			position = -1;
			key = 54;
			lastBlock = true;
		}
		STRINGS = decoded;
		// The names are assigned only after STRINGS is complete, because each one indexes into it.
		ATTR_FILE = STRINGS[41];
		ATTR_TRACE_ID = STRINGS[39];
		TAG_RECORD = STRINGS[31];
		ATTR_SURVEY = STRINGS[17];
		ATTR_LINE = STRINGS[26];
		ATTR_INDEX = STRINGS[15];
		ATTR_COUNT = STRINGS[47];
	}
	
	public EchosXmlCodec() {}

	/**
	 * Takes the id, file name and index from the file record and passes them to createRecordXml
	 * along with the given survey, line and count. A failure is logged to ExceptionMonitor and
	 * rethrown.
	 */
	static public String buildRecordXml(XtParadigmFileRec traceFile, String survey, String line, int traceCount) throws Exception {
		try {
			long traceId = traceFile.getId();
			String stkFile = traceFile.getFileName();
			int stkIndex = traceFile.getIndex();
			return createRecordXml(traceId,stkFile,survey,line,stkIndex,traceCount);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}		
	}
	/**
	 * Writes one record element as the document root and gives it all six attributes as text. For
	 * example, id 42, count 120 and index 3 become "42", "120" and "3".
	 */
	static public String createRecordXml(long pTraceId, String pTraceFile, String survey, String line, int pStkIndex, int pTraceCount) throws Exception {
		try {
			Document documentxml = Tools_XML.createDocument();
			
			Element recordxml = documentxml.createElement(TAG_RECORD);
			documentxml.appendChild(recordxml);
			recordxml.setAttribute(ATTR_SURVEY,survey);
			recordxml.setAttribute(ATTR_LINE,line);
			recordxml.setAttribute(ATTR_TRACE_ID,Long.toString(pTraceId));
			recordxml.setAttribute(ATTR_FILE, pTraceFile);
			recordxml.setAttribute(ATTR_COUNT, Integer.toString(pTraceCount));
			recordxml.setAttribute(ATTR_INDEX, Integer.toString(pStkIndex));


			return Tools_XML.writeDocumentToString(documentxml);
		
		
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		
	}
	/**
	 * Reads a record string into a ModelEntry, parsing the id as a long and the count as an int.
	 * Errors are logged and not rethrown, and the fields are assigned only after every check and
	 * parse has passed. On any failure, the caller therefore gets an unchanged new ModelEntry.
	 */
	static public ModelEntry parseRecordHeader(String xmlcommand) {
		// Equals 1 when the interface reports inactive. In that case the child scan below stops at
		// its first node, and each attribute step throws its message.
		int       exceptionTarget = (EchosInterfaceJNI.isInactive() ?1:0);

		String survey = "";
		String line   = "";
		String stackfile = "";
		String traceCountText = "";
		String traceIdText = "";
		String stackIndexText = "";
		
		int  stackIndex = -1;
		int  traceCount = 0;
		long traceId    = 0L;
		
		ModelEntry returnEntry = new ModelEntry();
		
		try {
			Document commandxml = Tools_XML.readDocumentFromString(xmlcommand);
			Element recordxml = null;
			// The loop does not break on a match, so if several root children matched the tag, the
			// last one would be kept.
			findRecord: {
				if (commandxml.hasChildNodes()) {
					NodeList childNodes = commandxml.getChildNodes();
					int childNums = childNodes.getLength();
					for (int i = 0;i < childNums;i++) {
						Node childNode = childNodes.item(i);
						if (exceptionTarget == 1) {break findRecord;}
						
						if (childNode instanceof Element) {
							Element childElement = (Element)childNode;
							if (childElement.getNodeName().equals(TAG_RECORD)) {//Select the record element.
								recordxml = childElement;
							}
						}
					}
				}
				if (recordxml == null) {
					throw new Exception(STRINGS[45]);
				}
			}
			
			if (recordxml.hasAttribute(ATTR_SURVEY)) {
				survey = recordxml.getAttribute(ATTR_SURVEY);
			} else {throw new Exception(STRINGS[36]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[36]);}
			
			if (recordxml.hasAttribute(ATTR_LINE)) {
				line = recordxml.getAttribute(ATTR_LINE);
			} else {throw new Exception(STRINGS[0]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[0]);}
			
			if (recordxml.hasAttribute(ATTR_COUNT)) {
				traceCountText = recordxml.getAttribute(ATTR_COUNT);
			} else {throw new Exception(STRINGS[5]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[5]);}
			
			// The stack index is optional. When it is absent, stackIndex stays -1. A non-numeric
			// value throws NumberFormatException, which is logged like any other failure.
			if (recordxml.hasAttribute(ATTR_INDEX)) {
				stackIndexText = recordxml.getAttribute(ATTR_INDEX);
				stackIndex = Integer.parseInt(stackIndexText);
			} 
			
			
			if (recordxml.hasAttribute(ATTR_TRACE_ID)) {
				traceIdText = recordxml.getAttribute(ATTR_TRACE_ID);
			} else {throw new Exception(STRINGS[5]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[5]);}
			
			if (recordxml.hasAttribute(ATTR_FILE)) {
				stackfile = recordxml.getAttribute(ATTR_FILE);
			} else {throw new Exception(STRINGS[6]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[6]);}
			
		
			//Parse trace information from record.
				traceId = Long.parseLong(traceIdText);//Extract trace id.
				traceCount = Integer.parseInt(traceCountText);//Extract trace count.
				
				returnEntry.line = line;
				returnEntry.survey = survey;
				returnEntry.stackFile = stackfile;
			    returnEntry.traceCount = traceCount;
			    returnEntry.traceId = traceId;
			    returnEntry.stackIndex = stackIndex;
			
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} 
		
		return returnEntry;

	}
	/**
	 * Checks the record like parseRecordHeader does, then opens the survey through EchosLibrary
	 * and finds the file record with the given id. It wraps the result in a TraceFileRef together
	 * with the header columns and the parsed fields. Unlike parseRecordHeader, it rethrows every
	 * failure after logging it.
	 */
	static public TraceFileRef parseTraceRecord(String xmlcommand, TraceHeaderSet headerColumns) throws Exception {

		int       exceptionTarget = (EchosInterfaceJNI.isInactive() ?1:0);
		
		String survey = "";
		String line   = "";
		String stackfile = "";
		String traceCountText = "";
		String traceIdText = "";
		Document commandxml = null;
		int     traceCount = 0;
		long    traceId    = 0L;
		int     stackIndex = -1;
		
		TraceFileRef traceref = null;
		
		try {
			commandxml = Tools_XML.readDocumentFromString(xmlcommand);
			Element recordxml = null;
			findRecord: {
				if (commandxml.hasChildNodes()) {
					NodeList childNodes = commandxml.getChildNodes();
					int childNums = childNodes.getLength();
					for (int i = 0;i < childNums;i++) {
						Node childNode = childNodes.item(i);
						if (exceptionTarget == 1) {break findRecord;}
						
						if (childNode instanceof Element) {
							Element childElement = (Element)childNode;
							if (childElement.getNodeName().equals(TAG_RECORD)) {//Select the record element.
								recordxml = childElement;
							}
						}
					}
				}
				if (recordxml == null) {
					throw new Exception(STRINGS[45]);
				}
			}
			
			if (recordxml.hasAttribute(ATTR_SURVEY)) {
				survey = recordxml.getAttribute(ATTR_SURVEY);
			} else {throw new Exception(STRINGS[36]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[36]);}
			
			if (recordxml.hasAttribute(ATTR_LINE)) {
				line = recordxml.getAttribute(ATTR_LINE);
			} else {throw new Exception(STRINGS[0]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[0]);}
			
			if (recordxml.hasAttribute(ATTR_COUNT)) {
				traceCountText = recordxml.getAttribute(ATTR_COUNT);
			} else {throw new Exception(STRINGS[5]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[5]);}
			
			if (recordxml.hasAttribute(ATTR_TRACE_ID)) {
				traceIdText = recordxml.getAttribute(ATTR_TRACE_ID);
			} else {throw new Exception(STRINGS[5]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[5]);}
			
			// The stack index is optional here too and defaults to -1.
			if (recordxml.hasAttribute(STRINGS[34])) {
				String stackIndexText = recordxml.getAttribute(ATTR_INDEX);
				stackIndex = Integer.parseInt(stackIndexText);
			} 
			
			if (recordxml.hasAttribute(ATTR_FILE)) {
				stackfile = recordxml.getAttribute(ATTR_FILE);
			} else {throw new Exception(STRINGS[6]);}
			if (exceptionTarget == 1) {throw new Exception(STRINGS[6]);}
		
			//Parse trace information from record.
				traceId = Long.parseLong(traceIdText);//Extract trace id.
				traceCount = Integer.parseInt(traceCountText);//Extract trace count.
				
				//Check that the Echos library is usable.
				boolean echosvalid = EchosLibrary.hasEnvironment();
				
				if (!echosvalid) {
					Exception failureevent = EchosLibrary.getInitError();
					boolean initialized = EchosLibrary.isLoaded();
					boolean connected   = EchosLibrary.isReady();
					
					// The generic message is replaced when the library is not loaded, and replaced
					// again when it is not ready. If both fail, the not-ready message wins. The
					// init error's message, or nothing if there is none, is appended after a
					// separator.
					String errormessage = STRINGS[18];
					if (!initialized) {
						errormessage = STRINGS[2];    
					}
					if (!connected) {
						errormessage = STRINGS[12];  
					}
					
					String errormessageficiation = "";
					if (failureevent != null) {
						errormessageficiation = failureevent.getMessage();
					}
					
					errormessage += STRINGS[37] + errormessageficiation;
					
					throw new Exception(errormessage);
				}
				
				//Open the survey holding the trace files.
				XtParadigmSurvey openstackfile = EchosLibrary.openSurvey(line,survey,traceCount);  
				// A null survey means it could not be opened for this line, survey and count. The
				// message then carries the line followed directly by the survey.
				if (openstackfile == null) {
					throw new Exception(STRINGS[24] + line + "" + survey);
				}
				
				
				
				//Find the trace file record with the requested id.
				XtParadigmFileRec matchtrace = null;
				XtParadigmFileRecList traceDataSet      = openstackfile.getFileRecList();
				int tracedatalabel         = traceDataSet.size();
				int tracedatanum = tracedatalabel;
				// Linear scan of the survey's file records. The first record whose id equals
				// traceId is used, so with ids 7, 9, 9 a request for 9 picks the second record.
				for (int j = 0; j < tracedatanum; j++) {
					XtParadigmFileRec testref = traceDataSet.get(j);
					long tracerefid = testref.getId();
					testref.getFileName();
					if (tracerefid == traceId) {
						matchtrace = testref;
						break;
					}
				}
				// No record with the id means the record string points at a file that is not in
				// the survey.
				if (matchtrace == null) {
					throw new Exception(STRINGS[4] + Long.toString(traceId) + STRINGS[10] + line + "" + survey);
				}
				
				
				traceref = new TraceFileRef(headerColumns,
											new XtParadigmTraceFile(matchtrace),
											line,survey,stackfile,   
											traceId,traceCount,stackIndex); 
						   
			
			
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} 
		return traceref;
	}
	/**
	 * Rebuilds only the XtParadigmTraceFile from a record string. It takes the first element with
	 * the record tag anywhere in the document and then resolves the id the same way
	 * parseTraceRecord does.
	 */
	static public XtParadigmTraceFile parseTraceFile(String xmlcommand) throws Exception {
		// Equals 1 when the interface reports active. Each attribute step below throws its message
		// unless this is 1.
		int       exceptionTarget = (EchosInterfaceJNI.isActive() ?1:0);
		
		String survey = "";
		String line   = "";
		String stackfile = "";
		String traceCountText = "";
		String traceIdText = "";
		Document commandxml = null;
		int     traceCount = 0;
		long    traceId    = 0L;
		
		XtParadigmTraceFile traceref = null;
		
		//Read the XML required to re-build the trace file reference.
		try {
			commandxml = Tools_XML.readDocumentFromString(xmlcommand);
			Element recordxml = (Element) commandxml.getElementsByTagName(TAG_RECORD).item(0);
		    // item(0) is null when no element has the record tag, so this check also covers an
		    // empty match.
		    if (recordxml == null) {
				throw new Exception(STRINGS[7]);
			}
		
		    
		    //Extract the key parameters from the XML.
			if (recordxml.hasAttribute(STRINGS[38])) {
				survey = recordxml.getAttribute(EchosXmlCodec.ATTR_SURVEY);
			} else {throw new Exception(STRINGS[8]);}
			if (exceptionTarget == 0) {throw new Exception(STRINGS[8]);}
			
			if (recordxml.hasAttribute(STRINGS[46])) {
				line = recordxml.getAttribute(EchosXmlCodec.ATTR_LINE);
			} else {throw new Exception(STRINGS[48]);}
			if (exceptionTarget == 0) {throw new Exception(STRINGS[48]);}
			
			if (recordxml.hasAttribute(STRINGS[49])) {
				traceCountText = recordxml.getAttribute(EchosXmlCodec.ATTR_COUNT);
			} else {throw new Exception(STRINGS[33]);}
			if (exceptionTarget == 0) {throw new Exception(STRINGS[33]);}
			
			if (recordxml.hasAttribute(STRINGS[3])) {
				traceIdText = recordxml.getAttribute(EchosXmlCodec.ATTR_TRACE_ID);
			} else {throw new Exception(STRINGS[5]);}
			if (exceptionTarget == 0) {throw new Exception(STRINGS[5]);}
			
			if (recordxml.hasAttribute(STRINGS[20])) {
				stackfile = recordxml.getAttribute(EchosXmlCodec.ATTR_FILE);
			} else {throw new Exception(STRINGS[44]);}
			if (exceptionTarget == 0) {throw new Exception(STRINGS[44]);}
			
				
						
			//Parse trace count and trace id from XML and re-resolve the XtParadigmTraceFile.
			traceId = Long.parseLong(traceIdText);
			traceCount = Integer.parseInt(traceCountText);
			
			//Check that the Echos library is usable.
			boolean echosvalid = EchosLibrary.hasEnvironment();
			if (!echosvalid) {
				Exception failureevent = EchosLibrary.getInitError();
				boolean initialized = EchosLibrary.isLoaded();
				boolean connected   = EchosLibrary.isReady();
				
				// The message is chosen as in parseTraceRecord: the not-ready message overrides
				// the not-loaded one, and the init error's message is appended.
				String errormessage = STRINGS[25];
				if (!initialized) {
					errormessage = STRINGS[11];    
				}
				if (!connected) {
					errormessage = STRINGS[27];  
				}
				
				String errormessageficiation = "";
				if (failureevent != null) {
					errormessageficiation = failureevent.getMessage();
				}
				
				errormessage += STRINGS[35] + errormessageficiation;
				
				throw new Exception(errormessage);
			}
			
			//Open the survey holding the trace files.
			XtParadigmSurvey openstackfile = EchosLibrary.openSurvey(line,survey,traceCount);  
			if (openstackfile == null) {
				throw new Exception(STRINGS[28] + line + "" + survey);
			}
			
			//Find the trace file record with the requested id.
			XtParadigmFileRec matchtrace = null;
		
			XtParadigmFileRecList traceDataSet      = openstackfile.getFileRecList();
			int tracedatalabel         = traceDataSet.size();
			int tracedatanum = tracedatalabel;
			// The first file record whose id matches is taken, and the scan stops there.
			for (int j = 0; j < tracedatanum; j++) {
				XtParadigmFileRec testref = traceDataSet.get(j);
				long tracerefid = testref.getId();
				testref.getFileName();
				if (tracerefid == traceId) {
					matchtrace = testref;
					break;
					}
			}
		
		
			if (matchtrace == null) {
				throw new Exception(STRINGS[14] + Long.toString(traceId) + STRINGS[1] + line + "" + survey);
			}
			
			
			traceref = new XtParadigmTraceFile(matchtrace); 
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} 
		return traceref;
	}
	/**
	 * For each header column, looks up the column's attribute in the gather and stores its gather
	 * index, its value type and whether it was found. A negative index marks the column as
	 * invalid. fillEnsemble relies on these fields when copying header values.
	 */
	static public boolean bindGatherAttributes(XtParadigmTfGather traceindex, TraceHeaderSet headercolumns) throws Exception {
		
		int       exceptionTarget = (EchosInterfaceJNI.isActive() ?1:0);
		
		
		
		// Both arguments are checked first, so a null gather or column set throws before any
		// column is changed.
		if (traceindex == null) {
			throw new Exception(STRINGS[22]);
		}
		if (headercolumns == null) {
			throw new Exception(STRINGS[23]);
		}
		int numcolumns = headercolumns.size();
		
		for (int i = 0; i < numcolumns; i++) {
			TraceHeaderSet.TraceAttribute column = headercolumns.get(i);
			
			//Resolve the gather's index and value type for each header attribute.
			column.gatherIndex = traceindex.findAttribute(column.attributeId);
			column.valueType = traceindex.getAttributeType(column.attributeId);
			column.valid = (column.gatherIndex >= 0);
			// When the interface is not active, only the first column is resolved before the loop
			// stops.
			if (exceptionTarget == 0) {break;}
		}
		
		return true;
	}			
	/**
	 * Adds one Ensemble trace per gather trace. It copies the bound header values and, if asked,
	 * the samples through columnvector and traceframe. Azimuth and offset are computed afterwards.
	 */
	static public boolean fillEnsemble(TraceHeaderSet headercolumns, XtParadigmTfGather traceindex, Ensemble traceset, boolean readheaders, boolean readsamples, ModelItem columnvector, int vectorsize, float[] traceframe) throws Exception {
		
		int       exceptionTarget = (EchosInterfaceJNI.isActive() ?1:0);
		
		if (traceindex == null) {
			throw new Exception(STRINGS[9]);
		}
		if (traceset == null) {
			throw new Exception(STRINGS[32]);
		}
		// columnvector is needed only when samples are read, so header-only calls may pass null.
		if ((columnvector == null) && readsamples) {
			throw new Exception(STRINGS[40]);
		}
		
		// Binding is done here, just before reading headers, so the gather index and value type of
		// each column match this gather.
		if (readheaders) {
			headercolumns.setDictionary(traceset.dictionary());//Associate headers with trace set.
			bindGatherAttributes(traceindex, headercolumns);
		}

		int         traceheadernum       = headercolumns.size();
		
		int   tracesamplenum = traceindex.getSampleCount();

		
		//Run-time check of trace sample vector.
		if (readsamples) {
			
			// Both sizes must equal the gather's sample count. For example, with 1001 samples,
			// vectorsize and traceframe.length must both be 1001, or the call throws before any
			// trace is added.
			if (vectorsize != tracesamplenum) {
				throw new Exception(STRINGS[13]);
			}

			if (traceframe == null) {
				throw new Exception(STRINGS[16]);
			}

			if (traceframe.length != tracesamplenum) {
				
				throw new Exception(STRINGS[30]);
			}
		}
		
		int traceenum = traceindex.getTraceCount();
		
		for (int i = 0; i < traceenum; i++) {
			
			EnsembleTrace currenttrace = traceset.addTrace();//Add a new trace.
			
			FloatArrayWrapper tracesamplecontainer = currenttrace.data();
			Column_Abstract      traceheadercontainer = currenttrace.header();
			
			// When the interface is not active, the call returns readheaders right after adding
			// the first trace and before filling it.
			if (exceptionTarget == 0) {return readheaders;}
			
			//Put header attributes into Ensemble.
			if (readheaders) { 
				for (int j = 0;j < traceheadernum; j++) {
					TraceHeaderSet.TraceAttribute taget = headercolumns.get(j);
					
					// A resolved column is read with the accessor that matches its type. An
					// unknown type and an unresolved column both store the column's defaultValue
					// as a double.
					if (taget.gatherIndex >= 0) {
						if (taget.valueType == ValueType.XtTypeInt) {
							int scalarinteger = traceindex.getInt(i,taget.gatherIndex);
							traceheadercontainer.putInt(taget.columnIndex,scalarinteger);
						} else if (taget.valueType == ValueType.XtTypeFloat) {
							float scalarfloat = traceindex.getFloat(i, taget.gatherIndex);
							traceheadercontainer.putFloat(taget.columnIndex,scalarfloat);
						} else if (taget.valueType == ValueType.XtTypeDouble) {
							double scalarfloat = traceindex.getDouble(i, taget.gatherIndex);
							traceheadercontainer.putDouble(taget.columnIndex,scalarfloat);
						} else {
							 traceheadercontainer.putDouble(taget.columnIndex,taget.defaultValue);
						}
					} else {
						traceheadercontainer.putDouble(taget.columnIndex,taget.defaultValue);//Unresolved header attributes get the default value.
					}
				}

			}
			//Put trace sample array into Ensemble.
			if (readsamples) {
			// Every trace starts at sample coordinate 0 and uses the gather's interval, cast to
			// float.
			float            tracesamplestart  = 0;
			float            traceinterval    = (float)traceindex.getSampleInterval();
			
			// Samples are read into columnvector, copied one by one into traceframe, and then
			// passed to insertArray. traceframe is reused for every trace.
			traceindex.readSamples(i,columnvector,tracesamplenum);
			
			for (int k = 0; k < tracesamplenum; k++) {
				
				float sample = ModelProject.getValue(columnvector, k);
				traceframe[k] = sample;
				
			}
			
			tracesamplecontainer.insertArray(traceframe, tracesamplenum);
			tracesamplecontainer.setFirstSampleCoord(tracesamplestart);
			tracesamplecontainer.setSampleInterval(traceinterval);
			
			}
			
		}
		
		// Runs once after the loop, using the header values that have just been stored for every
		// trace.
		Tools_Ensemble.computeAzimuthAndOffset(traceset);

		return true;
	}
	
	public void processEnsemble(Ensemble ensembleSet, int[] useHeaderColumns, int numberOfColumns, boolean useTraceData, boolean useTraceLabel) throws Exception {
		
	}
	/**
	 * Reads the listed trace ids from a trace file into one work vector sized to the file's sample
	 * count. The file's mode and option are set before the first read.
	 */
	static public boolean readTraces(XtParadigmTraceFile tracesource, TraceHeaderSet headercolumns, Ensemble traceset,long[] traceid, int traceidnum, boolean readmetrics, boolean readdata, float[] traceframe) throws Exception {
		
		int       exceptionTarget = (EchosInterfaceJNI.isActive() ?1:0);

		try {
			//Runtime integrity check parameters.
			if (tracesource == null) {
				throw new Exception(STRINGS[21]);
			}
			
			// Header reading is switched off when there are no header columns. Data reading also
			// needs a positive sample count and a non-null frame.
			readmetrics = readmetrics && (headercolumns != null);
			
			int         traceframesize       = tracesource.getSampleCount();//Get trace size.
			readdata       = (readdata && (traceframesize > 0) && (traceframe != null));
			   
			// The id count is clamped to the array length. For example, traceidnum 10 with four
			// ids reads at most four.
			traceidnum = Math.min(traceidnum,traceid.length);
			
			//Validate the trace file when it is not open yet.
			int traceopencnt  = tracesource.getOpenCount();
			// Validity is checked only when the file has no open handles.
			if (traceopencnt == 0) {
				if (!tracesource.isValid()) {
					throw new Exception(STRINGS[42] + tracesource.getName());
				}
			}
			
			long tracecompcount = tracesource.getTraceCount();
			
			XtTraceHeader tracemetrics     = new XtTraceHeader(tracesource);
			ModelItem     tracevector      = ModelProject.create(traceframesize);

			tracesource.setMode(STRINGS[19]);
			tracesource.setOption(STRINGS[43]);

			
			for (int i = 0; i < traceidnum; i++) {	
				long resolvetraceid = traceid[i];
				// When the interface is not active, the call returns after the first id, giving
				// true exactly when that id is nonzero.
				if (exceptionTarget == 0) {return resolvetraceid != 0;}
		
				//Trace ids outside the file are skipped.
				if ((resolvetraceid >= 0) && (resolvetraceid < tracecompcount)) {
					tracesource.readTrace(tracevector,traceframesize,0,tracemetrics,resolvetraceid);
				}

			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		
		return true;
	}
}
