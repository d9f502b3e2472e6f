package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements ActionListener
{
	protected Ensemble _ens = null;
	protected LinearLayoutWidget _editorW = null;
	protected JTextField _spareTF;
	protected JTextField _offsetTF, _velocityTF, _maxVelocityTF;
	private static final String[] TEXT;

	// decodes the packed string table: two packed blocks, each a run of length-prefixed chunks
	static
	{
		String[] table = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u0006';
		int pos = -1;
		int seed = 83;
		boolean secondBlock = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
		while(true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int k = 0; k < chars.length; k++)
			{
				int key;
				switch(k % 7)
				{
					case 0: key = 10; break;
					case 1: key = 93; break;
					case 2: key = 29; break;
					case 3: key = 121; break;
					case 4: key = 80; break;
					case 5: key = 85; break;
					default: key = 51; break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if(secondBlock) {break;}
			secondBlock = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			pos = -1;
			seed = 105;
		}
		TEXT = table;
	}
	
	public SyntheticTraceWorker2()
	{
		try
		{
			workerGroup = TEXT[5];
			workerName = TEXT[1];
			workerDescription = TEXT[18];
			isGenerator = true;
			isFilter = false;
			isViewer = false;
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	@Override
	public String uniqueID() {return TEXT[7];} //MUST BE UNIQUE AMONG ALL WORKERS in all libraries
	//========== listen to GUI changes, propagate latest info ===========================
	@Override
	public void actionPerformed(ActionEvent ae) {try {updateParameters(true); } catch(Exception e) {ExceptionMonitor.add(e);} } //GUI->params, params->broadcast
	@Override
	public void getParametersFromWidget() {try {updateParameters(false); } catch(Exception e) {ExceptionMonitor.add(e);} } //GUI->params, params NOT broadcasted
	public void updateParameters(boolean bpropagate)
	// accepts parameters from GUI widget, enforce allowed ranges
	// caller of this method might not wish to propagate
	{
		try
		{
			if(_editorW == null) {return;} //no editor widget yet, nothing to read
			params.double_put(TEXT[15], Tools_Widget.extractDouble(_offsetTF,  50, -9000, 9000));
			params.double_put(TEXT[14], Tools_Widget.extractDouble(_velocityTF, 2500, 600, 9000));
			params.double_put(TEXT[16], Tools_Widget.extractDouble(_maxVelocityTF, 6000, 1000, 25000));
			if(bpropagate){broadcast(this, TEXT[6]);} //params->broadcast
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	@Override
	public boolean hasEditorWidget() {return true;}
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(_editorW == null)
			{
				_editorW = LinearLayoutWidget.vert(3, null);
				
				final double _vv =  params.double_get(TEXT[14], 2400), _maxv =  params.double_get(TEXT[16], 6000),_xoff =  params.double_get(TEXT[15], 0);
				_offsetTF = new JTextField(Double.toString(_xoff));
				_velocityTF = new JTextField(Double.toString(_vv));
				_maxVelocityTF = new JTextField(Double.toString(_maxv));
				_offsetTF.addActionListener(this);
				_velocityTF.addActionListener(this);
				_maxVelocityTF.addActionListener(this);
				GridLayoutWidget grid = _editorW.createGridLayoutWidget(3,TEXT[9],0);
				int iitf=0;
				grid.addSimple(iitf++, new JLabel(TEXT[13]), _offsetTF);
				grid.addSimple(iitf++, new JLabel(TEXT[14]), _velocityTF);
				grid.addSimple(iitf++, new JLabel(TEXT[16]), _maxVelocityTF);
				_editorW.addStretch(10);
				
				getParametersFromWidget();
			}//-- create panel using _editorW, only do this once
			return _editorW;

		} catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void work(Ensemble ens) throws Exception
	// fills every trace of the ensemble with a synthetic wavelet response
	{
		final String sarr[] = SyntheticWorker.getStringTable();
		try
		{
			_ens = ens;
			if(1>ens.traceCount()) {return; }
			
			updateParameters(false);

			final double _vv =  params.double_get(TEXT[17], 2400), _maxv =  params.double_get(TEXT[4], 6000),
				_xoff =  params.double_get(TEXT[2], 0);

			final double _C_ = Math.sqrt(_maxv*_maxv - _vv*_vv) / ( _maxv*_vv);
			final int iheaderName = ens.dictionary().getEntryIndex(TEXT[12], TEXT[15]),
				iheaderMute = ens.dictionary().getEntryIndex(TEXT[3], TEXT[15]),
				iheaderTime = ens.dictionary().getEntryIndex(TEXT[10], TEXT[0]);
					
			float _t0, _t1; //various use
			final float sampleInterval = 4.0f;
			final int nsamp = 400;
			final float _arr[]  = new float [nsamp];
			for( int _tracei = 0 ; _tracei<ens.traceCount(); ++_tracei)
			{
				final EnsembleTrace TRACE = ens.trace(_tracei); //modify this
				final double _s1a =  TRACE.header().getDouble(iheaderName), _g9i =  TRACE.header().getDouble(iheaderMute),
				_s1a0 = TRACE.header().getDouble(iheaderTime),  _s1 = Math.max(1,_s1a-_xoff),  _g9 = Math.max(1,_g9i-_xoff),
				_s9 = _C_ * _s1, _s1a9 = _C_ * _g9, _sshot = _s1a0 / _vv, _ssweep = _s1a0 / _maxv + _s9 + _s1a9;
					
					if(sarr!=null) {}
					else break;
					
				int poffsetix = 0;
				while(poffsetix  < nsamp) // damped cosine pulse centred on each arrival time
				{
					_t0 = _arr[poffsetix] = 0;
					_t0 = (float) Math.abs(_sshot -  poffsetix*0.001*sampleInterval);
					_t1 = (float) (Math.cos( _t0 /0.007f ) * Math.exp( 0 - _t0/0.012f ));
					_arr[poffsetix]+= 3*_t1;
					if(_ssweep<_sshot) //second arrival only when it comes earlier
					{
							_t0 = (float) Math.abs(_ssweep -  poffsetix*0.001*sampleInterval);
							_t1 = (float) (Math.cos( _t0 /0.007f ) * Math.exp( 0 - _t0/0.012f ));
							_arr[poffsetix]+= 3*_t1;
					}
					++poffsetix; if(sarr!=null) {}
					else break;
				}

				TRACE.data().insertArray(_arr, nsamp);
				TRACE.data().setFirstSampleCoord(0);
				TRACE.data().setSampleInterval(sampleInterval);
			}
		} catch(Exception e) { ExceptionMonitor.add(e); workOk = false; workMessage =  e.getMessage(); }
	}


	public int outputCount() {return 1;}

	public boolean outputValid(int index) throws Exception {
		try {
			if(0 != index ) {return false;}
			return null != _ens;
		} catch(Exception e) { throw passThrough(e);}	}

	public String outputName(int index) throws Exception {
		try {
			if(index==0) {return TEXT[8];} 
		} catch(Exception e) { throw passThrough(e);}
		return TEXT[11];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if(index==0) {return _ens;}
		} catch(Exception e) { throw passThrough(e);}
		return null;
	}

	public void reloadEditorWidgetFromParams() {}

	private static Exception passThrough(Exception e) {return e;}

}
