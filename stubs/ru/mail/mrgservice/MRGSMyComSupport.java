// Stand-in for the MRGS SDK's support service (the maker's SDK and its support server are not
// available): there is no server to answer tickets, so the listener is never called.
package ru.mail.mrgservice;

public class MRGSMyComSupport
{
    public interface TicketListener
    {
        void onTicketResponse(boolean isResponse);
    }

    public static void setTicketListener(TicketListener listener)
    {
    }
}
