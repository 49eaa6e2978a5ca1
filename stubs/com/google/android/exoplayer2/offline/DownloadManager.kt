// Stand-in for ExoPlayer's DownloadManager and its Listener (com.google.android.exoplayer:
// exoplayer-core). The app names them only as parameter types of
// app/download/DownloadRequirementsUtil, so the types alone are here.
package com.google.android.exoplayer2.offline

class DownloadManager {
    interface Listener
}
