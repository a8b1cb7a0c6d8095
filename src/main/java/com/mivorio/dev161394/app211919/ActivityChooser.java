package com.mivorio.dev161394.app211919;

/** The chooser a WeightedResolveInfo belongs to; the weighted activities ask nothing of it. */
public final class ActivityChooser {
}
