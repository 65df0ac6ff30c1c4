/*
 * Immutable pair of a path type and a remote URL, both required non-null, with value equality: two
 * instances are equal when pathType is the same reference and the URLs are equal strings.
 */
package com.braze.triggers.utils;

import kotlin.jvm.internal.Intrinsics;

public final class RemotePath {
    public final com.braze.triggers.enums.b_2 pathType;
    public final String remoteUrl;

    public RemotePath(com.braze.triggers.enums.b_2 pathType, String remoteUrl) {
        Intrinsics.checkNotNullParameter(pathType, "pathType");
        Intrinsics.checkNotNullParameter(remoteUrl, "remoteUrl");
        this.pathType = pathType;
        this.remoteUrl = remoteUrl;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemotePath)) {
            return false;
        }
        RemotePath remotePath = (RemotePath) other;
        if (this.pathType != remotePath.pathType) {
            return false;
        }
        return Intrinsics.areEqual(this.remoteUrl, remotePath.remoteUrl);
    }

    @Override
    public final int hashCode() {
        // Equal instances share pathType and an equal remoteUrl, so they always hash alike, as
        // equals requires: type hash times 31 plus URL hash.
        return this.remoteUrl.hashCode() + (this.pathType.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "RemotePath(pathType=" + this.pathType + ", remoteUrl=" + this.remoteUrl + ")";
    }
}
