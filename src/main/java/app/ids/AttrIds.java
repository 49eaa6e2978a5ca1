package app.ids;

/** Styleable attribute ids and their indices. */
public final class AttrIds {

  /**
   * These are positions in styleableAttrs. Reordering that array changes what they select.
   */
  public static final int indexZero = 0;
  public static final int indexOne = 1;

  public static final int[] styleableAttrs = new int[] {2130968734, 2130968915, 2130969620};

}
