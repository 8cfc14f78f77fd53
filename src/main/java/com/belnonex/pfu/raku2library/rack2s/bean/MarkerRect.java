/*
 * Axis-aligned rectangle in double coordinates with an optional number label. Its fields are
 * public and may be inverted until optimize() orders them.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

public class MarkerRect
{
	public MarkerRect()
	{
		
	}
	
	public MarkerRect(Integer num, double l, double t, double r, double b)
	{
		number = num;
		left = l;
		top = t;
		right = r;
		bottom = b;
	}
	
	public Integer number;
	public double left;
	public double top;
	public double right;
	public double bottom;
	
	public double width()
	{
		return right-left;
	}
	
	public double height()
	{
		return bottom-top;
	}
	
	/**
	 * Half-open test: the left and top edges count as inside, the right and bottom do not, so with
	 * left 0 and right 10, x=10 is outside.
	 */
	public boolean contains(double x, double y)
	{
		return left<=x && x<right &&
				top<=y && y<bottom;
	}
	
	/**
	 * Swaps edges where needed, e.g. left 5 right 2 becomes left 2 right 5, after which width()
	 * and height() are not negative.
	 */
	public void optimize()
	{
		double l = left;
		double r = right;
		
		left = Math.min(l, r);
		right = Math.max(l, r);
		
		double t = top;
		double b = bottom;
		
		top = Math.min(t, b);
		bottom = Math.max(t, b);
	}

	@Override
	public String toString()
	{
		return "number="+number+", left="+left+", top="+top+", right="+right+", bottom="+bottom;
	}
	
	
}
