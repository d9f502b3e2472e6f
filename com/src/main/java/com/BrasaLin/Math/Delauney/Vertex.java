package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * This class is used within the triangulation to hold a point with a value and a
 * weight, along with the result of its projection onto a line.
 */

public class Vertex {
   ////////////////////////////////////////////////////////////////////////////////////////
   //   ATTRIBUTES
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * X-position of the vertex.
*/

   public double x;
   /**
    * Y-position of the vertex.
*/

   public double y;
   /**
    * Z-position of the vertex, the interpolated value.
*/

   public double z;
   /**
    * The weight of the vertex, how many data points have contributed to it.
*/

   public double weight;
   /**
    * The distance along the projection line from its base point to the projected vertex.
*/

   public double projection;
   /**
    * The x-coordinate of the vertex projected onto the projection line.
*/

   public double projX;
   /**
    * The y-coordinate of the vertex projected onto the projection line.
*/

   public double projY;
   /**
    * The distance from the vertex to its projected position.
*/

   public double projDistance;
   private static int guard;

   ////////////////////////////////////////////////////////////////////////////////////////
   //   CONSTRUCTOR
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Constructor for a vertex with a weight of 1.
    *
    * @param nx  x-position of the vertex.
    * @param ny  y-position of the vertex.
    * @param nz  z-position of the vertex, the interpolated value.
*/

   public Vertex(double nx, double ny, double nz) {
      x = nx;
      y = ny;
      z = nz;
      weight = 1.0;
   }

   /**
    * Creates a duplicate of the position and value of this vertex.
    *
    * @return A new vertex with the same x, y and z and a weight of 1.
*/

   @Override
   public Vertex clone() {
      return new Vertex(x, y, z);
   }

   ////////////////////////////////////////////////////////////////////////////////////////
   //   UTILITIES
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Determines if the supplied point lies with in the radius of
    * this one.
    *
    * @param px     x-coordinate of the candidate point
    * @param py     y-coordinate of the candidate point
    * @param radius the radius from this point to search for a match.
    *
    * @return true if the point lies within the radius of this vertex
*/

   public boolean isWithin(double px, double py, double radius) {
      double dx = px - x;
      double dy = py - y;
      double distance = Math.sqrt(1e-80 + dx * dx + dy * dy);
      return distance < radius;
   }

   /**
    * Adds a sample point to this vertex, the point is averaged in with the
    * current values along with updating the weight.
    *
    * @param px x-coordinate of the point to be added.
    * @param py y-coordinate of the point to be added.
    * @param pz Z value of the point to be added.
*/

   public void addSample(double px, double py, double pz) {
      x = (weight * x + px) / (weight + 1.0);
      y = (weight * y + py) / (weight + 1.0);
      z = (weight * z + pz) / (weight + 1.0);
      ++weight;
   }

   /**
    * Projects this vertex onto the line through the given point along the given
    * direction and records the projected position and its distance from the vertex.
    *
    * @param px x-coordinate of the base point of the line.
    * @param py y-coordinate of the base point of the line.
    * @param dx normalized x-component of the vector to which the vertex shall be projected.
    * @param dy normalized y-component of the vector to which the vertex shall be projected.
*/

   public void project(double px, double py, double dx, double dy) throws Exception {
      try {
         projection = (x - px) * dx + (y - py) * dy;
         projX = px + projection * dx;
         projY = py + projection * dy;
         dx = projX - x;
         dy = projY - y;
         projDistance = Math.sqrt(1e-60 + dx * dx + dy * dy);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   public static void setGuard(int value) {
      guard = value;
   }

   public static int getGuard() {
      return guard;
   }

   public static int checkGuard() {
      return getGuard() == 0 ? 99 : 0;
   }

   static {
      if (checkGuard() != 0) {
         setGuard(5);
      }
   }
}
