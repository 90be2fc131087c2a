package kd.bos.dataentity.entity;

/**
 * Stand-in for the platform's multi-language text holder: one value (zh_CN, the only language).
 */
public class LocaleString implements ILocaleString {

    private String value;

    @Override
    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
