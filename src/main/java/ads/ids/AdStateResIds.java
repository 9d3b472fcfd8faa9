/*
 * Declares seven consecutive integer resource id constants, s1 to s7.
 */
package ads.ids;

/**
 * Resource ids.
 */
public final class AdStateResIds {
	public static final int
	s1 = 2131689672,
	s2 = 2131689673,
	s3 = 2131689674,
	s4 = 2131689675,
	s5 = 2131689676,
	s6 = 2131689677,
	s7 = 2131689678;
}
