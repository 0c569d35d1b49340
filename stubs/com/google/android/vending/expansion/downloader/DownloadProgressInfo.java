// Stand-in for Play's expansion-file downloader library (not served by any registry): the
// progress the download service reports, in bytes.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress)
    {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
