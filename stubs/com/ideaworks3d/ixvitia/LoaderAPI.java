// Stand-in for the native engine's Java loader API: it answers the running loader activity.
package com.ideaworks3d.ixvitia;

public class LoaderAPI
{
    public static LoaderActivity getActivity()
    {
        return LoaderActivity.m_Activity;
    }
}
