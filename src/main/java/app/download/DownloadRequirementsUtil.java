package app.download;

import com.google.android.exoplayer2.scheduler.Requirements;

public final class DownloadRequirementsUtil {

  /** Does nothing. */
  public static void applyRequirements(
      com.google.android.exoplayer2.offline.a_2.a_3 managerView,
      com.google.android.exoplayer2.offline.a_2 request,
      Requirements reqArg,
      int value) {
 
  }
}
