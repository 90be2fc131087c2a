package kd.bos.dataentity.entity;

/**
 * Stand-in for the platform's multi-language text. The stand-in knows one language, zh_CN, so the
 * current-language value and the zh_CN value are the same.
 */
public interface ILocaleString {

    void setLocaleValue(String value);

    void setLocaleValue_zh_CN(String value);

    String getLocaleValue();

    String getLocaleValue_zh_CN();
}
