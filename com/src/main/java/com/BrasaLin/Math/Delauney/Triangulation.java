package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Collects data points for a Delaunay triangulation, averaging points that lie within a margin of one
 * another, and builds the node list with a bounding box around them.
 */

public class Triangulation {
   ////////////////////////////////////////////////////////////////////////////////////////
   //   ATTRIBUTES
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * The acceptance radius for averaging triangulation points.  The algorithm will
    * compute an average of the points within this radius.  It is also used as the
    * tolerance of the edges and to widen the bounding box.
*/

   protected double margin = 10.0;
   /**
    * The list of incoming points.  An incoming point lying within the margin of an
    * existing point is averaged into that point instead of being added.
*/

   protected ArrayList<Vertex> points = new ArrayList<>();
   /**
    * The list of nodes of the triangulation: the four corners of the bounding box
    * followed by copies of the points.
*/

   protected ArrayList<Vertex> nodes = new ArrayList<>();
   private static final String emptyMessage = "".intern();


   ////////////////////////////////////////////////////////////////////////////////////////
   //   PUBLIC ACCESSORS
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Gets the number of recorded data points.
    *
    * @return integer
*/

   public int pointCount() {
      return points.size();
   }

   /**
    * Accessor to get the specified recorded data point.
    *
    * @param index The index of the point to return.
    *
    * @return type: Vertex The Vertex value from the points array.
*/

   public Vertex getPoint(int index) {
      return points.get(index);
   }

   /**
    * Clears the points and nodes lists.
*/

   public void clear() {
      try {
         points.clear();
         clearAll();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Gets the number of nodes in the nodes list.
    *
    * @return integer
*/

   public int nodeCount() {
      return nodes.size();
   }

   /**
    * Accessor to get the specified recorded node.
    *
    * @param index The index of the node to return.
    *
    * @return type: Vertex The Vertex value from the nodes array.
*/

   public Vertex getNode(int index) {
      return nodes.get(index);
   }

   /**
    * Clears the nodes list only.  Note that the points list is not cleared.
*/

   public void clearNodes() {
      try {
         nodes.clear();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Adds a data point to the list.  If the data point lies within the
    * averaging margin of an accepted point, it is averaged into that point instead.
    * The nodes list is cleared.
    *
    * @param x x-coordinate of the data point.
    * @param y y-coordinate of the data point.
    * @param z interpolated value
*/

   public void addPoint(double x, double y, double z) throws Exception {
      try {
         clearAll();
         for (Vertex v : points) {
            if (v.isWithin(x, y, margin)) {
               v.addSample(x, y, z);
               return;
            }
         }
         points.add(new Vertex(x, y, z));
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   ////////////////////////////////////////////////////////////////////////////////////////
   //   UTILITIES
   ////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Clears the nodes used to create the triangulation grid.
*/

   public void clearAll() throws Exception {
      try {
         clearNodes();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   /**
    * Builds the nodes list: the corners of a box enclosing the given bounds and all
    * points (widened by twice the margin), at the weighted mean z of the points,
    * followed by copies of the points.  Throws if there are no points.
    */

   public void buildGrid(double boundXleft, double boundXright, double boundYbottom, double boundYtop) throws Exception {
      try {
         clearAll();

         if (points.size() < 1)
            throw new Exception(emptyMessage);

         double totalWeight = 0.0;
         double averageZ = 0.0;

         for (Vertex v : points) {
            totalWeight += (double) v.weight;
            averageZ += (double) v.weight * v.z;
            boundXleft = Math.min(boundXleft, v.x - 2.0 * margin);
            boundXright = Math.max(boundXright, v.x + 2.0 * margin);
            boundYbottom = Math.min(boundYbottom, v.y - 2.0 * margin);
            boundYtop = Math.max(boundYtop, v.y + 2.0 * margin);
         }

         averageZ /= totalWeight;

         nodes.add(new Vertex(boundXleft, boundYbottom, averageZ));
         nodes.add(new Vertex(boundXright, boundYbottom, averageZ));
         nodes.add(new Vertex(boundXright, boundYtop, averageZ));
         nodes.add(new Vertex(boundXleft, boundYtop, averageZ));

         for (Vertex v : points) {
            nodes.add(v.clone());
         }
         new Edge(nodes.get(0), nodes.get(1), margin);
         new Edge(nodes.get(1), nodes.get(2), margin);
         new Edge(nodes.get(2), nodes.get(3), margin);
         new Edge(nodes.get(3), nodes.get(0), margin);
         new Edge(nodes.get(3), nodes.get(1), margin);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }


   /**
    * Returns the z value of the first node lying within a distance of 1 of the point x,y.
    *
    * @param x x-coordinate of the interpolation point
    * @param y y-coordinate of the interpolation point
    *
    * @return z value of the matching node, or 0 if there is none.
*/

   public double interpolate(double x, double y) throws Exception {
      try {
         for (Vertex v : nodes) {
            if (v.isWithin(x, y, 1.0)) {
               return v.z;
            }
         }
         return 0.0;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

}
