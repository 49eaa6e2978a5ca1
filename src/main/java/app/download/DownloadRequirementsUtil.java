/*
 * Groups one download-manager helper in a final class; its empty body leaves the listener,
 * manager, requirements and int argument as they were passed.
 */
package app.download;

import com.google.android.exoplayer2.scheduler.Requirements;

public final class DownloadRequirementsUtil {

  /** Does nothing. */
  public static void applyRequirements(
      com.google.android.exoplayer2.offline.DownloadManager.Listener managerView,
      com.google.android.exoplayer2.offline.DownloadManager request,
      Requirements reqArg,
      int value) {
 
  }
}
