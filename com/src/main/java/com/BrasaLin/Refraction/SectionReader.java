/*
 * Walks a trace table in sections and hands each batch of traces to the project loader. open must
 * run first: it takes the receiver and shot tables and their indexes from the project and rewinds
 * rowOffset to 0. Each readSection call refills the one reused ensemble from rowOffset, passes it
 * to loadSection with the caller's first/last flags and advances rowOffset, returning false once
 * every row is read. Errors are recorded in ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

public class SectionReader {

	Ensemble ensemble = new Ensemble();
	
	protected TraceTable_Huge traceTable;
	
	/**
	 * Row of the next trace to read; advanced by the number of traces actually loaded, not by the
	 * requested section length.
	 */
	protected long rowOffset = 0;
	
	protected Table_Abstract shotTable;
	public Table_Abstract getShotTable() { return this.shotTable; }
	
	protected HashMap_Integer shotIndex;
	public HashMap_Integer getShotIndex() { return this.shotIndex; }
	
	protected Table_Abstract receiverTable;
	public Table_Abstract getReceiverTable() { return this.receiverTable; }
	
	protected HashMap_Integer receiverIndex;
	public HashMap_Integer getReceiverIndex() { return this.receiverIndex; }
	
	public TraceTable_Huge traceTable() { return this.traceTable; }

	public SectionReader(TraceTable_Huge traceTable) {
		this.traceTable = traceTable;
	}
	
	public void open() throws Exception {
		try {
			this.ensemble = new Ensemble();
			this.receiverTable = RefractionHelper.getProject().receiverTable();
			this.receiverIndex = RefractionHelper.getProject().receiverIndex();
			this.shotTable = RefractionHelper.getProject().shotTable();
			this.shotIndex = RefractionHelper.getProject().shotIndex();
			this.rowOffset = 0;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public double getProgress() {
		// The +1 avoids dividing by zero on an empty table and keeps the result below 100, e.g.
		// 1000 of 1000 rows read gives 100000/1001, about 99.9.
		return 100.0 * this.rowOffset / (1+this.traceTable.rowCount());
	}
	
	public boolean readSection(boolean first_load, boolean last_load) throws Exception {
		try {
			
			if(this.rowOffset >= this.traceTable.rowCount()) return false;

			int section_length = this.traceTable.sectionRowCount();
		
			// The ensemble is reused across sections, so old traces are removed before the next
			// batch is added.
			this.ensemble.clearTraces(false);
			this.traceTable.populateEnsemble(this.ensemble, this.rowOffset, section_length);

			RefractionHelper.getProject().loadSection(this.ensemble, first_load, last_load);
			
			this.rowOffset += this.ensemble.traceCount();
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * The same object is refilled by the next readSection call.
	 */
	public Ensemble getEnsemble() {
		return this.ensemble;
	}
	
}
