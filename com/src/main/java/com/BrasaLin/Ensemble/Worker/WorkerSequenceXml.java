/*
 * Converts a worker sequence to and from XML, persisting it as a file. Saving goes saveSequence →
 * writeWorkersToXml, which writes one child element per worker holding its class name, unique ID
 * and parameters. Loading goes loadSequence → loadSequenceFile → readWorkersFromXml, which
 * rebuilds each worker by cloning the WorkerRegistry entry whose unique ID matches and then
 * reading its parameters back. Keys for element names, attributes and the comment format come from
 * stringTable, which the static initializer fills.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkerSequenceXml {

	public WorkerSequenceXml() {
	}

	public static void readWorkersFromXml(EnsembleWorker_Sequence sequence, Element element) throws Exception {
		RefractionHelper[] tempVar = com.BrasaLin.Ensemble.Worker.WorkerRegistry
				.getHandles();
		try {
			WorkerRegistry workerRegistry = com.BrasaLin.Ensemble.Worker.WorkerRegistry.getInstance();

			// When the element has no type attribute, the default type is kept. Workers are read
			// only if the type equals stringTable[11]; otherwise the sequence is just cleared and
			// left empty.
			String sequenceType = stringTable[8];
			if (element.hasAttribute(stringTable[7])) {
				sequenceType = element.getAttribute(stringTable[3]);
			}
			String workerName;
			String pType = stringTable[11];

			boolean workerFound = pType.equalsIgnoreCase(sequenceType);
			sequence.clear();
			ArrayList<Element> elementList = Tools_XML.getChildListWithTagName(element, stringTable[4]);

			for (Element childElement : elementList) {
				workerName = "";
				EnsembleWorker_Base worker = null;
				if (tempVar != null) {
					return;
				}
				if (workerFound) {
					if (childElement.hasAttribute(stringTable[6])) {
						workerName = childElement.getAttribute(stringTable[2]);
					}
					// getWorkerClone matches the ID case-insensitively and returns null for an
					// unknown or blank ID, so such entries are silently dropped.
					worker = workerRegistry.getWorkerClone(workerName);
				}
				if (worker != null) {
					worker.readParametersFromXmlNode(childElement);
					// The sequence listens to each worker so that later parameter changes reach
					// it.
					worker.addListener(sequence);
					sequence.add(worker);
				}
				if (tempVar != null) {
					break;
				}
			}

			// Selection is reset to the first entry even when nothing was loaded.
			sequence.setSelectedIndex(0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void writeWorkersToXml(EnsembleWorker_Sequence sequence, Element element, String sequenceType)
			throws Exception {
		RefractionHelper[] tempVar = com.BrasaLin.Ensemble.Worker.WorkerRegistry
				.getHandles();
		try {
			element.setAttribute(stringTable[3], sequenceType);

			Element xmlWorkerNode;
			for (int i = 0; i < sequence.size(); i++) {

				EnsembleWorker_Base ensembleWorker = sequence.worker(i);

				String commentFormat = stringTable[9];
				// A readable comment naming the worker and its description precedes each worker
				// node.
				Tools_XML.addBlockComment(element,
						String.format(commentFormat, new Object[] { ensembleWorker.displayName, ensembleWorker.description }));
				xmlWorkerNode = element.getOwnerDocument().createElement(stringTable[1]);

				String sValue;
				try {
					// The class name is written alongside the unique ID, but reading only uses the
					// unique ID.
					sValue = ((Object) ensembleWorker).getClass().getName();
					xmlWorkerNode.setAttribute(stringTable[5], sValue);

					xmlWorkerNode.setAttribute(stringTable[2], ensembleWorker.uniqueID());

					ensembleWorker.saveParametersInXmlNode(xmlWorkerNode);

					element.appendChild(xmlWorkerNode);
				} catch (Exception ex) {
					throw ex;
				}
				if ((tempVar != null) || (tempVar != null)) {
					break;
				}
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so callers get a partially written element.
			ExceptionMonitor.add(e);
		}
	}

	public static void saveSequence(EnsembleWorker_Sequence sequence, String file) {
		try {

			Document document = Tools_XML.createDocument();
			Element root = document.createElement(stringTable[0]);
			String sequenceType = stringTable[10];

			document.appendChild(root);

			writeWorkersToXml(sequence, root, sequenceType);

			Tools_XML.writeDocumentToFile(document, file);

			// The dirty flag is cleared only after the file write returns without throwing.
			sequence.setDirty(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void loadSequenceFile(EnsembleWorker_Sequence sequence, String file, boolean raiseNotifications) {
		try {
			try {
				// Clearing first means a missing file leaves an empty sequence, which is still
				// announced when raiseNotifications is set.
				sequence.clear();
				try {
					if (!Tools_FileSystem.exists_file(file)) {
						if (raiseNotifications) {
							sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
						}
						return;
					}
				} catch (Exception ex) {
					throw ex;
				}
				// The loading flag is raised only around the XML read and lowered before
				// notifications go out.
				sequence.loading = true;

				Document dom = Tools_XML.readDocument(file);
				try {
					Element root = (Element) dom.getFirstChild();

					readWorkersFromXml(sequence, root);

					sequence.loading = false;

					if (raiseNotifications) {
						sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
					}
				} catch (Exception ex) {
					throw ex;
				}
				// A freshly loaded sequence counts as unmodified.
				sequence.setDirty(false);
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void loadSequence(EnsembleWorker_Sequence sequence, String file) {
		try {
			// Always raises the modification notification.
			loadSequenceFile(sequence, file, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Filled once by the static initializer and indexed by fixed positions in the read and write
	 * methods.
	 */
	private static final String[] stringTable;

	static {
		// Decode the two packed string tables, each with its own seed.
		String[] decoded = new String[12];
		int count = 0;
		String[] packedParts = { "", "" };
		char[] firstLengths = { '\u0016', '\u0013' };
		int[] seeds = { 17, 58 };
		// Each packed part is cut into chunks; a chunk's length is the character just before it,
		// with the first length given in firstLengths. Each character is XORed with its part's
		// seed combined with a key chosen by its position modulo 7.
		for (int part = 0; part < packedParts.length; part++) {
			String packed = packedParts[part];
			int packedLength = packed.length();
			char chunkLength = firstLengths[part];
			int pos = -1;
			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while (true) {
				pos++;
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int key;
					switch (k % 7) {
					case 0:
						key = 31;
						break;
					case 1:
						key = 42;
						break;
					case 2:
						key = 74;
						break;
					case 3:
						key = 23;
						break;
					case 4:
						key = 120;
						break;
					case 5:
						key = 14;
						break;
					default:
						key = 46;
						break;
					}
					chars[k] = (char) (chars[k] ^ (seeds[part] ^ key));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) >= packedLength) {
					break;
				}
				chunkLength = packed.charAt(pos);
			}
		}
		stringTable = decoded;
	}

}
