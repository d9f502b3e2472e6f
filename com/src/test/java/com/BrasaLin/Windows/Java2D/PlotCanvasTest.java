/*
 * Checks that a point layer fitted into a plot canvas is drawn at the pixels the view transform
 * gives for its points, and that a click near a point returns that point's key. A second test
 * checks that a user zoom survives a redraw and that refresh fits the view to the full data again.
 * renderImage is what applies each change to the transform before it is read.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PlotCanvasTest
{
	/**
	 * Builds a table with X, Y and ID columns, where each point's key is 101 plus its row, so the
	 * second point's key is 102.
	 */
	static Table_Memory table(double[][] points) throws Exception
	{
		Table_Memory t = new Table_Memory();
		int x = t.column_append("X", DataType.Double);
		int y = t.column_append("Y", DataType.Double);
		int id = t.column_append("ID", DataType.Int);
		for (int r = 0; r < points.length; r++)
		{
			t.row_increment();
			t.putDouble(r, x, points[r][0]);
			t.putDouble(r, y, points[r][1]);
			t.putInt(r, id, 101 + r);
		}
		return t;
	}

	@Test
	void aPointLayerIsFittedAndDrawnWhereTheTransformPutsItsPoints() throws Exception
	{
		PlotPanel panel = new PlotPanel(false);
		PlotCanvas canvas = panel.getCanvas();
		canvas.setSize(300, 200);
		PointSymbolLayer layer = new PointSymbolLayer();
		layer.setTable(table(new double[][] { { 1000.0, 5000.0 }, { 3000.0, 6000.0 }, { 2000.0, 5500.0 } }));
		layer.setXColumn("X");
		layer.setYColumn("Y");
		layer.setKeyColumn("ID");
		layer.symbol = Java2D_PointSymbol.FilledSquare;
		layer.symbolSize = 7;
		layer.color = Color.RED;
		canvas.addLayer(layer, -9999);
		// Basemap keeps one scale on both axes, which the first assert after rendering checks.
		canvas.getTransform().setLayerType(ViewTransform.LayerType.Basemap);

		BufferedImage image = canvas.renderImage();
		ViewTransform t = canvas.getTransform();
		// the view holds every point, with one scale on both axes
		assertEquals(Math.abs(t.getScaleX()), Math.abs(t.getScaleY()), 1e-9);
		for (double[] p : new double[][] { { 1000.0, 5000.0 }, { 3000.0, 6000.0 }, { 2000.0, 5500.0 } })
		{
			int px = t.toScreenX(p[0]), py = t.toScreenY(p[1]);
			// The filled square of size 7 is centred on each point, so the pixel at the point
			// itself is red.
			assertEquals(Color.RED.getRGB(), image.getRGB(px, py));
		}
		// (1000, 6000) is a corner of the data with no point on it.
		assertNotEquals(Color.RED.getRGB(), image.getRGB(t.toScreenX(1000.0), t.toScreenY(6000.0)));

		// a click near a point finds its key, elsewhere nothing
		assertEquals(102, layer.findPointAt(t.toScreenX(3000.0) + 2, t.toScreenY(6000.0) - 1));
		assertEquals(-1, layer.findPointAt(t.toScreenX(1000.0), t.toScreenY(6000.0)));
	}

	@Test
	void limitsAndUserZoomChangeTheViewAndRefreshShowsAllAgain() throws Exception
	{
		PlotCanvas canvas = new PlotCanvas(new Canvas(16));
		canvas.setSize(100, 100);
		PointSymbolLayer layer = new PointSymbolLayer();
		layer.setTable(table(new double[][] { { 0.0, 0.0 }, { 100.0, 100.0 } }));
		layer.setXColumn("X");
		layer.setYColumn("Y");
		canvas.addPaintable(layer, -9999);
		canvas.renderImage();
		double fullWidth = canvas.getTransform().getRangeX();
		// Halving the zoom about the centre (50, 50) halves the x range, and the rendering keeps
		// that zoom until refresh fits the view to all the data again.
		canvas.getTransform().zoom(0.5, 0.5, 50.0, 50.0);
		canvas.renderImage();
		assertEquals(fullWidth / 2.0, canvas.getTransform().getRangeX(), 1e-9);
		canvas.refresh();
		canvas.renderImage();
		assertEquals(fullWidth, canvas.getTransform().getRangeX(), 1e-9);
	}
}
