package com.SoldeBex.Data.Model;

import java.util.LinkedHashMap;

/**
 * A vertical section of a 3-D model between two surface points: points at even distances along the line, each with
 * the values of named model parameters
 */
public class Model3D_Profile {

	/** Parameter holding the horizontal velocity at each point */
	public static final String VELOCITY_HORIZONTAL = "VelocityHorizontal";
	/** Parameter holding the vertical velocity at each point */
	public static final String VELOCITY_VERTICAL = "VelocityVertical";

	protected double startX, startY, endX, endY;
	protected int pointCount = 0;
	protected final LinkedHashMap<String, double[]> parameters = new LinkedHashMap<String, double[]>();

	public Model3D_Profile() {
	}

	/**
	 * Place the profile between two surface points, with a number of points along it; the parameters are cleared
	 */
	public void setLine(double x1, double y1, double x2, double y2, int count) {
		startX = x1;
		startY = y1;
		endX = x2;
		endY = y2;
		// At least two points, so the line always has at least one stretch between its ends; a
		// count of 0 or 1 becomes 2.
		pointCount = Math.max(2, count);
		// Existing arrays are sized to the previous point count, so they are dropped rather than
		// reused.
		parameters.clear();
	}

	/** Horizontal distance between the ends */
	public double offset() {
		return Math.hypot(endX - startX, endY - startY);
	}

	public int pointCount() {
		return pointCount;
	}

	public void setParam(String name, int index, double value) {
		double[] values = parameters.get(name);
		if(values == null) {
			// Created on first set and sized to the point count at that time; index must lie in 0
			// to pointCount - 1.
			values = new double[pointCount];
			parameters.put(name, values);
		}
		values[index] = value;
	}

	/** Value of a parameter at a point, 0 when the parameter is not set */
	public double param(String name, int index) {
		double[] values = parameters.get(name);
		// An unset parameter reads as 0 at any index; a set one throws for an index out of range.
		return values == null ? 0.0 : values[index];
	}
}
