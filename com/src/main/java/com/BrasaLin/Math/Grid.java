/*
 * DEFINES A RECTANGULAR LAYOUT OF CELLS FROM AN ORIGIN, A CELL SIZE AND COLUMN AND ROW COUNTS, ON
 * WHICH SUBCLASSES BUILD THEIR OWN CELL STORAGE. SETPOSITION MAPS A WORLD POINT TO THE NEAREST
 * CELL AND WRITES THE RESULT INTO THE PUBLIC WORLDX, WORLDY, CELLX AND CELLY FIELDS, WHICH CALLERS
 * SUCH AS BUILDLINE READ BACK STRAIGHT AFTER THE CALL. THE CLAMP HELPERS BOUND NEIGHBORHOOD
 * WINDOWS TO VALID INDICES, GETBLOCK DERIVES A COARSER LAYOUT, AND ISCOMPATIBLE COMPARES TWO
 * LAYOUTS WITHIN SMALL TOLERANCES.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class Grid
// GRID CONTAINS COMMON FUNCTIONS THAT OTHER GRIDS CAN INHERIT

{
	public Grid()
	{
	}


	// LAYOUT PROPERTIES
	protected double originX = 0;
	protected double originY = 0;
	protected double cellWidth = 100;
	protected double cellHeight = 100;
	protected int columns = 1;
	protected int rows = 1;

	/**
	 * CURSOR LEFT BY THE LAST SETPOSITION CALL; AFTER BUILDLINE IT HOLDS THE LINE'S LAST POINT.
	 */
	public double worldX = 0;
	public double worldY = 0;
	public int cellX = 0;
	public int cellY = 0;

	// UTILITY FUNCTIONS


	protected int clampColumnLow(int columnX,int columnOffset)
	{
			// THE CLAMP HELPERS GIVE THE INCLUSIVE EDGES OF A WINDOW AROUND A CELL: WITH 10
			// COLUMNS, COLUMN 2 AND OFFSET 4 GIVE 0 LOW AND 6 HIGH, WHILE COLUMN 8 GIVES 4 AND 9.
			int clampedX=columnX-columnOffset;
			clampedX=Math.max(0,clampedX);
			clampedX=Math.min(columns-1,clampedX);
			return clampedX;
	}

	protected int clampColumnHigh(int columnX,int columnOffset)
	{
			int clampedX=columnX+columnOffset;
			clampedX=Math.max(0,clampedX);
			clampedX=Math.min(columns-1,clampedX);
			return clampedX;
	}

	protected int clampRowLow(int rowY,int rowOffset)
	{
			int clampedY=rowY-rowOffset;
			clampedY=Math.max(0,clampedY);
			clampedY=Math.min(rows-1,clampedY);
			return clampedY;
	}

	protected int clampRowHigh(int rowY,int rowOffset)
	{
			int clampedY=rowY+rowOffset;
			clampedY=Math.max(0,clampedY);
			clampedY=Math.min(rows-1,clampedY);
			return clampedY;
	}

	public GridLayout getLayout() throws Exception
	{
		GridLayout thisLayout;
		try
		{
			thisLayout=new GridLayout(originX,originY,cellWidth,columns,rows);
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			throw E;
		}
		return thisLayout;
	}
	public GridBlock getBlock(int blockWidth) throws Exception
	{
		GridBlock newBlock;
		try
		{
			// A WIDTH BELOW 1 IS TREATED AS 1, WHICH ALSO KEEPS THE DIVISIONS BELOW AWAY FROM
			// ZERO.
			blockWidth=Math.max(blockWidth,1);

			// CEILING DIVISION, SO A PARTIAL BLOCK AT THE EDGE STILL GETS A BLOCK: 10 COLUMNS IN
			// BLOCKS OF 4 GIVE 3 BLOCK COLUMNS.
			int blockColumns=columns/blockWidth;
			if (columns%blockWidth!=0)
			{
				blockColumns++;
			}
			int blockRows=rows/blockWidth;
			if (rows%blockWidth!=0)
			{
				blockRows++;
			}

			double blockCellWidth=blockWidth*cellWidth;
			double blockCellHeight=blockWidth*cellHeight;

			// EACH BLOCK IS CENTRED ON ITS FINE CELLS: WITH WIDTH 4 AND 100-UNIT CELLS THE FIRST
			// BLOCK COVERS CELL CENTRES 0..300 FROM THE ORIGIN, SO ITS CENTRE IS ORIGIN +
			// 100*(2-0.5) = 150.
			double blockOriginX=originX+cellWidth*((double)(blockWidth/2.0D)-0.5D);
			double blockOriginY=originY+cellHeight*((double)(blockWidth/2.0D)-0.5D);
			newBlock = new GridBlock(blockOriginX,blockOriginY,blockCellWidth,blockCellHeight,blockColumns,blockRows);
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			throw E;
		}
		return newBlock;
	}

	//POPULATION FUNCTIONS

	public double getOriginX()
	{
		return originX;
	}
	public double getOriginY()
	{
		return originY;
	}
	public double getCellWidth()
	{
		return cellWidth;
	}
	public double getCellHeight()
	{
		return cellHeight;
	}
	public int getColumns()
	{
		return columns;
	}
	public int getRows()
	{
		return rows;
	}

	public void setPosition(double x, double y) throws Exception
	{
		try
		{
			worldX = x;
			worldY = y;

			double cellPositionX = ((double) worldX - originX) / cellWidth;
			// CELL CENTRES SIT AT ORIGIN + INDEX*CELLWIDTH AND ROUNDING PICKS THE NEAREST ONE:
			// WITH ORIGIN 0 AND WIDTH 100, X=149 GIVES CELL 1 AND X=150 GIVES CELL 2. THE RESULT
			// IS THEN CLAMPED ONTO THE GRID.
			cellX = (int) Math.round(cellPositionX);
			cellX = Math.max(cellX, 0);
			cellX = Math.min(cellX, columns - 1);

			double cellPositionY = ((double) worldY - originY) / cellHeight;
			cellY = (int) Math.round(cellPositionY);
			cellY = Math.max(cellY, 0);
			cellY = Math.min(cellY, rows - 1);
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			throw E;
		}
	}

	// LINE VARIABLES
	public ArrayList<GridPoint> points = new ArrayList<>();
	/**
	 * NUMBER OF ENTRIES AT THE FRONT OF POINTS THAT BELONG TO THE LATEST LINE; THE LIST ITSELF
	 * ONLY GROWS AND ITS POINTS ARE REUSED.
	 */
	public int pointCount = 0;
	public double spacing = 10;
	public double angle;
	public double length;

	// LINE FUNCTIONS
	public void buildLine(double startX, double startY, double endX, double endY) throws Exception
	{
		try
		{
			// LINE SPACING PARAMETERS
			double lengthX = endX - startX;
			double lengthY = endY - startY;
			angle = Math.atan2(lengthY, lengthX);
			length = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
			// ABOUT ONE POINT PER CELL WIDTH PLUS FOUR, BOTH ENDS INCLUDED: A LENGTH OF 250 WITH
			// 100-UNIT CELLS GIVES 6 POINTS SPACED 50 APART. THE PLUS FOUR KEEPS POINTCOUNT-1
			// ABOVE ZERO EVEN FOR A ZERO-LENGTH LINE.
			pointCount = (int) (length / cellWidth) + 4;
			spacing = length / (pointCount - 1);
			lengthX = lengthX / (pointCount - 1);
			lengthY = lengthY / (pointCount - 1);

			// BUILD POINT ARRAY
			while (points.size() <= pointCount)
			{
				points.add(new GridPoint());
			}
			for (int i = 0; i < pointCount; i++)
			{
				GridPoint point = points.get(i);
				point.index = i;
				point.worldX = startX + i * lengthX;
				point.worldY = startY + i * lengthY;
				// EACH POINT'S CELL IS COPIED FROM THE CURSOR FIELDS THAT SETPOSITION HAS JUST
				// WRITTEN.
				setPosition(point.worldX, point.worldY);
				point.cellX = cellX;
				point.cellY = cellY;
			}
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			throw E;
		}
	}

	// CHECK COMPATIBILITY
	public boolean isCompatible(Grid gridCompare) throws Exception
	{
		boolean isCompatible;
		try
		{
			// THE OTHER GRID'S MATCHESLAYOUT DECIDES, WITH THIS GRID'S LAYOUT PASSED AS ARGUMENTS.
			isCompatible=gridCompare.matchesLayout(originX,originY,cellWidth,cellHeight,columns,rows);
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
			throw(E);
		}
		return isCompatible;
	}

	public boolean matchesLayout(double originX,double originY,double cellWidth,double cellHeight,int columns,int rows) throws Exception
	{
		try
		{
			// COUNTS MUST BE EQUAL, CELL SIZES MAY DIFFER BY UP TO 0.01, AND ORIGINS MAY DIFFER BY
			// UP TO 1 WORLD UNIT.
			if (columns!=this.columns)
			{
				return false;
			}
			if (rows!=this.rows)
			{
				return false;
			}
			if (Math.abs(this.cellWidth-cellWidth)>0.01D)
			{
				return false;
			}
			if (Math.abs(this.cellHeight-cellHeight)>0.01D)
			{
				return false;
			}
			if (Math.abs(this.originX-originX)>1)
			{
				return false;
			}
			if (Math.abs(this.originY-originY)>1)
			{
				return false;
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
			throw(E);
		}
		return true;
	}
}
