// Stand-in for the MRGS SDK's dictionary type (the maker's SDK is not available): a plain map.
package ru.mail.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object>
{
    public Object objectForKey(Object key)
    {
        return get(key);
    }

    public Object valueForKey(Object key)
    {
        return get(key);
    }
}
