/*
 * Mutable holder for an account result. status and errorCode default to 0 and extraData to the
 * empty string, while the identity and token strings stay null until set. uid, jwt, identifier and
 * tokenId have getters; iat, guid, appid, exp and vfp can only be set, and are read back only
 * through toString.
 */
package com.pn.sdk.account;

public class PnAccountInfo {

    private int status = 0;
    private int errorCode = 0;
    private String extraData = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    private String uid;
    private String jwt;
    private String iat;
    private String guid;
    private String appid;
    private String exp;
    private String vfp;
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setVfp(String vfp) {
        this.vfp = vfp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    /**
     * Prints the identity and token fields, jwt included, but leaves out status, errorCode,
     * extraData and tokenId; any field never set prints as null.
     */
    @Override
    public String toString() {
        return "PnAccountInfo{" +
                "uid='" + uid + '\'' +
                ", iat='" + iat + '\'' +
                ", guid='" + guid + '\'' +
                ", appid='" + appid + '\'' +
                ", exp='" + exp + '\'' +
                ", vfp='" + vfp + '\'' +
                ", identifier='" + identifier + '\'' +
                ", jwt='" + jwt + '\'' +
                '}';
    }

    /**
     * Has its own getter and setter but is not part of toString, so it never shows up in logged
     * output of this object.
     */
    private String tokenId;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
