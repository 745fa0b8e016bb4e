package com.morefun.facebookInvite;

/** Replacement for the maker's invite library callback (library not available): answers the friend list JSON. */
public interface onListFriends {
    void listFriendsCall(String JsonData);
}
