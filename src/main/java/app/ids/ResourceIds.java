/*
 * Groups three int resource id constants for use elsewhere.
 */
package app.ids;

/** Resource ids. */
public final class ResourceIds {

  public static final int firstResId = 2131099755;
  public static final int secondResId = 2131099760;
  public static final int thirdResId = 2131099765;

}
