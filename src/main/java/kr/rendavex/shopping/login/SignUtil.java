package kr.rendavex.shopping.login;

import kr.rendavex.shopping.ViewUtil;

public class SignUtil {
    /**
     * Both inputs must be non-null; surrounding whitespace is ignored.
     */
    public static String sign(String deviceId, String deviceToken) {
        return computeSign(deviceId.trim(), deviceToken.trim());
    }

    // hash of the lowercased id followed by the twice-hashed token
    private static String computeSign(String deviceId, String deviceToken) {
        String token = ViewUtil.sha256(ViewUtil.md5(deviceToken));
        return ViewUtil.md5(deviceId.toLowerCase().trim() + token.trim());
    }
}
