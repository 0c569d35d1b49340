// Stand-in for the MRGS SDK's list type (the maker's SDK is not available): a plain list.
package ru.mail.mrgservice;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object>
{
}
