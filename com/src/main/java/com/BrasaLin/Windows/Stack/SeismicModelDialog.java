package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.LineStack;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class SeismicModelDialog extends JDialog implements ActionListener {

	protected JTextField spacingField = new JTextField( STRINGS[11] );
	protected JTextField frequencyField = new JTextField( STRINGS[0] );
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton runButton = new JButton( STRINGS[19] );
	protected JButton closeButton;
	protected JTextField startTimeField = new JTextField("");
	protected JTextField endTimeField = new JTextField( STRINGS[23] );
	protected JCheckBox outputCheckBox = new JCheckBox( STRINGS[4] );

	protected double startX, startY, endX, endY;
	protected boolean singleMode;
	protected double lineSpacing = 0;
	protected int receiverCount;

	public SeismicLine result = null;

	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		String[] table = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0002';
		int position = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); STRINGS = table; } else
		outer: while (true) {
			int key = 101;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String decoded = new String(chars).intern();
						switch (mode) {
							case 0:
								table[count++] = decoded;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								STRINGS = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						key = 41;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char ch = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 51;
							break;
						case 1:
							mask = 68;
							break;
						case 2:
							mask = 84;
							break;
						case 3:
							mask = 45;
							break;
						case 4:
							mask = 31;
							break;
						case 5:
							mask = 117;
							break;
						default:
							mask = 10;
							break;
					}
					chars[index] = (char) (ch ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public SeismicModelDialog( double sx, double sy, double ex, double ey, boolean single, double spacing, int receiverCount)
	{
		try {
			singleMode = single;
			lineSpacing = spacing;
			this.receiverCount = receiverCount;

			startX = sx;
			startY = sy;
			endX = ex;
			endY = ey;

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget centerGrid = layout.createGridLayoutWidget(3, 0);

			// get parameter tree
			ParameterTree parameters = RefractionController.getInstance().getParameters();

			// load values from parameter tree
			spacingField.setText( parameters.string_get(STRINGS[20], STRINGS[0] ) );
			frequencyField.setText( parameters.string_get(STRINGS[7], STRINGS[0] ) );
			startTimeField.setText( parameters.string_get(STRINGS[5], "") );
			endTimeField.setText( parameters.string_get(STRINGS[18], STRINGS[21] ) );

			// arrange components in center grid
			centerGrid.addSimple(0, new JLabel( STRINGS[24] ), spacingField);
			centerGrid.addSimple(1, new JLabel( STRINGS[3] ), frequencyField);
			centerGrid.addSimple(2, new JLabel( STRINGS[15] ), startTimeField);
			centerGrid.addSimple(3, new JLabel( STRINGS[1] ), endTimeField);

			// add option to flip stack
			if( !singleMode && RefractionController.getInstance().canFlipStack() )
				layout.addComponent( outputCheckBox, 0 );

			runButton.addActionListener( this );
			layout.addComponent( runButton, 0 );

			// add progress bar
			layout.addComponent( progressBar, 0 );

			// create bottom button panel
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch( 10 );
			closeButton = buttonLayout.createButton( STRINGS[10], this, 0 );
			buttonLayout.addStretch( 10 );

			getContentPane().add( layout, STRINGS[22] );
			getContentPane().add( buttonLayout, STRINGS[9] );

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();

			// center dialog
			this.setTitle( STRINGS[8] );
			this.setLocationRelativeTo( null );
			this.setVisible( true );
			this.requestFocus();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void runSingleLine()
	{
		boolean runEnabledValue = false;

		try
		{
			// get reference to line stack
			LineStack lineStack = RefractionController.getInstance().getLineStack();

			// record current 'run enabled' state
			runEnabledValue = RefractionController.getInstance().isRunEnabled();

			// turn off 'run enabled' so settings can be modified
			RefractionController.getInstance().setRunEnabled( false );

			// unique name to use for line, use next available
			String name = lineStack.findFreeName();
			if( !lineStack.isValidName(name) )
				return;

			// determine minimum and maximum recording interval based on line length
			double xd = endX - startX;
			double yd = endY - startY;
			double lineLengthMeters = Math.sqrt( xd*xd + yd*yd + 1.0);

			double minimumRecordInterval = lineLengthMeters / 400.0;
			double maximumRecordInterval = lineLengthMeters / 40.0;

			// extract user input values... the first number is the default value
			double recordInterval = Tools_Widget.extractDouble(spacingField, 100.0, minimumRecordInterval, maximumRecordInterval);
			double frequency = Tools_Widget.extractDouble(frequencyField, 100.0, 10.0, 1000.0);
			double minimumOffset = Tools_Widget.extractDouble( startTimeField, 0.0, 0.0, 1e6);
			double maximumOffset = Tools_Widget.extractDouble( endTimeField, 50000.0, minimumOffset + 1.0, minimumOffset + 1e6);

			// pull reference to helper object
			RefractionController helper = RefractionController.getInstance();

			// set parameter tree values
			ParameterTree parameters = helper.getParameters();
			parameters.string_put( STRINGS[12], spacingField.getText() );
			parameters.string_put( STRINGS[2], frequencyField.getText() );
			parameters.string_put( STRINGS[6], startTimeField.getText() );
			parameters.string_put( STRINGS[16], endTimeField.getText() );

			// request data from input source
			helper.requestData();

			// get the trace table from input source
			ITraceTable traceTable = helper.getInputSource().traceTable();

			// determine number of rows in the trace table
			long rowCount = traceTable.rowCount();

			// scale progress bar to the row count
			progressBar.setMaximum( (int)(rowCount / 10) );

			Ensemble ensemble = new Ensemble();
			int progressCounter = 0;
			long row = 0;

			// pull line stack path
			String linePath = lineStack.getPath();

			// confirm directory exists
			linePath = Tools_FileSystem.confirmSubDirectoryExists(linePath, name);

			// create and configure the line
			SeismicLine line = new SeismicLine(linePath, startX, startY, endX, endY, recordInterval, frequency);
			line.maxOffset = maximumOffset;
			line.minOffset = minimumOffset;
			line.flipX = RefractionController.getInstance().isFlipX();
			line.flipY = outputCheckBox.isSelected();

			int height = progressBar.getSize().height;
			int width = progressBar.getSize().width;

			// turn on batch mode
			RefractionController.getInstance().beginBatch();

			// iterate through ensembles
			for(; row < rowCount; )
			{
				progressBar.setValue( (int)(row / 10) );
				progressBar.paintImmediately(0, 0, width, height);

				helper.readEnsemble(ensemble, row, 5000, true);

				line.fillTraceHeaders(ensemble);

				// update ensemble counter
				row += 5000;

				// report progress every 20 blocks
				progressCounter = (int)(row / 5000);
				if ((progressCounter % 20) == 0) {
					double d = 100.0 * row / rowCount;
					System.out.println( STRINGS[14] + Double.toString( d ));
				}
			}

			// write index file
			line.writeIndexFile();

			// reload files now that one has been added
			lineStack.reload();

			// turn off batch mode
			RefractionController.getInstance().endBatch();

			// store result reference
			result = line;

			// close dialog
			dispose();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		try {
			// reset run enabled
			RefractionController.getInstance().setRunEnabled( runEnabledValue );

			// close dialog
			dispose();
		}
		catch(Exception e) { ExceptionMonitor.add( e ); }

		try {
			// turn off batch mode
			RefractionController.getInstance().endBatch();

			// close dialog
			dispose();
		}
		catch(Exception e) { ExceptionMonitor.add( e ); }
	}

	protected void runMultiLine()
	{
		boolean runEnabledValue = false;

		try
		{
			// get reference to line stack
			LineStack lineStack = RefractionController.getInstance().getLineStack();

			// record current 'run enabled' state
			runEnabledValue = RefractionController.getInstance().isRunEnabled();

			// turn off 'run enabled' so settings can be modified
			RefractionController.getInstance().setRunEnabled( false );

			// get first 'free' line number
			int lineNumber = lineStack.findFreeNumber();

			// resize receiver count if needed
			receiverCount = Math.max(receiverCount, 3);
			// force odd receiver count
			if (0 == (receiverCount % 2)) receiverCount++;

			int halfCount = (receiverCount / 2);

			// determine minimum and maximum recording interval based on line length
			double xd = endX - startX;
			double yd = endY - startY;
			double lineLength = Math.sqrt( xd*xd + yd*yd + 1.0);

			double minimumRecordInterval = lineLength / 400.0;
			double maximumRecordInterval = lineLength / 40.0;

			// extract user input values... the first number is the default value
			double recordInterval = Tools_Widget.extractDouble(spacingField, 100.0, minimumRecordInterval, maximumRecordInterval);
			double frequency = Tools_Widget.extractDouble(frequencyField, 100.0, 10.0, 1000.0);
			double minimumOffset = Tools_Widget.extractDouble( startTimeField, 0.0, 0.0, 1000000);
			double maximumOffset = Tools_Widget.extractDouble( endTimeField, 50000.0, minimumOffset + 1.0, minimumOffset + 1000000);

			// calculate current line angle
			double lineAngle = Math.atan2(yd, xd);

			// construct perpendicular angle
			lineAngle += Math.PI / 2.0;

			// precalculate offset multipliers
			double ox = lineSpacing * Math.cos(lineAngle);
			double oy = lineSpacing * Math.sin(lineAngle);

			// create list of lines to record
			ArrayList<SeismicLine> lines = new ArrayList<>();

			for(int multiplier = -halfCount; multiplier <= halfCount; ++multiplier)
			{
				// construct name
				String name = STRINGS[17] + Integer.toString(lineNumber + multiplier + halfCount);
				String path = lineStack.getPath() + "" + name;
				if( !lineStack.isValidName(name) )
					return;

				// determine line endpoints
				double sx = startX + multiplier * ox;
				double sy = startY + multiplier * oy;
				double ex = endX + multiplier * ox;
				double ey = endY + multiplier * oy;

				// create and configure the line
				SeismicLine line = new SeismicLine(path, sx, sy, ex, ey, recordInterval, frequency);
				line.maxOffset = maximumOffset;
				line.minOffset = minimumOffset;
				line.flipX = RefractionController.getInstance().isFlipX();
				line.flipY = false;

				// add to list
				lines.add(line);
			}

			// pull reference to helper object
			RefractionController helper = RefractionController.getInstance();

			// get the trace table from input source
			ITraceTable traceTable = helper.getInputSource().traceTable();

			// determine number of rows in the trace table
			long rowCount = traceTable.rowCount();

			// scale progress bar to the row count
			progressBar.setMaximum( (int)(rowCount / 100) );

			Ensemble ensemble = new Ensemble();
			int progressCounter = 0;
			long row = 0;

			int height = progressBar.getSize().height;
			int width = progressBar.getSize().width;

			// iterate through ensembles
			for(; row < rowCount; )
			{
				progressBar.setValue( (int)(row / 100) );
				progressBar.paintImmediately(0, 0, width, height);

				helper.readEnsemble(ensemble, row, 5000, true);

				for (SeismicLine seismicLine : lines) {
					SeismicLine line = seismicLine;
					line.fillTraceHeaders(ensemble);
				}

				// update ensemble counter
				row += 5000;

				// report progress every 20 blocks
				progressCounter = (int)(row / 5000);
				if ( (progressCounter % 20) == 0) {
					double d = (100.0 * row) / rowCount;
					System.out.println( STRINGS[13] + Double.toString(d));
				}
			}

			for (SeismicLine line : lines) {
				// write index file
				(  line).writeIndexFile();
			}

			// reload files now that more have been added
			lineStack.reload();

			result = lines.get(halfCount);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		try {
			// restore 'run enabled' state
			RefractionController.getInstance().setRunEnabled( runEnabledValue );

			// close dialog
			dispose();
		}
		catch(Exception e) { ExceptionMonitor.add( e ); }
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if( ev.getSource() == runButton ) {
				if (!singleMode) {
					runSingleLine();
				} else {
					runMultiLine();
				}
			}
			else if( ev.getSource() == this.closeButton ) {
				dispose();
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
}
