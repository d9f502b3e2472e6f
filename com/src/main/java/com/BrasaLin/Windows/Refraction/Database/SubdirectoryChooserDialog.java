package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class SubdirectoryChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected com.BrasaLin.Refraction.RefractionHelper project;

    protected JButton closeButton = new JButton(STRINGS[16]);
	
	protected JList directoryList = new JList();
	protected JLabel infoLabel = new JLabel();
	
	protected JButton copyButton;
	protected JButton selectButton;
	
	protected ArrayList<String> subdirectories;
	
	private static final String[] STRINGS;

	// decodes the encoded text table in two parts, each read as length-prefixed chunks
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0012';
		int position = -1;
		int key = 31;
		boolean secondPart = false;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 98;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 89;
						break;
					default:
						mask = 84;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			position = -1;
			key = 122;
			secondPart = true;
		}
		STRINGS = decoded;
	}

    
    public SubdirectoryChooserDialog()
    {
    	try
    	{
    		project = com.BrasaLin.Refraction.RefractionHelper.getInstance();
		
    		
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			JLabel label = new JLabel(STRINGS[2]);
			layout.addComponent(label, 0);
			
			project = com.BrasaLin.Refraction.RefractionHelper.getInstance();
		
			infoLabel.setText(STRINGS[11] + project.getSubdirectory());
			infoLabel.setForeground(Color.BLUE);
			Tools_FontChanger.changeSizeOfFont(infoLabel, 1);
			infoLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			layout.addComponent(infoLabel, 0);

			layout.addComponent(new JScrollPane(directoryList), 10);
			copyButton = layout.createButton(STRINGS[14], this, 0);
			selectButton = layout.createButton(STRINGS[9], this, 0);
			
			

			
			loadSubdirectories();
			
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			buttons.addStretch(10);
			buttons.addComponent(closeButton, 0);
			buttons.addStretch(10);
			
			closeButton.addActionListener(this);
			
			getContentPane().add(layout, STRINGS[15]);
			getContentPane().add(buttons, STRINGS[3]);

			setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			pack();
			setTitle(STRINGS[13]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
    	}
    	catch (Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    	}
    }
    
    

    
	protected void loadSubdirectories()
	{
		try
		{
			String absolutePath = project.getProjectsDirectory();
			subdirectories = Tools_FileSystem.subdirectories(absolutePath, false);
			
			directoryList.setListData(subdirectories.toArray());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

    

	public void handleGenericObjectListener(Object listenerSource, Object listenerTag)
	{
	}

	
	

	protected void createCopy()
	{
		try
		{
			// copy the current project
			JOptionPane.showMessageDialog(null, STRINGS[7], "", JOptionPane.INFORMATION_MESSAGE);
			
			
			String newProjectName = JOptionPane.showInputDialog(null, STRINGS[1], STRINGS[5], JOptionPane.PLAIN_MESSAGE);
			if (newProjectName == null)
			{
				return;
			}

			if (newProjectName.length() < 1)
			{
				return;
			}
			
			// the new database will be saved under this new name
			String parentDirectory = project.getProjectsDirectory();
			String fullPath = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, newProjectName);
			
			if (fullPath == null)
			{
				JOptionPane.showMessageDialog(null, STRINGS[10], STRINGS[17], JOptionPane.ERROR_MESSAGE);
				return;
			}

			String oldFullPath = project.getFullPath();
			String oldSubdirectory = project.getSubdirectory();
			
			// close the database and copy the data
			project.closeDatabase();
			
			String fileName = fullPath + "" + STRINGS[6];
			com.BrasaLin.JDBC.DatabaseConnection tempConnection = com.BrasaLin.JDBC.JdbcTableUtils.openDefaultStore(false, fileName);
			tempConnection.createTable(project.shotTable());
			tempConnection.copyTable(project.shotTable(), 0);
			
			tempConnection.createTable(project.receiverTable());
			tempConnection.copyTable(project.receiverTable(), 0);
			
			tempConnection = null;
			System.gc();

			// copy the non-database files and folders
			Tools_FileSystem.copySubdirectory(oldFullPath, fullPath, STRINGS[12]);
			
			project.setSubdirectory(newProjectName);

			
			// get the history from the default database
			History history = com.BrasaLin.Refraction.RefractionHelper.getDefaultDatabase().getHistory();
			history.addWithTime(STRINGS[8]);
			history.add(STRINGS[4] + oldSubdirectory);
			history.add(STRINGS[0] + newProjectName);
			history.save();
			
			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	
    
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == selectButton)
			{
				int selectedIndex = directoryList.getSelectedIndex();
				if (selectedIndex < 0)
				{
					return;
				}
				String subdirectory = subdirectories.get(selectedIndex);
				
				if (subdirectory.equalsIgnoreCase(project.getSubdirectory()))
				{
					return;
				}
				
				project.setSubdirectory(subdirectory);
				
				dispose();
				return;
			}
			
			if (e.getSource() == copyButton)
			{
				createCopy();
				return;
			}
			
			if (e.getSource() != closeButton)			
			{
				return;
			}
			
			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
    
    

}
