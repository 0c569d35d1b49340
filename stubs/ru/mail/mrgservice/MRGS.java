// Stand-in for the MRGS SDK's MRGS helper class (the maker's SDK is not available): the SDK clock
// in Unix seconds.
package ru.mail.mrgservice;

public class MRGS
{
    public static long timeUnix()
    {
        return System.currentTimeMillis() / 1000L;
    }
}
