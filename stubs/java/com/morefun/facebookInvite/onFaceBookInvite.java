package com.morefun.facebookInvite;

import java.util.List;

/** Replacement for the maker's invite library callback (library not available): answers the invited ids. */
public interface onFaceBookInvite {
    void facebookInviteCallback(List<String> idlist);
}
