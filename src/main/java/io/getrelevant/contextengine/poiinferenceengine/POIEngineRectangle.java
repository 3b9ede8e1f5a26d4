/*
 * Holds a latitude/longitude box as four bound objects that the constructors copy or derive. A box
 * can be built from raw numbers, from other bounds, or centred on a location with given or
 * cluster-default half-sizes. `merge` grows this box in place to cover another box, and `contains`
 * tests a location against the bounds with strict comparisons. Getters return the stored bound
 * objects themselves, not copies.
 */
package io.getrelevant.contextengine.poiinferenceengine;

public class POIEngineRectangle {
	private POIEngineLatitude top,bottom;
	private POIEngineLongitude left,right;

	public POIEngineRectangle()
	{
		
	}

	public POIEngineRectangle(int nTop, int nBottom, int nLeft, int nRight) {
		top=new POIEngineLatitude(nTop);
		bottom=new POIEngineLatitude(nBottom);
		left=new POIEngineLongitude(nLeft);
		right=new POIEngineLongitude(nRight);
	}

	public POIEngineRectangle(double dTop, double dBottom, double dLeft, double dRight) {
		top=new POIEngineLatitude(dTop);
		bottom=new POIEngineLatitude(dBottom);
		left=new POIEngineLongitude(dLeft);
		right=new POIEngineLongitude(dRight);
	}

	public POIEngineRectangle(long iTop, long iBottom, long iLeft, long iRight) {
		top=new POIEngineLatitude(iTop);
		bottom=new POIEngineLatitude(iBottom);
		left=new POIEngineLongitude(iLeft);
		right=new POIEngineLongitude(iRight);
	}

	public POIEngineRectangle(POIEngineLatitude t, POIEngineLatitude b, POIEngineLongitude l, POIEngineLongitude r)
	{
		top=new POIEngineLatitude(t);
		bottom=new POIEngineLatitude(b);
		left=new POIEngineLongitude(l);
		right=new POIEngineLongitude(r);
	}

	/**
	 * Centres the box on `l`, using `nLat` and `nLong` as half-sizes. A location with latitude A
	 * and longitude B yields top A+nLat, bottom A−nLat, left B−nLong and right B+nLong, computed
	 * by the bound types' `sum` and `difference`.
	 */
	public POIEngineRectangle(POIEngineLocation l, int nLat, int nLong)
	{
		POIEngineLatitude lat=new POIEngineLatitude(nLat);
		POIEngineLongitude lon=new POIEngineLongitude(nLong);
		left=l.getLongitude().difference(lon);
		right=l.getLongitude().sum(lon);
		top=l.getLatitude().sum(lat);
		bottom=l.getLatitude().difference(lat);
	}

	/**
	 * Same centring as the previous constructor, but the half-sizes come from
	 * `POIEngineCluster.DLAT` and `DLON`.
	 */
	public POIEngineRectangle(POIEngineLocation l)
	{
		POIEngineLatitude lat=new POIEngineLatitude(POIEngineCluster.DLAT);
		POIEngineLongitude lon=new POIEngineLongitude(POIEngineCluster.DLON);
		left=l.getLongitude().difference(lon);
		right=l.getLongitude().sum(lon);
		top=l.getLatitude().sum(lat);
		bottom=l.getLatitude().difference(lat);
	}

	public POIEngineRectangle(POIEngineRectangle r)
	{
		top=new POIEngineLatitude(r.top);
		bottom=new POIEngineLatitude(r.bottom);
		left=new POIEngineLongitude(r.left);
		right=new POIEngineLongitude(r.right);
	}

	/**
	 * Mutates this box. The top becomes the larger of the two tops and the bottom the smaller of
	 * the two bottoms. Each replaced bound is a fresh copy, so `b` is never aliased.
	 */
	public void merge(POIEngineRectangle b)
	{
		if(this.top.lt(b.top))
			this.top=new POIEngineLatitude(b.top);

		if(this.bottom.gt(b.bottom))
			this.bottom=new POIEngineLatitude(b.bottom);

		// The longitude update depends on whether each box has left below right. Each of the four
		// combinations decides separately when to take `b`'s left and right. When both boxes have
		// left below right, the result is the smaller left and the larger right.
		if(left.lt(right) && b.left.lt(b.right))
		{
			if(left.gte(b.left))
				left=new POIEngineLongitude(b.left);
			if(right.lt(b.right))
				right=new POIEngineLongitude(b.right);
		}
		else if(left.lt(right) && b.left.gte(b.right))
		{
			// This box has left below right but `b` does not. Each side here takes `b`'s bound
			// only when `b`'s value is the larger one.
			if(left.lt(b.left))
				left=new POIEngineLongitude(b.left);
			if(right.lt(b.right))
				right=new POIEngineLongitude(b.right);
		}
		else if(left.gte(right) && b.left.lt(b.right))
		{
			// This box has left not below right while `b` has left below right. Each side takes
			// `b`'s bound when this box's value is greater than or equal to it.
			if(left.gte(b.left))
				left=new POIEngineLongitude(b.left);
			if(right.gte(b.right))
				right=new POIEngineLongitude(b.right);
		}
		else
		{
			// Neither box has left below right. The result is the smaller left and the larger
			// right, as in the first case.
			if(left.gte(b.left))
				left=new POIEngineLongitude(b.left);
			if(right.lt(b.right))
				right=new POIEngineLongitude(b.right);
		}
	}

	/**
	 * All four tests are strict, so a location lying exactly on an edge is reported as outside.
	 */
	public boolean contains(POIEngineLocation p)
	{
		POIEngineLatitude la=p.getLatitude();
		POIEngineLongitude lo=p.getLongitude();
		return top.gt(la) && bottom.lt(la) && left.lt(lo) && right.gt(lo);
	}

	public POIEngineLatitude getTop()
	{
		return top;
	}

	public POIEngineLatitude getBottom()
	{
		return bottom;
	}

	public POIEngineLongitude getLeft()
	{
		return left;
	}

	public POIEngineLongitude getRight()
	{
		return right;
	}

	/**
	 * True only when all four bounds match under their own `eq`.
	 */
	public boolean eq(POIEngineRectangle b)
	{
		return left.eq(b.left) && right.eq(b.right) && top.eq(b.top) && bottom.eq(b.bottom);
	}
}
