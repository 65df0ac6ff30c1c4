package com.braze.triggers.utils;

import t3.q_2;

public final class RemotePath {
    public final com.braze.triggers.enums.b_2 pathType;
    public final String remoteUrl;

    public RemotePath(com.braze.triggers.enums.b_2 pathType, String remoteUrl) {
        q_2.e(pathType, "pathType");
        q_2.e(remoteUrl, "remoteUrl");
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
        return q_2.a(this.remoteUrl, remotePath.remoteUrl);
    }

    @Override
    public final int hashCode() {
        return this.remoteUrl.hashCode() + (this.pathType.hashCode() * 31);
    }

    @Override
    public final String toString() {
        com.braze.triggers.enums.b_2 pathType = this.pathType;
        String remoteUrl = this.remoteUrl;
        return "RemotePath(pathType=" + pathType + ", remoteUrl=" + remoteUrl + ")";
    }
}
