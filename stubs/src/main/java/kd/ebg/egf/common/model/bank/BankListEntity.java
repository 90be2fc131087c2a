package kd.ebg.egf.common.model.bank;

import java.util.List;

/**
 * Stand-in for the gateway's bank version entry (store table "bank_version", key id). keyWords.get(0)
 * is the display name.
 */
public class BankListEntity {

    private String id;
    private String name;
    private List<String> keyWords;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(List<String> keyWords) {
        this.keyWords = keyWords;
    }
}
