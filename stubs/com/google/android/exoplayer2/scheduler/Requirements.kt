// Stand-in for ExoPlayer's scheduler Requirements (com.google.android.exoplayer:exoplayer-core).
// The app names it only as a parameter type of app/download/DownloadRequirementsUtil.
package com.google.android.exoplayer2.scheduler

class Requirements
