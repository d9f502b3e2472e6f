package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModelPanel extends JPanel implements ItemListener, ActionListener 
{
	DelayLayer wizardModel;
	ModelAttribute elementType;

	LinearLayoutWidget layout;
	JComboBox columnCombo;
	JCheckBox autoSelectCheck;
	
	Boolean valid = false;
	JButton applyButton;
	JLabel statusLabel;
	
	public ModelPanel( DelayLayer model, ModelAttribute elementType, Boolean showCommonColumnItems )
	{
		try
		{
			this.wizardModel = model;
			this.elementType = elementType;
			
			this.setLayout( new BorderLayout( ) );

			layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 0, null );
			columnCombo = layout.createSubComboBox( uiText[12], this );
			autoSelectCheck = layout.createCheckBox( uiText[8], 0, this );
			statusLabel = layout.createLabel( uiText[7], 0, 1 );
			Font labelFont = new Font( uiText[10], Font.BOLD, 14 );
			statusLabel.setFont( labelFont );
			updateStatus( Boolean.FALSE );
			applyButton = layout.createButton( uiText[0], this, 2 );
			
			autoSelectCheck.setSelected( showCommonColumnItems );
			Dimension dim = new Dimension( 300, 30 );
			columnCombo.setMinimumSize( dim );
			columnCombo.setMaximumSize( dim );
			
			this.add( layout, uiText[3] );
			
			refreshColumnOptions( );
			
			DelayTimeRecord entry = wizardModel.getParameter( elementType );
			ModelSettings2 entryInfo = entry.getSettings( );
			loadSettings( entryInfo );

		} catch( Exception ex ) { ExceptionMonitor.add( ex ); } 
	}

	Boolean containsColumn( ArrayList<String> columnNames, String columnToFind )
	{
		int columnCount = columnNames.size( );
		for( int i=0; i<columnCount; i++ )
		{
			String columnName = columnNames.get( i );
			Boolean foundColumn = columnName.equals( columnToFind );
			if( foundColumn ) return true;
		}
		return false;
	}

	ArrayList<String> commonColumns( ArrayList<String> shotColumns, ArrayList<String> receiverColumns )
	{
		ArrayList<String> commonColumns = new ArrayList<String>( );

		int columnCount = shotColumns.size( );
		for( int i=0; i<columnCount; i++ )
		{
			String columnName = shotColumns.get( i );
			Boolean foundColumn = containsColumn( receiverColumns, columnName );
			if( foundColumn ) commonColumns.add( columnName );
		}
		return commonColumns;
	}

	void selectItem( JComboBox combo, String items )
	{
		try
		{
			int itemIndex = -1;
			int itemCount = combo.getItemCount( );
			for( int i=0; i<itemCount; i++ )
			{
				Object comboEntry = combo.getItemAt( i );
				String entryName = comboEntry.toString( );
				Boolean foundItem = entryName.equals( items );
				if( foundItem ) itemIndex = i;
			}

			if( itemIndex >= 0 )
			{
				combo.setSelectedIndex( itemIndex );
			}

		} catch( Exception ex ) { ExceptionMonitor.add( ex ); } 
	}

	void refreshColumnOptions( )
	{
		try
		{
			Object selectedItem = columnCombo.getSelectedItem( );
			
			Table_Abstract receiverTable = RefractionHelper.getInstance( ).receiverTable( );
			Table_Abstract shotTable = RefractionHelper.getInstance( ).shotTable( );
			
			ArrayList<String> shotColumns = shotTable.column_listOfNames( );
			ArrayList<String> receiverColumns = receiverTable.column_listOfNames( );
			ArrayList<String> commonColumns = commonColumns( shotColumns, receiverColumns );
			
			columnCombo.removeAllItems( );
			if( autoSelectCheck.isSelected( ) )
			{
				int columnCount = commonColumns.size( );
				for( int i=0; i<columnCount; i++ )
				{
					String column = commonColumns.get( i );
					columnCombo.addItem( column );
				}
			} else
			{
				int layerCount = RefractionHelper.getProject( ).getLayerModel( ).getLayerCount( );
				if( elementType == ModelAttribute.Elevation )
				{
					for( int i=1; i<=layerCount; i++ )
					{
						String columnName = uiText[5] + Integer.toString( i );
						Boolean foundColumn = containsColumn( commonColumns, columnName );
						if( foundColumn ) columnCombo.addItem( columnName );
					}
				}
				
				if( elementType == ModelAttribute.Velocity )
				{
					for( int i=0; i<=layerCount; i++ )
					{
						String columnName = uiText[9] + Integer.toString( i );
						Boolean foundColumn = containsColumn( commonColumns, columnName );
						if( foundColumn ) columnCombo.addItem( columnName );
					}
				}
				
				if( elementType == ModelAttribute.DelayTime )
				{
					for( int i=1; i<=layerCount; i++ )
					{
						String columnName = uiText[6] + Integer.toString( i );
						Boolean foundColumn = containsColumn( commonColumns, columnName );
						if( foundColumn ) columnCombo.addItem( columnName );
					}
				}
			}
			
			if( selectedItem != null )
			{
				selectItem( columnCombo, selectedItem.toString( ) );
			}

		} catch( Exception ex ) { ExceptionMonitor.add( ex ); } 
	}

	@Override
	public void itemStateChanged( ItemEvent itemEvent )
	{
		try
		{
			if( itemEvent.getSource( ) != autoSelectCheck ) return;
			refreshColumnOptions( );

		} catch( Exception ex ) { ExceptionMonitor.add( ex ); } 
	}
	
	Boolean loadColumn( Boolean isShot, DelayTimeRecord entry, String columnName )
	{
		try 
		{
			Table_Abstract table = null;
			double [] values = null;
			if( isShot ) 
			{
				table = RefractionHelper.getInstance( ).shotTable( );
				values = entry.getShotTimes( );
			} else 
			{
				table = RefractionHelper.getInstance( ).receiverTable( );
				values = entry.getReceiverTimes( );
			}
			
			int rowCount = table.row_count( );
			int columnIndex = table.column_indexOfColumn( columnName );
			for( int i=0; i<rowCount; i++ )
			{
				double columnValue = (double) table.getDouble( i, columnIndex );
				values[i] = columnValue;
			}
			
			return true;
			
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); }
		return false;
	}
	
	void applyColumnChoice( DelayLayer item, ModelAttribute attribute, String columnName )
	{
		try 
		{
			DelayTimeRecord entry = item.getParameter( attribute );
			Boolean shotLoaded = loadColumn( Boolean.TRUE, entry, columnName );
			Boolean receiverLoaded = loadColumn( Boolean.FALSE, entry, columnName );
			if( shotLoaded && receiverLoaded )
			{
				entry.setFlagged( Boolean.TRUE );
			} else
			{
				entry.setFlagged( Boolean.FALSE );
			}
			
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); }
	}
	
	void updateStatus( Boolean showValid )
	{
		try 
		{
			valid = showValid;
			if( showValid )
			{
				statusLabel.setText( uiText[1] );
				statusLabel.setForeground( Color.BLUE );
			} else
			{
				statusLabel.setText( uiText[11] );
				statusLabel.setForeground( Color.RED );
			}
			
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); }
	}

	public void loadSettings( ModelSettings2 holder )
	{
		try 
		{
			DelayTimeRecord entry = wizardModel.getParameter( elementType );
			updateStatus( entry.getFlagged( ) );
			
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); }
	}
	
	public ModelSettings2 buildSettings( )
	{
		ModelSettings2 holder = null;
		try 
		{
			holder = new ModelSettings2( );
			holder.valid = valid;
			if( autoSelectCheck.isSelected( ) )
			{
				holder.source = ModelSource.Database;
				
			} else
			{
				holder.source = ModelSource.DelayTimeModel;
				
			}
			
			String selectedItem = "";
			if( columnCombo.getSelectedItem( ) != null ) selectedItem = columnCombo.getSelectedItem( ).toString( );
			holder.columnName = selectedItem;
			
			
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); }
		return holder;
	}
	
	@Override
	public void actionPerformed( ActionEvent actionEvent )
	{
		try
		{
			if( actionEvent.getSource( ) != applyButton ) return;
			if( columnCombo.getSelectedItem( ) == null ) return;
			
			String selectedItem = columnCombo.getSelectedItem( ).toString( );
			
			applyColumnChoice( wizardModel, elementType, selectedItem );
			DelayTimeRecord entry = wizardModel.getParameter( elementType );
			updateStatus( entry.getFlagged( ) );
			
			ModelSettings2 holder = buildSettings( );
			wizardModel.getParameter( elementType ).setSettings( holder );
			
			if( elementType == ModelAttribute.DelayTime )
			{
				//add data to velocity model
				wizardModel.getModel( ).refresh( );
				
				int delayTimeIndex = wizardModel.getModelIndex( );
				Table_Abstract receiverTable = RefractionHelper.getInstance( ).receiverTable( );
				Table_Abstract shotTable = RefractionHelper.getInstance( ).shotTable( );
				
				ArrayList<String> shotColumns = shotTable.column_listOfNames( );
				ArrayList<String> receiverColumns = receiverTable.column_listOfNames( );

				String velColumn = selectedItem.replace( uiText[2], uiText[4] );
				Boolean velColumnExistsShot = containsColumn( shotColumns, velColumn );
				Boolean velColumnExistsReceiver = containsColumn( receiverColumns, velColumn );
				if( velColumnExistsShot && velColumnExistsReceiver )
				{
					DelayLayer velItem = wizardModel.getModel( ).getLayer( delayTimeIndex + 1 );
					applyColumnChoice( velItem, ModelAttribute.Velocity, velColumn );
					
					ModelSettings2 velSettings = new ModelSettings2( );
					velSettings.columnName = velColumn;
					velSettings.valid = true;
					velSettings.source = ModelSource.DelayTimeModel;
					velItem.getParameter( ModelAttribute.Velocity ).setSettings( velSettings );
				}
				
			}
			
			
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); } 
	}
	

	private static String[] uiText;

	// decodes the UI strings: blocks XOR-ed with a rolling 7-byte mask
	static 
	{
		String[] decoded = new String[13];
		int decodedIndex = 0;
		String encoded = "";
		int encodedLength = "".length( );
		char blockLength = '\u0006';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); uiText = decoded; } else
		nextBlock: while( true )
		{
			int key = 116;
			position++;
			String block = encoded.substring( position, position + blockLength );
			int pass = -1;
			while( true )
			{
				char[] chars = block.toCharArray( );
				int charCount = chars.length;
				for( int j=0; j<charCount; j++ )
				{
					int mask;
					switch( j % 7 )
					{
						case 0: mask = 16; break;
						case 1: mask = 125; break;
						case 2: mask = 62; break;
						case 3: mask = 48; break;
						case 4: mask = 113; break;
						case 5: mask = 33; break;
						default: mask = 113; break;
					}
					chars[j] = (char)( chars[j] ^ ( key ^ mask ) );
				}

				String text = new String( chars ).intern( );
				
				switch( pass )
				{
					case 0:
					{
						decoded[decodedIndex++] = text;
						if( ( position += blockLength ) < encodedLength )
						{
							blockLength = encoded.charAt( position );
							break;
						}
						uiText = decoded;
						break nextBlock;
					}
					default: 
					{ 
						decoded[decodedIndex++] = text;
						if( ( position += blockLength ) < encodedLength )
						{
							blockLength = encoded.charAt( position );
							continue nextBlock;
						}
						encoded = "";
						encodedLength = "".length( );
						blockLength = '\u0005';
						position = -1;
						break;
					}
				}
				key = 66;
				position++;
				block = encoded.substring( position, position + blockLength );
				pass = 0;
			}
		}
	}
}
