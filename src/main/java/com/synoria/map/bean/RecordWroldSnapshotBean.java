/*
 * Records a rectangle as four float bounds together with a local time and a query time. Equality
 * and hashing cover only the four bounds, so two snapshots of the same rectangle taken at
 * different times count as equal.
 */
package com.synoria.map.bean;

public class RecordWroldSnapshotBean {
	public float fxmin;
	public float fxmax;
	public float fymin;
	public float fymax;
	public long localTime;
	public long queryTime;

	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The time fields are left out here and in equals, which keeps the two methods consistent;
		// a HashSet that already holds a snapshot of the same rectangle ignores a newer one.
		result = prime * result + Float.floatToIntBits(fxmax);
		result = prime * result + Float.floatToIntBits(fxmin);
		result = prime * result + Float.floatToIntBits(fymax);
		result = prime * result + Float.floatToIntBits(fymin);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecordWroldSnapshotBean other = (RecordWroldSnapshotBean) obj;
		// Compares raw float bits instead of using ==, so NaN equals NaN while 0.0f and -0.0f are
		// unequal, matching the bit values that hashCode uses.
		if (Float.floatToIntBits(fxmax) != Float.floatToIntBits(other.fxmax))
			return false;
		if (Float.floatToIntBits(fxmin) != Float.floatToIntBits(other.fxmin))
			return false;
		if (Float.floatToIntBits(fymax) != Float.floatToIntBits(other.fymax))
			return false;
		if (Float.floatToIntBits(fymin) != Float.floatToIntBits(other.fymin))
			return false;
		return true;
	}
	

}
