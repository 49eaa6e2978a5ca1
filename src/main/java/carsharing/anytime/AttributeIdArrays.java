/*
 * Holds four constant integer arrays as public static fields that other code reads by name; the
 * class has no methods and cannot be subclassed.
 */
package carsharing.anytime;

/*
 * Arrays of attribute resource identifiers.
 */
public final class AttributeIdArrays {
	/**
	 * Twenty-six values in ascending order; the first twenty-four are consecutive.
	 */
	public final static int[] attributeIdsPrimary={2130968615 , 2130968616 , 2130968617 , 2130968618 , 2130968619 , 2130968620 , 2130968621 , 2130968622 , 2130968623 , 2130968624 , 2130968625 , 2130968626 , 2130968627 , 2130968628 , 2130968629 , 2130968630 , 2130968631 , 2130968632 , 2130968633 , 2130968634 , 2130968635 , 2130968636 , 2130968637 , 2130968638 , 2130969055 , 2130969938 };
	public final static int[] attributeIdsSecondary={2130968650 , 2130969099 };
	/**
	 * Holds a single value, like the array below.
	 */
	public final static int[] attributeIdsTertiary={2130969832 };
	public final static int[] attributeIdsQuaternary={2130969815 };
}
