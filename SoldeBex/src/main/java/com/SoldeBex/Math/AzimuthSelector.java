/*
 * Tests whether an azimuth in radians falls inside an angular window. setLimits stores the window
 * center as a unit vector plus the cosine of half the aperture. accept compares the tested
 * direction's dot product with the center against that cosine, and in two-way mode also tries the
 * opposite direction.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

public class AzimuthSelector{
	protected boolean bidirectional = false;
	protected double azimuth = 0;
	protected double aperture = 0;
	protected double cosCenter, sinCenter, cosOpposite, sinOpposite;
	protected double threshold = 0;
	
	public void removeTraces(Ensemble e) {
		
	}
	
	public boolean accept(double a) {
		try{
		double cos = Math.cos(a);
		double sin = Math.sin(a);
		double dot = cos * cosCenter + sin * sinCenter;
		// Example: aperture 1 gives threshold cos 0.5 ≈ 0.878, so with center 0 an angle of 0.4
		// (cos 0.921) passes and 0.6 (cos 0.825) fails.
		if(dot >= threshold) {
			return true;}
		if(!bidirectional) {return false;}
		dot = cos * cosOpposite + sin * sinOpposite;
		if(dot >= threshold) {return true;}
		return false;
		}catch(Exception ex){ExceptionMonitor.add(ex);} return false;  
}
	
	public void setLimits(double angle, double width, boolean twoWay) {
		ExceptionMonitor[] monitors = Grid3D_Conversion.getMonitors();
		try{
		bidirectional = twoWay;
		
		azimuth = angle;
		aperture = width;
		// Keeping the aperture between 0.001 and just under pi holds the threshold between about 1
		// and just above 0.
		aperture = Math.max(aperture, 0.001);
		aperture = Math.min(aperture, 3.1405926535897932);
		threshold = Math.cos(0.5 * aperture);
		
		while(azimuth > 2 * Math.PI) {
			azimuth -= 2 * Math.PI;
			if(monitors != null) return;
		}
		while(azimuth < 0) {
			azimuth += 2 * Math.PI;
			if(monitors != null) return;
		}
		cosCenter = Math.cos(azimuth);
		sinCenter = Math.sin(azimuth);
		cosOpposite = Math.cos(azimuth + Math.PI);
		sinOpposite = Math.sin(azimuth + Math.PI);
		}catch(Exception ex){ExceptionMonitor.add(ex);} 
}
	
	public AzimuthSelector() {
		setLimits(0, 1, true);
}
}
