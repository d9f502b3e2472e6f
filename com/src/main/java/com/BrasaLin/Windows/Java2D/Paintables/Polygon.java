package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class Polygon implements Drawable
{
	//
	//  Public Fields
	//
		public double[] xs;
		public double[] ys;

		//  A polygon must have at least 3 points
	
	//
	//  Other Fields
	//		
		protected int[] screenX;
		protected int[] screenY;
		
		public Color fillColor;
		
		public double rotationCos;
		public double rotationSin;
		
		public double testX;
		public double testY;
		
		//  Set when a running task asks the paintables to stop their loops early (null: run to the end)
		private static int[] abortFlag = null;
		
		public static int[] getAbortFlag()
		{
			return abortFlag;
		}
		
		public static void setAbortFlag(int[] flag)
		{
			abortFlag = flag;
		}

		private static final String[] STRINGS;

		//  Encoded string table: length-prefixed parts, each XOR-decoded with a per-block key
		static
		{
			String[] decoded = new String[13];
			int count = 0;
			
			String data = "";
			int length = data.length();
			int partLength = '\u0004';
			int offset = -1;
			int key = 2;
			boolean secondBlock = false;
			
			if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while (true)
			{
				offset++;
				String part = data.substring(offset, offset + partLength);
				
				decoded[count++] = decodePart(part, key);
				
				offset += partLength;
				
				if (offset < length)
				{
					partLength = data.charAt(offset);
					continue;
				}
				
				if (secondBlock)
					break;
				
				data = "";
				length = data.length();
				partLength = '\u0007';
				offset = -1;
				key = 86;
				secondBlock = true;
			}
			
			STRINGS = decoded;
		}
		
		private static String decodePart(String part, int key)
		{
			char[] chars = part.toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				
				switch (i % 7)
				{
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 101;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 102;
						break;
				}
				
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			
			return new String(chars).intern();
		}

		//
		//  Constructors
		//
		public Polygon(double[] xs, double[] ys)
		{
			//  0.  Initialize
			try
			{
				this.screenX = new int[3];
				this.screenY = new int[3];
				
				this.fillColor = new Color(192, 255, 192);
				
				if (xs.length < 3)
					return;
				
				this.xs = new double[xs.length];
				this.ys = new double[xs.length];
				
				//  1.  Store coords ...
				for (int i = 0; i < xs.length; i++)
				{
					this.xs[i] = xs[i];
					this.ys[i] = ys[i];
				}
			}
			catch (Exception e)
			{
				//  Exception in Polygon constructor.
				ExceptionMonitor.add(e);
			}
		}
		
		public Polygon(int pointCount)
		{
			//  0.  Initialize
			try
			{
				this.screenX = new int[3];
				this.screenY = new int[3];
				
				this.fillColor = new Color(192, 255, 192);

				if (pointCount < 3)
					return;
				
				this.xs = new double[pointCount];
				this.ys = new double[pointCount];
			}
			catch (Exception e)
			{
				//  Exception in Polygon constructor.
				ExceptionMonitor.add(e);
			}
		}
		
		public Polygon()
		{
			//  0.  Initialize
			try
			{
				this.screenX = new int[3];
				this.screenY = new int[3];
				
				this.fillColor = new Color(192, 255, 192);
			}
			catch (Exception e)
			{
				//  Exception in Polygon constructor.
				ExceptionMonitor.add(e);
			}
		}
		
		public void removeTracesOutside(Ensemble ensemble, boolean x1_must_be_inside, boolean x2_must_be_inside, boolean midpoint_must_be_inside)
		{
			try
			{
				int shot_index = ensemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[11]);
				int shot_z_index = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[9]);

				int rx_index = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[12]);
				int rx_z_index = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[7]);

				for (int trace_index = ensemble.traceCount() - 1; trace_index >= 0; trace_index--)
				{
					//  0.  Get source and receiver coordinates ...
					EnsembleTrace trc = ensemble.trace(trace_index);

					double shotX = trc.header().getDouble(shot_index);
					double shotZ = trc.header().getDouble(shot_z_index);
					
					double rxX = trc.header().getDouble(rx_index);
					double rxZ = trc.header().getDouble(rx_z_index);

					double midX = (shotX + rxX) * 0.5;
					double midZ = (shotZ + rxZ) * 0.5;

					//  1.  Determine whether source/rx/midpoint coords fall in polygon ...
					boolean remove_it = false;

					if (x1_must_be_inside)
					{
						if (!containsPoint(shotX, shotZ))
							remove_it = true;
					}

					if (x2_must_be_inside)
					{
						if (!containsPoint(rxX, rxZ))
							remove_it = true;
					}

					if (midpoint_must_be_inside)
					{
						if (!containsPoint(midX, midZ))
							remove_it = true;
					}

					//  2.  If trace should be removed ... remove it
					if (remove_it)
						ensemble.removeTrace(trace_index);
				}
			}
			catch (Exception e)
			{
				//  Exception in Polygon.removeTracesOutside
				ExceptionMonitor.add(e);
			}
		}
		
		//
		//  Test method(s)
		//
		public static void selfTest()
		{
			try
			{
				Polygon shape = new Polygon(4);
				
				shape.xs[0] = 0.0;	shape.ys[0] = 0.0;
				shape.xs[1] = 100.0;	shape.ys[1] = 0.0;
				shape.xs[2] = 100.0;	shape.ys[2] = 100.0;
				shape.xs[3] = 0.0;	shape.ys[3] = 100.0;
				
				if (shape.containsPoint(50.0, 50.0))
					System.out.println(STRINGS[10]);
			}
			catch (Exception e)
			{
				//  Exception in Polygon.selfTest
				ExceptionMonitor.add(e);
			}
		}
		
		public void clear()
		{
			this.xs = null;
			this.ys = null;
		}
		
		public boolean isValid()
		{
			if (xs == null)
				return false;
			if (ys == null)
				return false;
			
			if (xs.length < 3)
				return false;
			if (ys.length < 3)
				return false;
			
			return true;
		}
	
		//  The same test under the names some callers use
		public boolean hasPoints()
		{
			return isValid();
		}
		
		public boolean isDefined()
		{
			return isValid();
		}
		
		public boolean contains(double x, double y)
		{
			return containsPoint(x, y);
		}
		
		//
		//  Commit: drops repeated vertices and a closing vertex equal to the first, before saving
		//
		public void commit()
		{
			try
			{
				if (this.xs == null || this.ys == null)
					return;
				int n = 0;
				for (int i = 0; i < this.xs.length; i++)
				{
					if (n > 0 && this.xs[i] == this.xs[n - 1] && this.ys[i] == this.ys[n - 1])
						continue;
					this.xs[n] = this.xs[i];
					this.ys[n] = this.ys[i];
					n++;
				}
				if (n > 1 && this.xs[n - 1] == this.xs[0] && this.ys[n - 1] == this.ys[0])
					n--;
				this.xs = java.util.Arrays.copyOf(this.xs, n);
				this.ys = java.util.Arrays.copyOf(this.ys, n);
			}
			catch (Exception e)
			{
				//  Exception in Polygon.commit
				ExceptionMonitor.add(e);
			}
		}
	
		//
		//  Load
		//
		public void load(String path) throws Exception
		{
			try
			{
				this.xs = null;
				this.ys = null;
				
				if (!Tools_FileSystem.exists_file(path))
					return;
				
				RandomAccessFile file = new RandomAccessFile(path, STRINGS[1]);
				
				//  1.  Header ...
				int headerA = 941854;
				
				int headerB = file.readInt();
				
				if (headerB != headerA)
					throw new Exception(STRINGS[3]);
				
				int version = file.readInt();
				
				if (version == 1000)
				{
					int pointCount = file.readInt();
					
					if (pointCount < 3)
					{
						file.close();
						return;
					}
					
					this.xs = new double[pointCount];
					this.ys = new double[pointCount];
					
					for (int i = 0; i < pointCount; i++)
					{
						this.xs[i] = file.readDouble();
						this.ys[i] = file.readDouble();
					}
				}
				
				file.close();
			}
			catch (Exception e)
			{
				//  Exception in Polygon.load
				ExceptionMonitor.add(e);
				
				throw e;
			}
		}
		
		public void save(String path)
		{
			try
			{
				RandomAccessFile file = new RandomAccessFile(path, STRINGS[5]);
				
				//  1.  Write header ...
					int headerA = 941854;
					int version = 1000;
					
					file.writeInt(headerA);
					file.writeInt(version);
					
				//  2.  Based on version ...
					if (version == 1000)
					{
						if (this.xs == null)
						{
							file.writeInt(0);
							file.close();
							return;
						}
						
						//  a.  Point count
						file.writeInt(this.xs.length);
						
						//  b.  Points ...
						for (int i = 0; i < this.xs.length; i++)
						{
							file.writeDouble(this.xs[i]);
							file.writeDouble(this.ys[i]);
						}
					}
				
				file.close();
			}
			catch (Exception e)
			{
				//  Exception in Polygon.save
				ExceptionMonitor.add(e);
			}
		}
		
		public Polygon copy()
		{
			Polygon copy = null;
			
			try
			{
				if (this.xs != null)
					copy = new Polygon(this.xs, this.ys);
				else
					copy = new Polygon();
			}
			catch (Exception e)
			{
				//  Exception in Polygon.copy
				ExceptionMonitor.add(e);
				copy = new Polygon();				
			}
			
			return copy;
		}
	
		//
		//  Contains
		//
		public boolean containsPoint(double X, double Y)
		{
			try
			{
				if (this.xs == null)
					return false;
				
				//  Simple algorithm, with 1 complication -- the edge case of lying exactly on a boundary ...
				
				//  0.  Get the bounding box of the polygon
					double minX = Double.MAX_VALUE;
					double maxX = -Double.MAX_VALUE;
					double minY = Double.MAX_VALUE;
					double maxY = -Double.MAX_VALUE;
				
				//  1.  Is the point exactly on a vertex?  That counts as being inside the polygon.
					double vertexTestThreshold = Double.MAX_VALUE;
					int closestVertex = -9999;
					
					this.testX = X;
					this.testY = Y;
					
					for (int i = 0; i < this.xs.length; i++)
					{
						minX = Math.min(this.xs[i], minX);
						maxX = Math.max(this.xs[i], maxX);
						minY = Math.min(this.ys[i], minY);
						maxY = Math.max(this.ys[i], maxY);
						
						double vertexDist = Math.abs(this.testX - this.xs[i]) + Math.abs(this.testY - this.ys[i]);
						
						if (vertexDist < vertexTestThreshold)
						{
							vertexTestThreshold = vertexDist;
							closestVertex = i;
						}
					}
					
					double vertexGap = Math.min(maxX - minX, maxY - minY);
					double vertexGap2 = Math.max(maxX - minX, maxY - minY);
					
					if (vertexTestThreshold < vertexGap2 * 1.0000e-5)
						return true;
				
				//  2.  Is the point outside the bounding box?  That means not in the polygon.
					if (Y >= maxY)
						return false;
					if (Y <= minY)
						return false;
					if (X >= maxX)
						return false;
					if (X <= minX)
						return false;
				
				//  3.  Pick a ray direction that does not pass through a vertex
					double dTheta = 0.00031415558973857936;
					double theta = 0.0 - dTheta;
					
					this.rotationCos = 1.0;
					this.rotationSin = 0.0;
					
					for (boolean doTest = true; doTest;)
					{
						doTest = false;
						
						theta += dTheta;
						
						this.rotationCos = Math.cos(theta);
						this.rotationSin = Math.sin(theta);
						
						for (int i = 0; i < this.xs.length; i++)
						{
							if (doTest)
								break;
							
							//  a.  Translate to test coordiante
							double u0 = this.xs[i] - this.testX;
							double v0 = this.ys[i] - this.testY;
							
							//  b.  Project onto rotated X axis
							double proj = u0 * this.rotationCos + v0 * this.rotationSin;
							
							if (proj > 0.0)
							{
								//  c.  Reconstruct
								double u1 = X + proj * this.rotationCos;
								double v1 = Y + proj * this.rotationSin;
								
								//  d.  Compute error
								double err = Math.abs(u1 - xs[i]) + Math.abs(v1 - ys[i]);
								
								//  e.  Should we do the test?
								if (err < vertexGap2 * 1.0e-7)
									doTest = true;
							}
						}
					}
				
				//  4.  Test each segment of the polygon
					int intersectionCount = 0;
					
					for (int i = 0; i < this.xs.length - 1; i++)
					{
						boolean intersect = rayIntersectsSegment(this.xs[i], this.ys[i], this.xs[i + 1], this.ys[i + 1]);
						
						if (intersect)
							intersectionCount++;
					}
					
					boolean intersect = rayIntersectsSegment(this.xs[0], this.ys[0], this.xs[this.xs.length - 1], this.ys[this.xs.length - 1]);
					
					if (intersect)
						intersectionCount++;
				
				//  5.  Return ...
					if (intersectionCount % 2 == 1)
						return true;
					else
						return false;
			}
			catch (Exception e)
			{
				//  Exception in Polygon.containsPoint
				ExceptionMonitor.add(e);
				
				return false;
			}
		}
		
		protected boolean rayIntersectsSegment(double u0, double v0, double u1, double v1)
		{
			try
			{
				//  0.  Translate and rotate into coordinates where test ray is the X axis ...
				double a = (u1 - u0) * this.rotationSin - (v1 - v0) * this.rotationCos;
				
				if (Math.abs(a) < 1.0e-7)
					return false;
				
				double Sp = (this.testX - u0) * this.rotationSin - (this.testY - v0) * this.rotationCos;
				
				double t = Sp / a;

				if (t <= 0.0 || t >= 1.0)
					return false;

				//  1.  Compute intersection distance along the ray
					double rot_intersection = 0.0;
					
					if (Math.abs(this.rotationCos) > 0.01)
					{
						rot_intersection = (u0 - this.testX + t * (u1 - u0)) / this.rotationCos;
					}
					else
					{
						rot_intersection = (v0 - this.testY + t * (v1 - v0)) / this.rotationSin;
					}
				
					if (rot_intersection > 0.0)
						return true;
					else
						return false;
			}
			catch (Exception e)
			{
				//  Exception in Polygon.rayIntersectsSegment
				ExceptionMonitor.add(e);
				
				return false;
			}
		}
		
		//
		//  Drawable
		//
		@Override
		public boolean isDirty(int logical_scale_index)
		{
			return false;
		}
		
		@Override
		public int getStackSize(int logical_scale_index)
		{
			return 0;
		}
		
		@Override
		public void draw(DrawContext dctx, int logical_scale_index)
		{
			try
			{
				if (this.xs == null)
					return;
				if (this.xs.length < 2)
					return;
				
				//  0.  Initialize ...
				if (this.screenY.length != this.xs.length)
				{
					this.screenY = new int[this.xs.length];
					this.screenX = new int[this.xs.length];
				}
				
				//  1.  Abort if pending ...
				if (dctx.pass != 0)
					return;
				
				//  2.  Prepare to paint ...
				ViewTransform vt = dctx.transform;
				Graphics2D graphics = dctx.graphics;
				
				graphics.setColor(this.fillColor);

				double vt_a = vt.scaleX();
				double vt_b = vt.offsetX();

				double vt_c = vt.scaleY();
				double vt_d = vt.offsetY();
				
				//  3.  Convert from world coords to screen coords ...
				for (int i = 0; i < this.xs.length; i++)
				{
					this.screenX[i] = (int)(vt_a * this.xs[i] + vt_b);
					this.screenY[i] = (int)(vt_c * this.ys[i] + vt_d);
				}
				
				//  4.  Paint it ...
				graphics.fillPolygon(this.screenX, this.screenY, this.screenX.length);
			}
			catch (Exception e)
			{
				//  Exception in Polygon.draw
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public void prepare(DrawContext dctx)
		{
			//  Nothing to prepare
		}
		
		@Override
		public void extendRanges(Range_Double boundsX, Range_Double boundsY, int logical_scale_index)
		{
			try
			{
				//  0.  Not valid if no vertexes ...
					if (this.xs == null)
						return;
				
				//  1.  Expand for each vertex ...
					boundsX.expandRange(this.xs);
					boundsY.expandRange(this.ys);
			}
			catch (Exception e)
			{
				//  Exception in Polygon.extendRanges
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public void extendValueRange(Range_Double visibleBounds, int logical_scale_index)
		{
			//  Ignore
		}
		
		//
		//  Export table
		//
		public void exportTable()
		{
			try
			{
				Table_Memory table = new Table_Memory();

				//  1.  Make columns ...
					int col_y_index = 0;
					int col_z_index = 1;

					col_y_index = table.column_append("", DataType.Double);
					col_z_index = table.column_append("", DataType.Double);

				//  2.  Transfer data ...
					for (int i = 0; i < this.xs.length; i++)
					{
						table.row_increment();
						
						table.putDouble(i, col_y_index, this.xs[i]);
						table.putDouble(i, col_z_index, this.ys[i]);
					}

				//  3.  Export ...
					String path = RefractionHelper.instance().projectPath() + "" + STRINGS[2];
					table.exportColumn(path);
			}
			catch (Exception e)
			{
				//  Exception in Polygon.exportTable
				ExceptionMonitor.add(e);
			}
		}
}
