package kr.rendavex.shopping.event;

/**
 * Carries a single code string.
 */
public class CodeHolder {
    public String code;

    public CodeHolder(String code) {
        this.code = code;
    }
}
