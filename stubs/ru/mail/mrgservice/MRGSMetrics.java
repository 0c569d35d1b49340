// Stand-in for the MRGS SDK's metrics (the maker's SDK and its analytics server are not available):
// each metric is written to the Android log instead of being sent.
package ru.mail.mrgservice;

import android.util.Log;

public class MRGSMetrics
{
    public static void addMetric(int metric)
    {
        Log.d("MRGSMetrics", "metric " + metric);
    }

    public static void addMetric(int metric, int value)
    {
        Log.d("MRGSMetrics", "metric " + metric + " value " + value);
    }

    public static void addMetric(int metric, int value, int level)
    {
        Log.d("MRGSMetrics", "metric " + metric + " value " + value + " level " + level);
    }

    public static void addMetric(int metric, int value, int level, int current)
    {
        Log.d("MRGSMetrics", "metric " + metric + " value " + value + " level " + level + " current " + current);
    }
}
