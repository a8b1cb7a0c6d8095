/*
 * Pairs a ResolveInfo with a mutable float weight so that choices can be sorted. Ordering,
 * equality and hashing all depend only on the weight, so two different activities with equal
 * weights are equal.
 */
package com.mivorio.dev161394.app211919;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

	public final ResolveInfo resolveInfo;

	public float weight;

	final ActivityChooser owner;

	public WeightedResolveInfo(final ActivityChooser owner, final ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}
	
	/**
	 * Subtracts this weight's bits from the other's, so for non-negative weights the heavier item
	 * sorts first: comparing 2.0 against 1.0 gives a negative result for the 2.0 item.
	 */
	@Override
	public final int compareTo(final Object weightedResolve) {
		float another = ((WeightedResolveInfo) weightedResolve).weight;
		return Float.floatToIntBits(another) - Float.floatToIntBits(weight);
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeightedResolveInfo other = (WeightedResolveInfo) obj;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	/**
	 * BigDecimal prints the exact binary value of the weight, so 0.1f appears as
	 * 0.100000001490116119384765625.
	 */
	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[").append("resolveInfo:").append(resolveInfo.toString()).append("; weight:")
				.append(new BigDecimal(weight)).append("]");
		return stringBuilder.toString();
	}
}
