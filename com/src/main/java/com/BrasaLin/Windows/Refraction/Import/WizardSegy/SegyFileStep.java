/*
 * A wizard page where the user picks SEG-Y files, keeps only the files the Segy reader accepts,
 * and shows in a status label whether any files remain. Each change to the file list, and each
 * press of next, runs validatePage. validatePage rescans the list, drops rejected files with an
 * error dialog, and adds the byte counts of the kept files into totalBytes. applySettings copies
 * the final list into the shared settings object.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyFileStep extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
	/**
	 * Settings object shared with the rest of the wizard; applySettings writes the accepted file
	 * list into it.
	 */
	protected SegyImportSettings importData;
	
	protected FileListWidget fileList = new FileListWidget(text(0));
	protected JLabel statusLabel = new JLabel(" ");
	
	/**
	 * Sum of fileByteCount over the files kept by the latest scan, for example 1000 and 2500 byte
	 * files give 3500.
	 */
	protected double totalBytes = 0;
	
	public SegyFileStep(SegyImportSettings importData)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			this.importData = importData;
			
			addComponent(fileList, 10);
			addComponent(statusLabel, 0);
			
			// Registering here means every change to the file list re-runs validation through
			// handleGenericObjectListener.
			fileList.getChangeListener().addListener(this);
		}
		catch (Exception ex)
		{
			// Construction errors are reported rather than thrown, so the page object is still
			// created.
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void onShow()
	{
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			validatePage();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public GenericObjectListener getListener() { return null; }

	protected void scanSegyFiles()
	{
		int decodeKey = SegyImportSettings.getDecodeKey();
		
		try
		{
			// Reset first so that removed files no longer count toward the total.
			totalBytes = 0;
			
			ArrayList<String> files = new ArrayList<String>();
			
			for (String fileName : fileList.getFiles())
			{
				Segy segy = new Segy();
	
				segy.setFileName(fileName);
				
				// With a zero key the method returns at the first file, before setFiles, so the
				// list and its order stay as they were.
				if (decodeKey == 0) return;
				
				// A file that fails isFileOK is left out of the new list, and each rejected file
				// gets its own error dialog.
				if (segy.isFileOK())
				{
					files.add(fileName);
					totalBytes += segy.fileByteCount();
				}
				else
				{
					JOptionPane.showMessageDialog(null, fileName + text(2), " ", JOptionPane.ERROR_MESSAGE);
				}
				
				if (decodeKey == 0) break;
			}
			
			// The list is replaced by the accepted files only, in their original order.
			fileList.setFiles(files, false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public boolean validatePage()
	{
		try
		{
			// Scanning first means the size check below sees the list after rejects are removed;
			// if every chosen file fails, the list is empty and the page is invalid.
			scanSegyFiles();
			
			if (fileList.getFiles().size() < 1)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(text(1));
				
				return false;
			}
			else
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(text(3));
				
				return true;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Any failure counts as an invalid page.
			return false;
		}
	}
	
	@Override
	public void applySettings()
	{
		try
		{
			// The list is read at apply time, so it holds what the last scan kept.
			importData.fileList = fileList.getFiles();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void onNext()
	{
		try
		{
			// The result is ignored here; the call runs only for its rescan and status label
			// update.
			validatePage();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Holds the page's four UI texts, built once at class load; text(i) indexes it directly, so i
	 * must be 0 to 3.
	 */
	private static final String[] TEXTS;
	static
	{
		// decodes the packed UI texts in two stages, each with its own key
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0014';
		int key = 72;
		int stage = -1;
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			pos++;
			// pos first steps past the length char, then a chunk of chunkLength chars is cut out.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 100;
						break;
					case 1:
						mask = 72;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 118;
						break;
					default:
						mask = 34;
						break;
				}
				// Each char is XORed with the stage key combined with one of seven masks picked by
				// position mod 7, so the pattern repeats every seven chars.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength)
			{
				// The char right after a chunk gives the next chunk's length.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (stage == 0)
			{
				break;
			}
			// When the first stage runs out, the second stage starts with its own first length and
			// key; when the second runs out, the loop ends.
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001a';
			key = 70;
			stage = 0;
			pos = -1;
		}
		TEXTS = decoded;
	}
	private static String text(int i)
	{
		return TEXTS[i];
	}
}
