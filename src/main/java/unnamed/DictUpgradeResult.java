/*
 * Mutable holder: the constructor sets all three public fields, and nothing checks their values.
 */
package unnamed;

/**
 * One word of a dictionary upgrade, as the engine learns it.
 */
public class DictUpgradeResult {
    public String word;
    public String pinyin;
    public int frequency;

    public DictUpgradeResult(String word, String pinyin, int frequency) {
        this.word = word;
        this.pinyin = pinyin;
        this.frequency = frequency;
    }
}
