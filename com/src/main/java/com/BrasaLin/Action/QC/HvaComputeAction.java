/*
 * Computes semblance for each ensemble of a seismic line and, depending on two switches, stores
 * per-ensemble semblance profiles and fills a velocity grid sampled at per-ensemble reference
 * times. execute loads each ensemble into one reused Ensemble, prepares and aligns it through the
 * shared RefractionHelper, runs the worker on a clone, then accumulates the result and computes
 * semblance from it. gather and worker must be set before execute runs, and so must referenceTimes
 * when hvaEnabled is true. After the loop the profile is refreshed and Messenger messages are
 * broadcast so listeners pick up the new results.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.SemblanceStack;
import com.BrasaLin.Stack.StackAccumulator;

public class HvaComputeAction extends ActionBase {

    // Fields.
    public StackAccumulator accumulator = new StackAccumulator(); // Stack accumulator.
    /**
     * Built over the same accumulator instance, so each accumulate call feeds the compute call
     * that follows it.
     */
    public SemblanceStack semblance = new SemblanceStack(accumulator);
    public SeismicLine gather;
    public EnsembleWorker_Sequence worker;
    public boolean profileEnabled = true;
    public boolean hvaEnabled = false;
    public float[][] getVelocityGrid() { return velocityGrid; }
    /**
     * One row per ensemble and one column per semblance velocity; it is allocated only by execute
     * with hvaEnabled, so it is null before that.
     */
    protected float[][] velocityGrid;
    /**
     * Read by ensemble index, so when hvaEnabled it needs at least getEnsembleCount() entries.
     */
    public double[] referenceTimes; // Reference times.
	
    public HvaComputeAction(){
    	// Set the action properties.
		super();
        int[] guard = getGuard();
        showProgress = true;
        title = defaultName;
        cancelable = false;
        flags = 512;
        if (guard == null) {
            RefractionHelper.log("");
        }
    }

    @Override
    protected void prepare() {

    }
    
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
      int[] guard = getGuard();
			try {
			    RefractionHelper helper = RefractionHelper.getInstance();
				Ensemble ensemble = new Ensemble();
				// Prepare the semblance stack.
				try {
					// The velocity count is read after initialize, so the grid width matches the
					// stack just sized.
					this.semblance.initialize(this.gather.getEnsembleCount(), this.gather.getProfile());
					if (hvaEnabled) {
					    this.velocityGrid = new float[this.gather.getEnsembleCount()][this.semblance.getVelocityCount()];
					}
				}
				catch (Exception ex) {
					throw HvaComputeAction.propagate(ex);
				}
				// Loop over the ensembles.
				int index = 0;
				while (true) {
					if (index >= this.gather.getEnsembleCount()) {
						break;
					}
					// Load the ensemble.
					ensemble.clearTraces(false);
					this.gather.loadEnsemble(index, ensemble);
					helper.prepareEnsemble(ensemble, true, true);
					helper.alignEnsemble(ensemble);
					// Run the worker on a copy.
					Ensemble copy = ensemble.clone();
					Ensemble processed = this.worker.work(copy);
					try {
						// Stack the traces.
						this.accumulator.accumulate(processed, true);
						this.semblance.compute(80, 8);
						if (guard == null) {
							break;
						}
						if (profileEnabled){
						    try {
							this.semblance.storeProfile(index, this.gather.getProfile());
						    }
						    catch (Exception ex) {
							throw HvaComputeAction.propagate(ex);
						    }
                        }	
						if (hvaEnabled) {
						    try {
            		            // Fills this ensemble's row with one semblance value per velocity,
            		            // taken at referenceTimes[index].
            		            this.semblance.extractAtTime(referenceTimes[index], this.velocityGrid[index]);
            		         }
                            catch (Exception ex) {
                                throw HvaComputeAction.propagate(ex);
                            }
						} 
					}
					catch (Exception ex) {
						throw HvaComputeAction.propagate(ex);
					}
					// Increment progress monitor.
					double scaled = 100.0 * index;
					double percent = scaled / this.gather.getEnsembleCount();
					progressMonitor.setPercentDone(percent);
					// Next ensemble.
					index = index + 1;
					if (guard == null) {
						break;
					}
				}
				// The refresh and the broadcasts run once, after all ensembles are stacked.
				try {
				    if (profileEnabled) {
				        this.gather.getProfile().refresh();
				    }   
				}
				catch (Exception ex) {
					throw HvaComputeAction.propagate(ex);
				}
				try {
				    if (profileEnabled) {
				        Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, null, null);
				    }
				}
				catch (Exception ex) {
					throw HvaComputeAction.propagate(ex);
				}
				try {
				    if (hvaEnabled) {
				        // Publishes the grid and both axes on the gather before broadcasting, so
				        // listeners that receive this action as sender can read them.
				        this.gather.velocityGrid = this.velocityGrid;
				        this.gather.velocityAxis = this.semblance.getVelocityAxis();
				        this.gather.timeAxis = this.semblance.getTimeAxis();
				        Messenger.broadcast(Messenger.Message.HvaComputed, this, null);
				    } 
				}
				catch (Exception ex) {
					throw HvaComputeAction.propagate(ex);
				}
			}
			catch (Exception failure) {
				ExceptionMonitor.add(failure);
				this.errorMessage = failure.getMessage();
				this.failed = true;
				return false;
			}
			return true;
		}
     
    public static void setGuard(int[] g) {
        guard = g;
    }
    
    public static int[] getGuard() {
    return guard;
}
    /**
     * Read by both actions through getGuard; the static initializer sets it to an int[4] when it
     * is null.
     */
    private static int[] guard;
    /**
     * Returns its argument unchanged, so throw propagate(ex) rethrows the same exception.
     */
    private static Exception propagate(Exception exception) {
        return exception;
    }
    private static final String defaultName;
    
    static {
        // Builds defaultName by XORing each char with key ^ mask, where mask cycles over seven
        // values by index mod 7; for index 9, 9 % 7 = 2 gives mask 93, and 9 ^ 93 = 84.
        if (getGuard() == null) {
            setGuard(new int[4]);
        }
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 9;
        l0: while (true) {
            if (length <= index) break l0;
            char current = chars[index];
            int mask;
            switch (index % 7) {
                case 0: 
                    mask = 76;
                    break;
                case 1: 
                    mask = 100;
                    break;
                case 2: 
                    mask = 93;
                    break;
                case 3: 
                    mask = 21;
                    break;
                case 4: 
                    mask = 11;
                    break;
                case 5: 
                    mask = 31;
                    break;
                default: 
                    mask = 78;
            }
            chars[index] = (char) (current ^ (key ^ mask));
            index = index + 1;
        }
        // Final string.
        defaultName = new String(chars).intern();
    }

}
