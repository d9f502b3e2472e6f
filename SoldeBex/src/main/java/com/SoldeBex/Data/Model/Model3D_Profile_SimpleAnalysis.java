package com.SoldeBex.Data.Model;

/**
 * Travel time along a profile between a point below its start and a point below its end, through a medium of
 * elliptical anisotropy (horizontal and vertical velocity at each profile point)
 */
public class Model3D_Profile_SimpleAnalysis {

	protected double minTime = 0.0;

	public Model3D_Profile_SimpleAnalysis() {
	}

	/** Travel time found by the last forward method, in the time unit of the velocities */
	public double minTime() {
		return minTime;
	}

	protected static double velocity(Model3D_Profile profile, int index, double cos2, double sin2) {
		double vh = profile.param(Model3D_Profile.VELOCITY_HORIZONTAL, index);
		double vv = profile.param(Model3D_Profile.VELOCITY_VERTICAL, index);
		// Elliptical velocity along a ray with squared cosine cos2 from horizontal: a level ray
		// (cos2 = 1) gives vh, a vertical one gives vv. Unset velocities give 0, which makes the
		// times infinite.
		return Math.sqrt(cos2 * vh * vh + sin2 * vv * vv);
	}

	/**
	 * Straight ray from depth1 below the start to depth2 below the end: the time of each stretch between two profile
	 * points at the velocities of those points
	 */
	public void forward_method1(Model3D_Profile profile, double depth1, double depth2) {
		double offset = profile.offset();
		// Dip of the straight ray. For example, offset 100 with depths 0 and 100 gives 45 degrees,
		// so cos2 = 0.5.
		double alpha = Math.atan2(depth2 - depth1, offset);
		double cos2 = Math.cos(alpha) * Math.cos(alpha);
		double sin2 = 1.0 - cos2;
		double length = Math.hypot(offset, depth2 - depth1);
		int stretches = profile.pointCount() - 1;
		double time = 0.0;
		for(int i = 0; i < stretches; i++) {
			double v = 0.5 * (velocity(profile, i, cos2, sin2) + velocity(profile, i + 1, cos2, sin2));
			// Every stretch covers the same share of the ray. With 3 points and length 100 there
			// are 2 stretches of 50, each at the mean of its two end velocities.
			time += (length / stretches) / v;
		}
		minTime = time;
	}

	/**
	 * Straight ray from depth1 below the start to depth2 below the end, at the mean velocities of the profile
	 */
	public void forward_method2(Model3D_Profile profile, double depth1, double depth2) {
		double offset = profile.offset();
		double alpha = Math.atan2(depth2 - depth1, offset);
		double cos2 = Math.cos(alpha) * Math.cos(alpha);
		double sin2 = 1.0 - cos2;
		double sum = 0.0;
		for(int i = 0; i < profile.pointCount(); i++) {sum += velocity(profile, i, cos2, sin2);}
		// One time for the whole ray, at the mean of the velocities at all points.
		minTime = Math.hypot(offset, depth2 - depth1) / (sum / profile.pointCount());
	}
}
