package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * This class is used to hold an edge object that lies between two vertices, along with
 * the tests between a candidate point and the edge.
 */

public class Edge {
   ////////////////////////////////////////////////////////////////////////////////////////
   //   ATTRIBUTES
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * The starting vertex.
*/

   public Vertex start;
   /**
    * The terminal vertex.
*/

   public Vertex end;
   /**
    * The X magnitude of the edge.
*/

   public double dx;
   /**
    * The Y magnitude of the edge.
*/

   public double dy;
   /**
    * The total length of the edge.
*/

   public double length;
   /**
    * A flag indicating whether or not the edge primarily goes left-right or top-bottom.
*/

   public boolean horizontal;
   /**
    * The tolerance of the edge, at least 0.0001.
*/

   public double tolerance;
   /**
    * A flag indicating whether the start vertex lies ahead on, and near, the comparison line.
*/

   public boolean startNear;
   /**
    * A flag indicating whether the end vertex lies ahead on, and near, the comparison line.
*/

   public boolean endNear;
   /**
    * A flag indicating whether both vertices lie near the comparison line.
*/

   public boolean between;
   /**
    * A flag indicating whether the comparison line crosses the edge ahead of the
    * candidate point.
*/

   public boolean leftSide;

   ////////////////////////////////////////////////////////////////////////////////////////
   //   CONSTRUCTOR
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Constructs a new edge between two provided vertices.
    *
    * @param startPoint The initial point for the edge.
    * @param endPoint   The terminal point for the edge.
    * @param tol        The tolerance of the edge.
*/

   public Edge(Vertex startPoint, Vertex endPoint, double tol) {
      tolerance = Math.max(0.0001, tol);
      start = startPoint;
      end = endPoint;

      dx = end.x - start.x;
      dy = end.y - start.y;
      length = Math.sqrt(dx * dx + dy * dy);

      horizontal = Math.abs(dy) < Math.abs(dx);

      if (RefractionHelper.instance() != null) {
         Vertex.setGuard(Vertex.getGuard() + 1);
      }
   }


   ////////////////////////////////////////////////////////////////////////////////////////
   //   UTILITIES
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Nulls out the attributes of the edge to ensure that they can be
    * garbage collected at the end of triangulation.
*/

   public void detach() {
      start = null;
      end = null;
   }

   /**
    * Resolves a basic topology between the candidate point and this edge.
    *
    * @param px   x-coordinate of the candidate point
    * @param py   y-coordinate of the candidate point
    * @param dirX x-component of the direction of the comparison line
    * @param dirY y-component of the direction of the comparison line
*/

   public void classify(double px, double py, double dirX, double dirY) throws Exception {
      try {

         leftSide = false;

         startNear = false;
         endNear = false;
         between = false;

         start.project(px, py, dirX, dirY);
         end.project(px, py, dirX, dirY);

         startNear = start.projection > 0.0 && start.projDistance < 0.01 * tolerance;
         endNear = end.projection > 0.0 && end.projDistance < 0.01 * tolerance;
         between = startNear && endNear;

         double denominator = dirY * dx - dirX * dy;
         if (Math.abs(denominator) < 1e-07) {
            return;
         }
         double V = (dirY * (px - start.x) - dirX * (py - start.y)) / denominator;
         if (V <= 0.0 || V >= 1.0) {
            return;
         }
         double W = Math.abs(dirX) > 0.01 ? (start.x - px + V * dx) / dirX : (start.y - py + V * dy) / dirY;
         leftSide = W > 0.0;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   /**
    * Checks to determine if the point lies on the limits of the edge.  This
    * is used to resolve corner intersections.
    *
    * @param px x-coordinate of the candidate point
    * @param py y-coordinate of the candidate point
    *
    * @return true if the point lies on the limits of the edge, otherwise false
*/

   public boolean touches(double px, double py) throws Exception {
      try {

         double t = (dx * (px - start.x) + dy * (py - start.y)) / (length * length);
         if (t < 0.0 || t > 1.0) {
            return false;
         }
         double cx = start.x + t * (end.x - start.x);
         double cy = start.y + t * (end.y - start.y);
         double dx = cx - px;
         double dy = cy - py;
         double distance = Math.sqrt(dx * dx + dy * dy + 1e-40);
         return distance < 0.05 * tolerance;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }
}
