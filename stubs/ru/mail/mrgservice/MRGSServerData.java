// Stand-in for the MRGS SDK's server data types (the maker's SDK is not available): the delegate
// that MRGService.service takes.
package ru.mail.mrgservice;

public class MRGSServerData
{
    public interface MRGSServerDataDelegate
    {
        void loadServerDataDidFinished(MRGSMap data);
        void loadPromoBannersDidFinished(MRGSMap banners);
    }
}
