// Stand-in for the vivo ad SDK: where a clicked ad returns to; no ad server here to use it.
package com.vivo.mobilead.model;

public class BackUrlInfo {
    public BackUrlInfo(String backUrl, String btnName) {
    }
}
