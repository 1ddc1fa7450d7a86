/*
 * Reads the JWT stored under "jwt" through SpUtil, base64url-decodes its middle segment, parses
 * that as JSON, and copies the known claims into a new PnAccountInfo. Any failure is logged and
 * the account is still returned, holding only the fields set before the failure. Such failures
 * include a missing token, too few segments, bad base64 or bad JSON.
 */
package com.pn.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import com.pn.sdk.account.PnAccountInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 *  JWT 解析
 *
 */
public class JwtUtil {

    /**
     * 解析JWT
     *
     * @return pass  PnAccountInfo
     */
    public static PnAccountInfo parsePassport(){
        PnAccountInfo account = new PnAccountInfo();
        try {
            String jwt = (String) SpUtil.get("jwt", "");
            PnLog.debug("PnSDK PnJwtUtil","jwt isEmpty: " + TextUtils.isEmpty(jwt));
            // Only segment 1, the payload, is decoded; the header and signature segments are not
            // read.
            JSONObject jsonObject = new JSONObject(decodeJwtPart(jwt, 1));

            PnLog.debugInfo("PnSDK PnJwtUtil","jwt passport json: " + jsonObject.toString());

            // Set after parsing succeeds, so a token whose payload fails to parse leaves jwt unset
            // on the account.
            account.setJwt(jwt);

            if (jsonObject.has("uid")) {
                account.setUid(jsonObject.getString("uid"));
            }

            if (jsonObject.has("iat")) {
                account.setIat(jsonObject.getString("iat"));
            }

            if (jsonObject.has("guid")) {
                account.setGuid(jsonObject.getString("guid"));
            }

            if (jsonObject.has("appid")) {
                account.setAppid(jsonObject.getString("appid"));
            }

            if (jsonObject.has("exp")) { //  过期时间
                account.setExp(jsonObject.getString("exp"));
            }

            if (jsonObject.has("vfp")) {
                account.setVfp(jsonObject.getString("vfp"));
            }

            if (jsonObject.has("identifier")) {
                account.setIdentifier(jsonObject.getString("identifier"));
            }

            if (jsonObject.has("provider")) {
                // Claims land in fields as named here: provider goes to tokenId, age to status,
                // guest to errorCode and idmd5 to extraData.
                account.setTokenId(jsonObject.getString("provider"));
            }

            if (jsonObject.has("age")) {
                // org.json getInt also accepts numeric strings, e.g. "18" gives 18.
                account.setStatus(jsonObject.getInt("age"));
            }

            if(jsonObject.has("guest")){//游客模式
                try {
                    // A numeric guest such as 1 is stored as is; a boolean makes getInt throw, and
                    // the catch maps true to 1 and false to 0; any other value makes getBoolean
                    // throw into the outer catch.
                    account.setErrorCode(jsonObject.getInt("guest"));
                }catch (Exception e){//int 解析失败时按 boolean 解析
                    PnLog.debug("PnSDK PnJwtUtil", "int类型解析guest发生类型异常,boolean类型解析");
                    //  e.g. "guest": false=0  "guest": true=1
                   if(jsonObject.getBoolean("guest")){
                       PnLog.debug("PnSDK PnJwtUtil", "guest: 1");
                       account.setErrorCode(1);//游客模式
                   }else {
                       account.setErrorCode(0);//非游客模式
                       PnLog.debug("PnSDK PnJwtUtil", "guest: 0");
                   }
                    e.printStackTrace();
                }
            }

            if (jsonObject.has("idmd5")) {
                account.setExtraData(jsonObject.getString("idmd5"));
            }

        } catch (Exception e) {
            PnLog.error("PnSDK PnJwtUtil","解析JWT异常！");
            e.printStackTrace();
        }

        return account;
    }

    private static String decodeJwtPart(String jwt, int index) throws Exception {
        try {
            // The dot is escaped because split takes a regex; an empty or dotless token has no
            // index 1 and throws, which parsePassport catches.
            return base64UrlDecode(jwt.split("\\.")[index]);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     *
     * @param part   part
     * @return   解码
     */
    private static String base64UrlDecode(String part)  throws java.io.UnsupportedEncodingException{
        // Android's URL_SAFE decoding treats trailing padding as optional, and malformed input
        // throws IllegalArgumentException to the caller's catch.
        byte[] bytes = Base64.decode(part, Base64.URL_SAFE);
        String enCoder = "UTF-8";
        return new String(bytes, enCoder);
    }
}
